/*
 * Checks VinDatabase against a real SQLite file in the Robolectric sandbox: first the upgrade of a
 * hand-built version 1 table, then the cursors returned for the drink, wish, empty and keyword
 * lists. Rows come from add(), which fixes most columns and varies name, colour, year, keeping
 * years, stock and wish flag. noms() reads a cursor's names in order and closes it. The queries
 * are sorted by name, so the expected lists are alphabetical.
 */
package com.solritro.android;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.solritro.android.WineCursor.SortBy;

@RunWith(RobolectricTestRunner.class)
public class VinDatabaseTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** A version 1 WineDB with a row opens as version 5, with the 22 columns, and the row stays in the cellar. */
	@Test
	public void version1DatabaseUpgradesToVersion5AndKeepsItsRow() {
		// Written at the WineDB path so that VinDatabase finds the file already there at version
		// 1.
		File path = context.getDatabasePath("WineDB");
		path.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
		// The twelve version 1 columns; the upgrade must append the other ten, making 22.
		old.execSQL("CREATE TABLE Wine (_id INTEGER PRIMARY KEY AUTOINCREMENT, pays TEXT, couleur TEXT, region TEXT, appellation TEXT, description TEXT, codeBarre TEXT, annee INTEGER, contenance TEXT, note REAL, nbEnCave INTEGER, bootleImage BLOB)");
		old.execSQL("INSERT INTO Wine (pays, couleur, region, appellation, description, codeBarre, annee, contenance, note, nbEnCave) VALUES ('France', 'Rouge', 'Bordeaux', 'Pauillac', 'old', '111', 2001, '75cl', 4.5, 3)");
		old.setVersion(1);
		old.close();

		VinDatabase db = new VinDatabase(context);
		// Opening through the helper runs the upgrade.
		assertEquals(5, db.getReadableDatabase().getVersion());
		List<String> columns = new ArrayList<String>();
		Cursor info = db.getReadableDatabase().rawQuery("PRAGMA table_info(Wine)", null);
		while (info.moveToNext())
			columns.add(info.getString(info.getColumnIndexOrThrow("name")));
		info.close();
		assertEquals(Arrays.asList("_id", "pays", "couleur", "region", "appellation", "description", "codeBarre", "annee",
				"contenance", "note", "nbEnCave", "bootleImage", "conservation", "iwant", "nomvigneron", "adresse", "achat",
				"dateAchat", "prix", "emplacement", "nom", "classification"), columns);

		WineCursor c = db.getWines(SortBy.nom);
		assertEquals(1, c.getCount());
		assertEquals("111", c.getCodeBar());
		assertEquals("Pauillac", c.getColAppellation());
		assertEquals(3, c.getColNbEnCave());
		// Columns added by the upgrade read as 0, "##" and an empty string for the old row.
		assertEquals(0, c.getColConservation());
		assertEquals("##", c.getColEmplacement());
		assertEquals("", c.getColNom());
		c.close();
		db.close();
	}

	/** To drink: annee + conservation reached, in the cellar, not wished; wished and at-zero lists. */
	@Test
	public void listsSelectByStockWishAndKeepingYears() {
		VinDatabase db = new VinDatabase(context);
		// ready: 2000 + 5 = 2005, due well before 2029.
		add(db, "ready", "Rouge", 2000, 5, 2, 0);
		// keep: 2020 + 10 = 2030, so it is listed from 2030 only.
		add(db, "keep", "Blanc", 2020, 10, 1, 0);
		// No bottles left, so it appears only in the at-zero list.
		add(db, "empty", "Rouge", 1990, 1, 0, 0);
		add(db, "wished", "Rose", 1990, 0, 1, 1);

		assertEquals(Arrays.asList("ready"), noms(db.getWinesToDrinkWithOutImage(SortBy.nom, 2029)));
		assertEquals(Arrays.asList("keep", "ready"), noms(db.getWinesToDrinkWithOutImage(SortBy.nom, 2030)));
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// The form without a year uses the current calendar year.
		assertEquals(noms(db.getWinesToDrinkWithOutImage(SortBy.nom, year)), noms(db.getWinesToDrinkWithOutImage(SortBy.nom)));
		assertEquals(Arrays.asList("wished"), noms(db.getWinesIWant(SortBy.nom)));
		assertEquals(Arrays.asList("empty"), noms(db.getWinesAtZero(SortBy.nom)));
		db.close();
	}

	/** Keywords: any word, in any searched column, case ignored, apostrophes kept, empty and wished bottles included. */
	@Test
	public void keywordSearchMatchesAnyWordInAnyColumn() {
		VinDatabase db = new VinDatabase(context);
		add(db, "Pays d'Oc", "Rouge", 2010, 0, 0, 0);
		add(db, "Chablis", "Blanc", 2015, 0, 1, 1);
		add(db, "Cava", "Petillant", 2012, 0, 4, 0);

		// "D'OC" matches Pays d'Oc ignoring case, apostrophe included, and "blanc" matches
		// Chablis's colour; stock 0 and the wish flag do not exclude a row.
		assertEquals(Arrays.asList("Chablis", "Pays d'Oc"), noms(db.getWinesFromKeyWordsWithOutImage("D'OC blanc", SortBy.nom)));
		// A year is matched as text.
		assertEquals(Arrays.asList("Cava"), noms(db.getWinesFromKeyWordsWithOutImage("2012", SortBy.nom)));
		assertEquals(0, noms(db.getWinesFromKeyWordsWithOutImage("porto", SortBy.nom)).size());
		db.close();
	}

	private static void add(VinDatabase db, String nom, String couleur, long annee, long conservation, long nbEnCave, long iwant) {
		// "code" + nom gives each row its own barcode.
		db.addWine("France", couleur, "Bordeaux", "Medoc", "", "code" + nom, annee, "75cl", 3, nbEnCave, null,
				conservation, iwant, "", "", "", "", "", "##", nom, "");
	}

	private static List<String> noms(WineCursor c) {
		List<String> noms = new ArrayList<String>();
		// moveToFirst is false on an empty cursor, so no rows gives an empty list.
		for (boolean row = c.moveToFirst(); row; row = c.moveToNext())
			noms.add(c.getColNom());
		c.close();
		return noms;
	}
}
