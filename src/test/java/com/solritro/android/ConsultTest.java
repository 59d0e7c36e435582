/*
 * Robolectric tests that drive the cellar screens from the main menu through ChooseCountry and
 * ListBootle to ShowBootle, and check consume, delete, share and what each ChooseCountry entry
 * lists. The static helpers insert bottles and read their counts through VinDatabase. Each helper
 * opens its own connection and closes it again. Other helpers click list rows and then idle the
 * main looper, assert and build the next started activity from its intent, confirm the latest
 * dialog, and read the text of a send chooser. A TestHost server is started before each test, and
 * the bottle sheet's coup de coeur and bon plan counts come from it.
 */
package com.solritro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Consult, show, drink, delete and share, and what each ChooseCountry entry selects. */
@RunWith(RobolectricTestRunner.class)
public class ConsultTest {

	@Before
	public void server() throws Exception {
		// Every test gets a running server, since the screens ask it for counts and some tests
		// post entries to it first.
		TestHost.startServer();
	}

	/**
	 * The appellation is passed twice and reused in the description, and the remaining fields are
	 * fixed. The screens title the bottle "appellation colour year", e.g. "Rioja Red 2015". nb is
	 * the count in the cellar, and iwant 1 puts the bottle on the wish list instead of under its
	 * country. The returned value is the new row's id.
	 */
	static long wine(String pays, String couleur, String appellation, String code, long annee, long nb, long conservation, long iwant) {
		VinDatabase db = new VinDatabase(RuntimeEnvironment.getApplication());
		try {
			return db.addWine(pays, couleur, appellation, appellation, "About " + appellation, code, annee, "75 cl", 3, nb, null, conservation,
					iwant, "", "", "", "", "", "##", "", "-");
		} finally {
			// Closed in finally so the connection is released even when addWine throws.
			db.close();
		}
	}

	/** The bottle's count, -1 once it is gone. */
	static long count(long id) {
		VinDatabase db = new VinDatabase(RuntimeEnvironment.getApplication());
		try {
			// An empty cursor means the row was deleted, which the deletion test tells apart from
			// a count of 0 by the -1.
			WineCursor c = db.GetWine((int) id);
			return c.getCount() == 0 ? -1 : c.getColNbEnCave();
		} finally {
			db.close();
		}
	}

	static void click(Activity a, int listId, int position) {
		// The idle lets the work the click posts, such as starting an activity or showing a
		// dialog, run before the test reads the result.
		shadowOf((ListView) a.findViewById(listId)).performItemClick(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<String> titles(Activity a, int listId) {
		ListView lv = (ListView) a.findViewById(listId);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < lv.getCount(); i++)
			titles.add(((Map<?, ?>) lv.getItemAtPosition(i)).get("titre").toString());
		return titles;
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The next started activity is built from its own intent, so the extras the screen put
		// there, such as "identifiant", reach the new activity; setup() runs it up to resumed.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the send chooser the activity started. */
	static String shared(Activity a) {
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT, whose EXTRA_TEXT is the
		// shared text.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static ShowBootle show(long id) {
		// ShowBootle finds the bottle by the int extra "identifiant", so the long id from addWine
		// is narrowed here.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowBootle.class).putExtra("identifiant", (int) id);
		return Robolectric.buildActivity(ShowBootle.class, intent).setup().get();
	}

	private static ListBootle all() {
		// A "pays" equal to the tousLesPays label lists bottles from every country.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListBootle.class).putExtra("pays",
				RuntimeEnvironment.getApplication().getString(R.string.tousLesPays));
		return Robolectric.buildActivity(ListBootle.class, intent).setup().get();
	}

	/** Consult, a country with its flag, its bottles, a sort, a tap; with no bottle in the cellar, the four other rows. */
	@Test
	public void consultListsCountryBottlesSortsAndOpensOne() {
		// Its count is 0 and iwant is 1, so the cellar holds nothing yet and the menu shows only
		// the four fixed rows, the wish list at index 3 listing Rioja.
		wine("Spain", "Red", "Rioja", "h6-10w", 2015, 0, 5, 1);
		MyCellar first = TestHost.mainMenu();
		click(first, R.id.mainListView, 4);
		ChooseCountry empty = next(first, ChooseCountry.class);
		assertEquals(Arrays.asList(empty.getString(R.string.tousLesPays), empty.getString(R.string.aconsommer),
				empty.getString(R.string.aconsommeren), empty.getString(R.string.iwant)), titles(empty, R.id.countryListView));
		click(empty, R.id.countryListView, 3);
		assertEquals(Arrays.asList("Rioja Red 2015"), titles(next(empty, ListBootle.class), R.id.bottleListView));

		// Returns Medoc's id, checked at the end against the extra the tapped row sends.
		long medoc = wine("France", "Red", "Medoc", "h6-10a", 2010, 2, 5, 0);
		wine("France", "White", "Chablis", "h6-10b", 2015, 1, 5, 0);
		wine("Italia", "Red", "Chianti", "h6-10c", 2012, 3, 5, 0);
		MyCellar main = TestHost.mainMenu();
		click(main, R.id.mainListView, 4);
		ChooseCountry choose = next(main, ChooseCountry.class);
		List<String> rows = titles(choose, R.id.countryListView);
		// Only France and Italia have bottles in the cellar, so their two rows come before the
		// four fixed rows at positions 2 to 5.
		assertEquals(Arrays.asList(choose.getString(R.string.tousLesPays), choose.getString(R.string.aconsommer),
				choose.getString(R.string.aconsommeren), choose.getString(R.string.iwant)), rows.subList(2, 6));
		int france = rows.indexOf("France");
		ListView countries = (ListView) choose.findViewById(R.id.countryListView);
		// "img" holds the flag's drawable id as a string.
		assertEquals(String.valueOf(R.drawable.france), ((Map<?, ?>) countries.getItemAtPosition(france)).get("img"));

		click(choose, R.id.countryListView, france);
		ListBootle list = next(choose, ListBootle.class);
		assertEquals(Arrays.asList("Chablis White 2015", "Medoc Red 2010"), titles(list, R.id.bottleListView));
		Map<?, ?> chablis = (Map<?, ?>) ((ListView) list.findViewById(R.id.bottleListView)).getItemAtPosition(0);
		assertEquals(String.valueOf(R.drawable.vinblanc), chablis.get("img"));
		// The description starts with the BouteilleEnCave label followed by the count, here 1.
		assertTrue(chablis.get("description").toString().startsWith(list.getString(R.string.BouteilleEnCave) + "1"));
		RoboMenu menu = new RoboMenu(list);
		list.onCreateOptionsMenu(menu);
		assertEquals(8, menu.size());
		// The list starts with Chablis first, and triCouleur puts Medoc (Red) before Chablis
		// (White).
		shadowOf(list).clickMenuItem(R.id.triCouleur);
		assertEquals(Arrays.asList("Medoc Red 2010", "Chablis White 2015"), titles(list, R.id.bottleListView));

		click(list, R.id.bottleListView, 0);
		Intent show = shadowOf(list).getNextStartedActivity();
		assertEquals(ShowBootle.class.getName(), show.getComponent().getClassName());
		// After the sort, row 0 is Medoc, so the sheet is opened with Medoc's database id.
		assertEquals(medoc, show.getIntExtra("identifiant", -1));
	}

	/** A tap in ListBootle shows the bottle's sheet and the server's counts on the buttons. */
	@Test
	public void tapShowsBottleWithServerCounts() throws Exception {
		VinDatabase db = new VinDatabase(RuntimeEnvironment.getApplication());
		// A bitmap is stored so the sheet has an image to show, and the seller fields make the
		// vendeur block visible.
		db.addWine("France", "Red", "Bordeaux", "Pauillac", "Firm tannins", "h6-11", 2009, "75 cl", 4, 6,
				Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 10, 0, "Jean Vigne", "1 rue du Port", "Cave Dupont", "2020-05-01", "25",
				"2#3#4", "Chateau X", "Grand cru");
		db.close();
		// One coup de coeur and one bon plan are posted for the bottle's barcode, so each button
		// should end in " (1)".
		for (String call : new String[] { "/WineDBAddCoupDeCoeur.php", "/WineDBAddBonPlan.php" })
			TestHost.post(call, "codeBarre", "h6-11", "note_coupdecoeur", "3.0");
		ListBootle list = all();
		click(list, R.id.bottleListView, 0);
		ShowBootle show = next(list, ShowBootle.class);
		// The title joins the second-to-last field, region, appellation, colour, year and the last
		// field.
		assertEquals("Chateau X Bordeaux Pauillac Red 2009 Grand cru", text(show, R.id.title_fiche));
		assertEquals(show.getString(R.string.BouteilleEnCave) + "6", text(show, R.id.nb_fiche));
		assertEquals(View.VISIBLE, show.findViewById(R.id.vendeurLinearLayout).getVisibility());
		assertEquals("Cave Dupont", text(show, R.id.nomvendeur));
		assertEquals("Jean Vigne", text(show, R.id.nomvigneron));
		assertEquals(show.getString(R.string.etagere) + " : 2", text(show, R.id.etagere));
		assertEquals(show.getString(R.string.code) + "h6-11", text(show, R.id.codebar_fiche));
		assertNotNull(((ImageView) show.findViewById(R.id.image_fiche)).getDrawable());
		// The counts arrive from the server after the sheet is shown, so the test idles until both
		// buttons carry them.
		TestHost.idleUntil(() -> text(show, R.id.ilike).endsWith(" (1)") && text(show, R.id.goodplan).endsWith(" (1)"));
	}

	/** Consume takes one, closes the sheet at 1 or less, never goes below 0. */
	@Test
	public void consumeCountsDownAndCloses() {
		long id = wine("France", "Red", "Medoc", "h6-12a", 2010, 3, 5, 0);
		ShowBootle show = show(id);
		// 3 becomes 2 and the sheet stays open.
		shadowOf(show).clickMenuItem(R.id.consBootle);
		assertEquals(show.getString(R.string.BouteilleEnCave) + "2", text(show, R.id.nb_fiche));
		assertFalse(show.isFinishing());
		shadowOf(show).clickMenuItem(R.id.consBootle);
		// At 2 the consume leaves 1 and closes the sheet.
		assertEquals(1, count(id));
		assertTrue(show.isFinishing());

		// With 0 in the cellar, consume keeps the count at 0 and still closes the sheet.
		long none = wine("France", "Red", "Medoc", "h6-12b", 2010, 0, 5, 0);
		ShowBootle empty = show(none);
		shadowOf(empty).clickMenuItem(R.id.consBootle);
		assertEquals(0, count(none));
		assertTrue(empty.isFinishing());
	}

	/** Delete, confirmed, removes the row. */
	@Test
	public void deleteRemovesBottle() {
		long id = wine("France", "Red", "Medoc", "h6-13", 2010, 2, 5, 0);
		ShowBootle show = show(id);
		shadowOf(show).clickMenuItem(R.id.supBottle);
		confirm();
		assertEquals(-1, count(id));
		assertTrue(show.isFinishing());
		// The sheet returns result code 100 after a confirmed delete.
		assertEquals(100, shadowOf(show).getResultCode());
	}

	/** The share button, the share menu and ListBootle's long press send the bottle's text. */
	@Test
	public void shareSendsBottleAddress() {
		long id = wine("France", "Red", "Medoc", "h6-14", 2010, 2, 5, 0);
		VinDatabase db = new VinDatabase(RuntimeEnvironment.getApplication());
		String address = db.GetWine((int) id).getAdressOfThisBottle(RuntimeEnvironment.getApplication());
		db.close();
		// The shared text is the server's WineDBGet.php address with the bottle's barcode.
		assertTrue(address.endsWith("/WineDBGet.php?codebarre=h6-14"));
		ShowBootle show = show(id);
		show.findViewById(R.id.share).performClick();
		assertEquals(address, shared(show));
		shadowOf(show).clickMenuItem(R.id.partagermenu);
		assertEquals(address, shared(show));

		ListBootle list = all();
		// The idle lets the list lay out its children before row 0 is long-pressed.
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = (ListView) list.findViewById(R.id.bottleListView);
		assertTrue(lv.showContextMenuForChild(lv.getChildAt(0)));
		// The context menu item with id 0 is the share action.
		list.onContextItemSelected(new RoboMenuItem(0));
		assertEquals(address, shared(list));
	}

	/** Each ChooseCountry entry: its country, all, to drink now, to drink in a picked year, wish list. */
	@Test
	public void eachChooseCountryEntrySelectsItsBottles() {
		// Medoc 2000 with conservation 5 is ready now, and Soave 2030 with conservation 10 is not.
		// Rioja is on the wish list, and Tavel has a count of 0.
		wine("France", "Red", "Medoc", "h6-r1", 2000, 2, 5, 0);
		wine("Italia", "White", "Soave", "h6-r2", 2030, 1, 10, 0);
		wine("Spain", "Red", "Rioja", "h6-r3", 2015, 1, 5, 1);
		wine("France", "Red", "Tavel", "h6-r4", 2000, 0, 1, 0);
		ChooseCountry choose = Robolectric.buildActivity(ChooseCountry.class).setup().get();
		Map<String, List<String>> expected = new HashMap<String, List<String>>();
		expected.put("France", Arrays.asList("Medoc Red 2000"));
		expected.put("Italia", Arrays.asList("Soave White 2030"));
		// Spain still gets a row, but its only bottle is on the wish list, so the list is empty.
		expected.put("Spain", Collections.<String>emptyList());
		expected.put(choose.getString(R.string.tousLesPays), Arrays.asList("Medoc Red 2000", "Soave White 2030"));
		expected.put(choose.getString(R.string.aconsommer), Arrays.asList("Medoc Red 2000"));
		expected.put(choose.getString(R.string.aconsommeren), Arrays.asList("Medoc Red 2000", "Soave White 2030"));
		expected.put(choose.getString(R.string.iwant), Arrays.asList("Rioja Red 2015"));
		List<String> rows = titles(choose, R.id.countryListView);
		// Compared as sets because the test does not assert the row order.
		assertEquals(expected.keySet(), new java.util.HashSet<String>(rows));
		for (int i = 0; i < rows.size(); i++) {
			click(choose, R.id.countryListView, i);
			if (rows.get(i).equals(choose.getString(R.string.aconsommeren))) {
				((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2040, 0, 1);
				confirm();
			}
			assertEquals(rows.get(i), expected.get(rows.get(i)), titles(next(choose, ListBootle.class), R.id.bottleListView));
		}
	}
}
