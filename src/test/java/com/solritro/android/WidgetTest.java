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
		TestHost.post("/WineDBAddBonPlan.php", "nom", "Bp One", "appellation", "Margaux", "region", "Margaux", "couleur", "Rouge",
				"prix", "12", "lieninternet", "http://shop.example/1");
		TestHost.post("/WineDBAddBonPlan.php", "nom", "Bp Two", "appellation", "Margaux", "region", "Margaux", "couleur", "Rouge",
				"prix", "15", "adresse_bonplan", "1 rue du Vin");
		TestHost.post("/WineDBAddCoupDeCoeur.php", "nom", "Cdc One", "appellation", "Margaux", "region", "Margaux", "couleur", "Rouge",
				"note_coupdecoeur", "4.0", "commentaire_coupdecoeur", "Fruity");
		TestHost.post("/WineDBAddCoupDeCoeur.php", "nom", "Cdc Two", "appellation", "Margaux", "region", "Margaux", "couleur", "Rouge",
				"note_coupdecoeur", "3.0", "commentaire_coupdecoeur", "Dry");
		ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(app));
		widget = manager.getViewFor(manager.createWidget(MyCellarWidgetProvider.class, R.layout.widgetlayout));
	}

	@After
	public void restore() throws Exception {
		TestHost.stopOwnServer(server);
	}

	/** Entry n of both lists: the bon plan's title and price and its icon, the coup de coeur's title, note and comment. */
	private void assertShows(int n) {
		assertEquals(new String[] { "Bp One Margaux Rouge 0 : 12", "Bp Two Margaux Rouge 0 : 15" }[n], text(R.id.titre_bonplan));
		assertEquals(new int[] { R.drawable.address_blue, R.drawable.shopping_cart }[n],
				shadowOf(((ImageView) widget.findViewById(R.id.img_bonplan)).getDrawable()).getCreatedFromResId());
		assertEquals(new String[] { "Cdc One Margaux Rouge 0", "Cdc Two Margaux Rouge 0" }[n], text(R.id.titre_coupdecoeur));
		assertEquals(new String[] { "4.0/5 : Fruity", "3.0/5 : Dry" }[n], text(R.id.commentaire_coupdecoeur));
	}

	private void click(int id) {
		widget.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	/** J33: the first bon plan and coup de coeur; next and prev move through them; a tap opens MyCellar. */
	@Test
	public void widgetPagesThroughServerEntries() {
		assertShows(0);
		click(R.id.next);
		assertShows(1);
		click(R.id.prev);
		assertShows(0);

		click(R.id.gotomycellar);
		assertEquals(MyCellar.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** The cursor stays in the lists: prev at the first entry and next at the last one change nothing. */
	@Test
	public void cursorStopsAtBothEnds() {
		click(R.id.prev);
		assertShows(0);
		click(R.id.next);
		click(R.id.next);
		assertShows(1);
		click(R.id.prev);
		assertShows(0);
	}
}
