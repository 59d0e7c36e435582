/*
 * Tests MyCellar's search and options menu using ConsultTest's static helpers and
 * TestHost.mainMenu. search opens the main list's search row and picks an entry in its chooser;
 * keywords and scan build on it for the two kinds of search. Each test seeds bottles with wine,
 * starts from a fresh main menu, and follows the started activities with next or
 * getNextStartedActivity.
 */
package com.solritro.android;

import static com.solritro.android.ConsultTest.click;
import static com.solritro.android.ConsultTest.confirm;
import static com.solritro.android.ConsultTest.count;
import static com.solritro.android.ConsultTest.next;
import static com.solritro.android.ConsultTest.text;
import static com.solritro.android.ConsultTest.titles;
import static com.solritro.android.ConsultTest.wine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** MyCellar's search and options menu; the barcode lookup's three outcomes. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Before
	public void server() throws Exception {
		TestHost.startServer();
	}

	/** Main menu: search, then the chooser's entry (0 scan, 1 keywords). */
	private static void search(MyCellar main, int entry) {
		// Row 1 is the barcode-search row in the main menu's order.
		click(main, R.id.mainListView, 1);
		// Picks the chooser entry; the looper then runs so the choice's handler has started its
		// dialog or activity.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void keywords(MyCellar main, String text) {
		search(main, 1);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.motcle)).setText(text);
		confirm();
	}

	/** Scans the code with the Barcode Scanner and opens the ShowBootle MyCellar starts for it. */
	private static ShowBootle scan(MyCellar main, String code) {
		search(main, 0);
		Intent scanner = shadowOf(main).getNextStartedActivity();
		assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
		// The scanner's answer is modelled as a result carrying the code in the "SCAN_RESULT"
		// extra.
		shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
		return next(main, ShowBootle.class);
	}

	/** Keywords list the matches; blank searches nothing; no match goes back to a barcode lookup of the text. */
	@Test
	public void keywordSearchListsMatches() {
		wine("Italia", "Red", "Chianti", "h6-15a", 2012, 2, 5, 0);
		wine("France", "Red", "Medoc", "h6-15b", 2010, 2, 5, 0);
		MyCellar main = TestHost.mainMenu();
		keywords(main, "chianti");
		// The lower-case "chianti" matches the "Chianti" bottle, and titles read as region, colour
		// and year.
		assertEquals(Arrays.asList("Chianti Red 2012"), titles(next(main, ListBootle.class), R.id.bottleListView));
		keywords(main, "  ");
		// A blank search starts no activity at all.
		assertNull(shadowOf(main).getNextStartedActivity());

		keywords(main, "h6-nowhere");
		Intent request = shadowOf(main).getNextStartedActivity();
		// With no match, ListBootle finishes at once. Passing its result code back to MyCellar
		// makes MyCellar try the text as a barcode in ShowBootle.
		ListBootle none = Robolectric.buildActivity(ListBootle.class, request).setup().get();
		assertTrue(none.isFinishing());
		shadowOf(main).receiveResult(request, shadowOf(none).getResultCode(), null);
		Intent lookup = shadowOf(main).getNextStartedActivity();
		assertEquals(ShowBootle.class.getName(), lookup.getComponent().getClassName());
		assertEquals("h6-nowhere", lookup.getStringExtra("codebar"));
	}

	/** A scanned code opens the local bottle, else the server's in AddBootle, else the not-found dialog. */
	@Test
	public void scanFindsLocalThenServerThenNothing() throws Exception {
		wine("France", "Red", "Medoc", "h6-16local", 2010, 2, 5, 0);
		// Adds a bottle to the server only, under a code the local cellar does not have; the
		// arguments alternate field names and values.
		TestHost.post("/WineDBAdd.php", "pays", "France", "couleur", "Red", "region", "Bordeaux", "appellation", "Pauillac",
				"description", "From the server", "codeBarre", "h6-16server", "annee", "2011", "contenance", "75 cl",
				"note", "4.0", "conservation", "8", "nom", "", "classification", "AOC");
		// Registers an activity for the scan action so the search's scan entry has something to
		// start.
		TestHost.installBarcodeScanner(RuntimeEnvironment.getApplication(), "com.google.zxing.client.android.CaptureActivity",
				"com.google.zxing.client.android.SCAN");
		MyCellar main = TestHost.mainMenu();

		// A code held locally opens that bottle directly in ShowBootle.
		ShowBootle local = scan(main, "h6-16local");
		assertEquals("Medoc Red 2010", text(local, R.id.title_fiche));

		ShowBootle remote = scan(main, "h6-16server");
		// A code only the server knows makes ShowBootle go on to AddBootle, filled with the
		// server's code and description.
		AddBootle add = next(remote, AddBootle.class);
		assertEquals("h6-16server", text(add, R.id.codebar));
		assertEquals("From the server", text(add, R.id.descriptionText));

		// A code found nowhere still opens ShowBootle, which then shows the not-found dialog.
		scan(main, "h6-16none");
		AlertDialog notFound = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.CodeBarreNotFound), shadowOf(notFound).getMessage());

		// A cancelled scan opens nothing.
		search(main, 0);
		// A cancelled scan comes back with no data, and no further activity may start.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** History lists the bottles at 0; purge, confirmed, deletes them. */
	@Test
	public void historyListsEmptyBottlesAndPurgeDeletesThem() {
		// Only the bottle with a count of 0 belongs in the history.
		long gone = wine("France", "Red", "Medoc", "h6-17a", 2010, 0, 5, 0);
		long kept = wine("France", "White", "Chablis", "h6-17b", 2010, 1, 5, 0);
		MyCellar main = TestHost.mainMenu();
		shadowOf(main).clickMenuItem(R.id.historiquemenu);
		ListBootle history = next(main, ListBootle.class);
		assertEquals(Arrays.asList("Medoc Red 2010"), titles(history, R.id.bottleListView));
		// Building the menu by hand checks that the history screen offers the purge item before it
		// is clicked.
		RoboMenu menu = new RoboMenu(history);
		history.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.purge));
		shadowOf(history).clickMenuItem(R.id.purge);
		confirm();
		// After the purge, count reports -1 for the deleted bottle while the bottle with stock
		// keeps its count of 1.
		assertEquals(-1, count(gone));
		assertEquals(1, count(kept));
		assertTrue(history.isFinishing());
	}

	/** Share the app sends the site's address. */
	@Test
	public void shareAppSendsSiteAddress() {
		MyCellar main = TestHost.mainMenu();
		shadowOf(main).clickMenuItem(R.id.sharemenu);
		// The text sent by the share menu is exactly the site's base address.
		assertEquals(Utils.getBaseAdresse(), ConsultTest.shared(main));
	}
}
