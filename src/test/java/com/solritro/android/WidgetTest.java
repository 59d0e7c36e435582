package com.solritro.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import com.solritro.server.StandInServer;

/** The widget lists every bon plan and coup de coeur of the server, so it gets a server of its own. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private StandInServer server;
	private View widget;

	@Before
	public void server() throws Exception {
		server = TestHost.startOwnServer();
		String[][] bonsPlans = { { "Bp One", "12", "lieninternet", "http://shop.example/1" }, { "Bp Two", "15", "adresse_bonplan", "1 rue du Vin" },
				{ "Bp Three", "18", "adresse_bonplan", "2 rue du Vin" }, { "Bp Four", "21", "adresse_bonplan", "3 rue du Vin" } };
		for (String[] b : bonsPlans)
			TestHost.post("/WineDBAddBonPlan.php", "nom", b[0], "appellation", "Margaux", "region", "Margaux", "couleur", "Rouge", "prix", b[1], b[2], b[3]);
	}

	@After
	public void restore() throws Exception {
		TestHost.stopOwnServer(server);
	}

	/** Adds the widget, as the platform does, once the server holds two coups de coeur, or none. */
	private void addWidget(boolean coupsDeCoeur) throws Exception {
		if (coupsDeCoeur) {
			TestHost.post("/WineDBAddCoupDeCoeur.php", "nom", "Cdc One", "appellation", "Margaux", "region", "Margaux", "couleur", "Rouge",
					"note_coupdecoeur", "4.0", "commentaire_coupdecoeur", "Fruity");
			TestHost.post("/WineDBAddCoupDeCoeur.php", "nom", "Cdc Two", "appellation", "Margaux", "region", "Margaux", "couleur", "Rouge",
					"note_coupdecoeur", "3.0", "commentaire_coupdecoeur", "Dry");
		}
		ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(app));
		widget = manager.getViewFor(manager.createWidget(MyCellarWidgetProvider.class, R.layout.widgetlayout));
	}

	/** Bon plan b with its title, price and icon; coup de coeur c with its title, note and comment. */
	private void assertShows(int b, int c) {
		assertEquals(new String[] { "Bp One", "Bp Two", "Bp Three", "Bp Four" }[b] + " Margaux Rouge 0 : " + (12 + 3 * b), text(R.id.titre_bonplan));
		assertEquals(b == 0 ? R.drawable.address_blue : R.drawable.shopping_cart,
				shadowOf(((ImageView) widget.findViewById(R.id.img_bonplan)).getDrawable()).getCreatedFromResId());
		assertEquals(new String[] { "Cdc One Margaux Rouge 0", "Cdc Two Margaux Rouge 0" }[c], text(R.id.titre_coupdecoeur));
		assertEquals(new String[] { "4.0/5 : Fruity", "3.0/5 : Dry" }[c], text(R.id.commentaire_coupdecoeur));
	}

	private void click(int id) {
		widget.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	/** The first bon plan and coup de coeur; next and prev move through them; a tap opens MyCellar. */
	@Test
	public void widgetPagesThroughServerEntries() throws Exception {
		addWidget(true);
		assertShows(0, 0);
		click(R.id.next);
		assertShows(1, 1);
		click(R.id.prev);
		assertShows(0, 0);

		click(R.id.gotomycellar);
		assertEquals(MyCellar.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** Next and prev step one entry at a time through each list up to its own end; the shorter list stays on its last entry. */
	@Test
	public void cursorStepsToEachListsEnd() throws Exception {
		addWidget(true);
		click(R.id.prev);
		assertShows(0, 0);
		for (int b = 1; b <= 3; b++) {
			click(R.id.next);
			assertShows(b, Math.min(b, 1));
		}
		click(R.id.next);
		assertShows(3, 1);
		click(R.id.prev);
		assertShows(2, 1);
	}

	/** Two widgets on the home screen: the arrows of one move that one alone. */
	@Test
	public void arrowsMoveTheirOwnWidget() throws Exception {
		addWidget(true);
		View first = widget;
		ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(app));
		View second = manager.getViewFor(manager.createWidget(MyCellarWidgetProvider.class, R.layout.widgetlayout));
		click(R.id.next);
		assertShows(1, 1);
		widget = second;
		assertShows(0, 0);
		click(R.id.next);
		click(R.id.next);
		assertShows(2, 1);
		widget = first;
		assertShows(1, 1);
	}

	/** Without a coup de coeur the widget still shows the bons plans, and its arrows and tap work. */
	@Test
	public void bonsPlansShowWithoutCoupDeCoeur() throws Exception {
		addWidget(false);
		assertEquals("Bp One Margaux Rouge 0 : 12", text(R.id.titre_bonplan));
		click(R.id.next);
		assertEquals("Bp Two Margaux Rouge 0 : 15", text(R.id.titre_bonplan));
		click(R.id.bonplan_layout);
		assertEquals(MyCellar.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
