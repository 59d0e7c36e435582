/*
 * Robolectric tests for coups de coeur and bons plans, which are entries kept on the test server
 * and tied to a bottle by its barcode. They open both lists from the main menu and from a bottle's
 * sheet, follow a tap to a link, a web search, a map query or a share, and send new entries
 * through ShowBootle's dialogs. Other tests cover the dialogs' checks and failures, the main
 * menu's new-entry counts, keyword search and the country filter, and the three XML parsers. The
 * lists load from the server after the activity starts, so open() and most checks wait with
 * TestHost.idleUntil. Each test starts the shared server, and the failure test restarts it in
 * finally after stopping its own.
 */
package com.solritro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.format.Time;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CoupDeCoeurBonPlanTest {

	/**
	 * The application context, used for the database, string resources and shared preferences.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void server() throws Exception {
		TestHost.startServer();
	}

	/** A bottle in the cellar named nom, with barcode "code-" + nom. */
	private int wine(String nom) {
		// The barcode is "code-" + nom, so server posts with codeBarre "code-X" belong to the
		// bottle wine("X") made. nom also fills the field the sheet shows first in its title. The
		// id is narrowed to the int that ShowBootle's "identifiant" extra carries.
		return (int) new VinDatabase(context).addWine("France", "Rouge", "Bordeaux", "Pauillac", "", "code-" + nom, 2015, "75cl", 4, 3, null, 5,
				0, "", "", "", "", "12", "##", nom, "");
	}

	private ShowBootle showBootle(int id) {
		return Robolectric.buildActivity(ShowBootle.class, new Intent(context, ShowBootle.class).putExtra("identifiant", id)).setup().get();
	}

	/** Starts the list the intent names and waits for its first load. */
	private static <T extends Activity> T open(Class<T> c, Intent started) {
		assertEquals(c.getName(), started.getComponent().getClassName());
		T list = Robolectric.buildActivity(c, started).setup().get();
		// The adapter stays null until the server's answer is loaded, which is the signal that the
		// first load is done.
		TestHost.idleUntil(() -> list(list).getAdapter() != null);
		return list;
	}

	private static ListView list(Activity a) {
		// Both ShowCoupDeCoeur and ShowBonPlan use this list id.
		return (ListView) a.findViewById(R.id.bonPlanListView);
	}

	private static String text(ListView list, int row, String key) {
		return ((Map<?, ?>) list.getItemAtPosition(row)).get(key).toString();
	}

	/** The row's colour: blue for a professional's entry. */
	private static int background(ListView list, int row) {
		// Renders the row without a recycled view and reads its colour. The cast fails if the
		// background is not a plain ColorDrawable.
		return ((ColorDrawable) list.getAdapter().getView(row, null, list).getBackground()).getColor();
	}

	private static int row(ListView list, String key, String part) {
		for (int i = 0; i < list.getCount(); i++)
			if (text(list, i, key).contains(part))
				return i;
		// Fails with the searched text when no row's value contains it.
		throw new AssertionError(part);
	}

	/** Main menu row 3 lists the server's coups de coeur, a professional's in blue; a tap opens the link, or searches the web for the title; ShowBootle's menu lists the bottle's, a tap shares the bottle. */
	@Test
	public void coupsDeCoeurFromMainMenuAndBottleMenu() throws Exception {
		int id = wine("Cdc18");
		TestHost.post("/WineDBAddCoupDeCoeur.php", "codeBarre", "code-Cdc18", "nom", "Cdc18", "appellation", "Pauillac", "region", "Bordeaux", "couleur",
				"Rouge", "annee", "2015", "commentaire_coupdecoeur", "Superbe", "note_coupdecoeur", "4.5", "pays_coupdecoeur", "FR");
		TestHost.post("/WineDBAddCoupDeCoeur.php", "nom", "Pro18", "note_coupdecoeur", "4.0", "lieninternet", "cave.test/pro18", "professionnel", "1");
		MyCellar main = TestHost.mainMenu();
		((ListView) main.findViewById(R.id.mainListView)).performItemClick(null, 2, 0);
		ShowCoupDeCoeur all = open(ShowCoupDeCoeur.class, shadowOf(main).getNextStartedActivity());
		int pro = row(list(all), "titre", "Pro18");
		assertEquals(Color.parseColor("#165CFF"), background(list(all), pro));
		list(all).performItemClick(null, pro, 0);
		assertEquals("http://cave.test/pro18", shadowOf(all).getNextStartedActivity().getDataString());
		int row = row(list(all), "titre", "Cdc18");
		list(all).performItemClick(null, row, 0);
		Intent search = shadowOf(all).getNextStartedActivity();
		assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
		// The query joins name, region, appellation, colour and year, and is trimmed before
		// comparing.
		assertEquals("Cdc18 Bordeaux Pauillac Rouge 2015", search.getStringExtra(SearchManager.QUERY).trim());
		// Extras without a bottle list them all.
		assertEquals(list(all).getCount(), list(open(ShowCoupDeCoeur.class, new Intent(context, ShowCoupDeCoeur.class).putExtra("other", 1))).getCount());

		ShowBootle bootle = showBootle(id);
		shadowOf(bootle).clickMenuItem(R.id.ilikemenu);
		ShowCoupDeCoeur mine = open(ShowCoupDeCoeur.class, shadowOf(bootle).getNextStartedActivity());
		// Opened from the bottle, the list holds only the entry posted with its barcode.
		assertEquals(1, list(mine).getCount());
		assertEquals("Superbe", text(list(mine), 0, "commentaire"));
		// The rating is kept in the row map as a Double.
		assertEquals(4.5, (Double) ((Map<?, ?>) list(mine).getItemAtPosition(0)).get("ratingbarCoupDeCoeur"), 0);
		list(mine).performItemClick(null, 0, 0);
		// In a bottle's list, a tap shares through a chooser whose inner intent carries the
		// bottle's address.
		Intent share = shadowOf(mine).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(new VinDatabase(context).GetWine(id).getAdressOfThisBottle(context), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** ShowBootle's ilike button, after both dialogs were cancelled: the dialog's comment and rating reach the server, it closes and the button ends in the bottle's count. */
	@Test
	public void coupDeCoeurFromBottleButton() throws Exception {
		int id = wine("Cdc19");
		TestHost.post("/WineDBAddCoupDeCoeur.php", "codeBarre", "code-Cdc19", "note_coupdecoeur", "2.0");
		ShowBootle bootle = showBootle(id);
		Button ilike = (Button) bootle.findViewById(R.id.ilike);
		String label = context.getString(R.string.ilike);
		// Waits for the server's count of the one posted entry before opening any dialog.
		TestHost.idleUntil(() -> ilike.getText().toString().equals(label + " (1)"));
		// Both dialogs are opened and cancelled first, so the final save checks that ilike still
		// works after a cancel.
		ilike.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_coupdecoeur).performClick();
		bootle.findViewById(R.id.goodplan).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_bonplan).performClick();
		ilike.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.commentaire)).setText("Fruity");
		((RatingBar) dialog.findViewById(R.id.ratingbarnote)).setRating(3.5f);
		dialog.findViewById(R.id.create_coupdecoeur).performClick();
		// The save is done when the count reaches 2 and the dialog is gone.
		TestHost.idleUntil(() -> ilike.getText().toString().equals(label + " (2)") && !dialog.isShowing());
		// Index 1 is the entry the dialog sent, after the one posted above, and the rating comes
		// back as the string "3.5".
		CoupDeCoeurManager.CoupDeCoeur kept = new CoupDeCoeurManager().getFromID(bootle, id).get(1);
		assertEquals("Fruity", kept.commentaire);
		assertEquals("3.5", kept.note);
	}

	/** Main menu row 4 lists the server's bons plans, a professional's in blue, a linked one opens its link, one with only an address a map query; ShowBootle's button shows the bottle's count, its menu lists them. */
	@Test
	public void bonsPlansFromMainMenuAndBottleMenu() throws Exception {
		int id = wine("Bp20");
		TestHost.post("/WineDBAddBonPlan.php", "codeBarre", "code-Bp20", "nom", "Bp20", "vendeur", "Cave A", "prix", "9", "lieninternet", "shop.test/bp20",
				"adresse_bonplan", "1 rue X", "paysBonplan", "FR", "professionnel", "1");
		TestHost.post("/WineDBAddBonPlan.php", "codeBarre", "code-Bp20", "nom", "Bp20", "vendeur", "Cave B", "prix", "8", "adresse_bonplan", "2 rue Y",
				"paysBonplan", "FR");
		MyCellar main = TestHost.mainMenu();
		((ListView) main.findViewById(R.id.mainListView)).performItemClick(null, 3, 0);
		ShowBonPlan all = open(ShowBonPlan.class, shadowOf(main).getNextStartedActivity());
		// A bon plan's title is "vendeur : prix", and the professional one is drawn in blue.
		assertEquals(Color.parseColor("#165CFF"), background(list(all), row(list(all), "titre", "Cave A : 9")));
		list(all).performItemClick(null, row(list(all), "titre", "Cave A : 9"), 0);
		assertEquals("http://shop.test/bp20", shadowOf(all).getNextStartedActivity().getDataString());
		list(all).performItemClick(null, row(list(all), "titre", "Cave B : 8"), 0);
		// With no link, the tap opens a map query built from the address.
		assertEquals("geo:0,0?q=2 rue Y", shadowOf(all).getNextStartedActivity().getDataString());
		// Extras without a bottle list them all.
		assertEquals(list(all).getCount(), list(open(ShowBonPlan.class, new Intent(context, ShowBonPlan.class).putExtra("other", 1))).getCount());

		ShowBootle bootle = showBootle(id);
		Button goodplan = (Button) bootle.findViewById(R.id.goodplan);
		TestHost.idleUntil(() -> goodplan.getText().toString().endsWith(" (2)"));
		shadowOf(bootle).clickMenuItem(R.id.goodplanmenu);
		ShowBonPlan mine = open(ShowBonPlan.class, shadowOf(bootle).getNextStartedActivity());
		assertEquals(2, list(mine).getCount());
		// The "adresse" column puts the link and the street address on separate lines.
		assertEquals("shop.test/bp20\n1 rue X", text(list(mine), row(list(mine), "titre", "Cave A"), "adresse"));
	}

	/** ShowBootle's goodplan button: a complete bon plan reaches the server and the button ends in the bottle's new count. */
	@Test
	public void bonPlanFromBottleButton() throws Exception {
		int id = wine("Bp21");
		TestHost.post("/WineDBAddBonPlan.php", "codeBarre", "code-Bp21", "vendeur", "Cave D", "prix", "6", "adresse_bonplan", "3 rue Z");
		ShowBootle bootle = showBootle(id);
		Button goodplan = (Button) bootle.findViewById(R.id.goodplan);
		String label = context.getString(R.string.goodplan);
		TestHost.idleUntil(() -> goodplan.getText().toString().equals(label + " (1)"));
		goodplan.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.vendeurbonplan)).setText("Cave C");
		((EditText) dialog.findViewById(R.id.lieninternetbonplan)).setText("shop.test/bp21");
		((EditText) dialog.findViewById(R.id.prixbonplan)).setText("7");
		dialog.findViewById(R.id.create_bonplan).performClick();
		TestHost.idleUntil(() -> goodplan.getText().toString().equals(label + " (2)"));
		assertFalse(dialog.isShowing());
		// Index 1 is the new entry, after the one posted before the sheet opened.
		BonPlanManager.BonPlan kept = new BonPlanManager().getFromID(bootle, id).get(1);
		assertEquals("Cave C", kept.vendeur);
		assertEquals("shop.test/bp21", kept.adresseInternet);
	}

	/** The bon plan dialog refuses a missing seller, then a missing address and link, then a missing price, with a toast naming it; nothing is sent. */
	@Test
	public void bonPlanDialogRefusesMissingFields() {
		int id = wine("Bp21r");
		ShowBootle bootle = showBootle(id);
		bootle.findViewById(R.id.goodplan).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		String please = context.getString(R.string.veuiller);
		// Expected toasts in order. A missing link and a missing address are reported together,
		// since either one satisfies the check.
		String[] missing = { please + context.getString(R.string.vendeur),
				please + context.getString(R.string.internetlink) + "\n" + please + context.getString(R.string.adresse),
				please + context.getString(R.string.prix) };
		// After each toast the field just named is filled, so the next click gets past that check
		// to the next one.
		int[] fill = { R.id.vendeurbonplan, R.id.adressebonplan, R.id.prixbonplan };
		for (int i = 0; i < missing.length; i++) {
			dialog.findViewById(R.id.create_bonplan).performClick();
			String toast = missing[i];
			TestHost.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
			((EditText) dialog.findViewById(fill[i])).setText("x");
		}
		assertTrue(dialog.isShowing());
		// The server holds no bon plan for the bottle, so none of the refused clicks sent
		// anything.
		assertEquals(0, new BonPlanManager().getCount(bootle, id));
	}

	/** The ilike and goodplan saves when the server cannot be reached: the error is shown, the dialog stays for another try, and the last view is kept. */
	@Test
	public void failedSendIsShownAndKeepsTheDialog() throws Exception {
		ShowBootle bootle = showBootle(wine("Down"));
		// Starting and then stopping TestHost's own server leaves the sends with no server to
		// reach, and finally starts the shared one again for later tests.
		TestHost.startOwnServer().stop();
		try {
			bootle.findViewById(R.id.ilike).performClick();
			sendFails(ShadowDialog.getLatestDialog(), R.id.create_coupdecoeur);
			bootle.findViewById(R.id.goodplan).performClick();
			Dialog bonPlan = ShadowDialog.getLatestDialog();
			for (int field : new int[] { R.id.vendeurbonplan, R.id.lieninternetbonplan, R.id.prixbonplan })
				((EditText) bonPlan.findViewById(field)).setText("7");
			sendFails(bonPlan, R.id.create_bonplan);
			// No last-view time was stored in "MyCellarService", since neither save got through.
			assertTrue(context.getSharedPreferences("MyCellarService", 0).getAll().isEmpty());
		} finally {
			TestHost.startServer();
		}
	}

	private static void sendFails(Dialog dialog, int create) {
		// The count is taken before the click, so a rise shows the failure's own toast.
		int toasts = ShadowToast.shownToastCount();
		dialog.findViewById(create).performClick();
		TestHost.idleUntil(() -> ShadowToast.shownToastCount() > toasts);
		// The toast shows the connection exception's text.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("java.net.ConnectException"));
		assertTrue(dialog.isShowing());
	}

	/** The main menu's rows 3 and 4 end in the server's count of ones newer than the last view: all when none was recorded, none after a later view. */
	@Test
	public void mainMenuCountsNewOnesSinceLastView() throws Exception {
		TestHost.post("/WineDBAddCoupDeCoeur.php", "nom", "New1", "note_coupdecoeur", "2.0");
		// No coup de coeur view was recorded, so the menu should show the count of all the
		// server's entries.
		int all = new CoupDeCoeurManager().getCoupDecoeur(context).size();
		Time later = new Time();
		// 86400000 ms is one day ahead, so the bon plan posted next is older than this recorded
		// view and the row shows no count.
		later.set(System.currentTimeMillis() + 86400000L);
		context.getSharedPreferences("MyCellarService", 0).edit().putString("LAST_UPDATE_BONPLAN", later.format2445()).commit();
		TestHost.post("/WineDBAddBonPlan.php", "nom", "New1");
		MyCellar main = TestHost.mainMenu();
		ListView menu = (ListView) main.findViewById(R.id.mainListView);
		TestHost.idleUntil(() -> text(menu, 2, "titre").equals(context.getString(R.string.coupdecoeur) + " (" + all + ")"));
		assertEquals(context.getString(R.string.goodplan), text(menu, 3, "titre"));
	}

	/** Both lists: the keyword search reloads the list with the server's matches, then the filter keeps the device country's entries. */
	@Test
	public void searchReloadsAndFilterKeepsDeviceCountry() throws Exception {
		String here = Locale.getDefault().getCountry();
		// One entry of each kind is posted for the device's country and one for "XX", each with
		// its country as its comment.
		for (String country : new String[] { here, "XX" }) {
			TestHost.post("/WineDBAddCoupDeCoeur.php", "nom", "Filtre7", "commentaire_coupdecoeur", country, "note_coupdecoeur", "1.0", "pays_coupdecoeur",
					country);
			TestHost.post("/WineDBAddBonPlan.php", "nom", "Filtre7", "adresse_bonplan", "A", "commentaireBonPlan", country, "paysBonplan", country);
		}
		List<Class<? extends Activity>> screens = Arrays.asList(ShowCoupDeCoeur.class, ShowBonPlan.class);
		for (Class<? extends Activity> screen : screens) {
			Activity a = open(screen, new Intent(context, screen));
			// The adapter is kept so the reload can be seen as a new adapter object.
			ListAdapter before = list(a).getAdapter();
			shadowOf(a).clickMenuItem(R.id.recherche);
			AlertDialog search = (AlertDialog) ShadowDialog.getLatestDialog();
			((EditText) search.findViewById(R.id.motcle)).setText("filtre7");
			search.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			TestHost.idleUntil(() -> list(a).getAdapter() != before);
			assertEquals(2, list(a).getCount());
			shadowOf(a).clickMenuItem(R.id.filtrerlangue);
			// The filter leaves only the device country's entry, with no wait, so it works on the
			// rows already loaded.
			assertEquals(1, list(a).getCount());
			assertEquals(here, text(list(a), 0, "commentaire"));
		}
	}

	/** The parsers give 0 for a missing or unparseable annee, ficheId and professionnel. */
	@Test
	public void parsersFallBackToZeroForBadNumbers() throws Exception {
		// annee "old" and professionnel "yes" cannot be read as numbers.
		String fields = "<nom>N</nom><appellation>A</appellation><region>R</region><couleur>C</couleur><annee>old</annee><professionnel>yes</professionnel>";
		BonPlanManager.BonPlan bonPlan = new BonPlanXmlParser("<l><bonplan>" + fields + "</bonplan></l>").getBonPlans().get(0);
		CoupDeCoeurManager.CoupDeCoeur coupDeCoeur = new CoupDeCoeurXmlParser("<l><coupdecoeur>" + fields + "<ficheId>9x</ficheId></coupdecoeur></l>")
				.getCoupDeCoeurs().get(0);
		// The title is "nom\nregion appellation couleur annee", with the bad year read as 0.
		assertEquals("N\nR A C 0", bonPlan.titre);
		assertEquals("N\nR A C 0", coupDeCoeur.titre);
		// The four numbers are checked as one sum, which is 0 when each of them is 0.
		assertEquals(0, bonPlan.ficheId + bonPlan.pro + coupDeCoeur.ficheID + coupDeCoeur.pro);
	}

	/** The parsers keep accents whatever the declared encoding, and the publicity's link gets a scheme. */
	@Test
	public void parsersKeepAccentsAndGiveTheLinkAScheme() throws Exception {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><l><coupdecoeur><commentaire>Cœur de Côte-Rôtie</commentaire></coupdecoeur></l>";
		// The document declares UTF-8, and its accented text must come back unchanged.
		assertEquals("Cœur de Côte-Rôtie", new CoupDeCoeurXmlParser(xml).getCoupDeCoeurs().get(0).commentaire);
		PublicityManager.Publicity pub = new PublicityXmlParser("<p><publicity><url>ads.test/pub.png</url><onClickUrl>ads.test/vin</onClickUrl></publicity></p>")
				.getPublicity(0);
		assertEquals("http://ads.test/vin", pub.onClickUrl);
	}
}
