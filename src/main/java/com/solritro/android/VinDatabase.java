/*
 * Stores a wine cellar in one SQLite table: it creates and upgrades the schema from SQL kept in
 * string resources, and answers queries with WineCursor objects that are already on their first
 * row. It also inserts, edits and deletes wines, copies the whole database file to or from
 * external storage, and exports or imports the table as a semicolon-separated file. CSV export
 * reads rows through getWinesWithOutImage and writeCSVHeader. CSV import checks the first line
 * with VerifyHeader, then passes each later line to addWine. The Context saved by the constructor
 * is used for resource strings and for every toast.
 */
package com.solritro.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.solritro.android.WineCursor.SortBy;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.nio.channels.FileChannel;
import java.util.Calendar;

public class VinDatabase extends SQLiteOpenHelper {

	/**
	 * Used by onCreate and onUpgrade to read the SQL resources, and by the CSV methods to show
	 * toasts, so it must stay valid as long as those methods can run.
	 */
	private final Context mContext;

	private static final String DATABASE_NAME = "WineDB";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which must then hold a step that reaches
	 * the new number.
	 */
	private static final int DATABASE_VERSION = 5;

	public VinDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The resource holds one statement per line, because it is split on newlines and each
		// piece is run alone, so a statement must never wrap onto a second line.
		final String[] sql = mContext.getString(R.string.winedb_oncreate).split(
				"\n"); 
		// All create statements share one transaction; if one fails, the exception is logged and
		// rethrown, and endTransaction without success rolls them all back.
		db.beginTransaction();
		try {
			execMultipleSQL(db, sql);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.e("Error creating tables and debug data", e.toString());
			throw e;
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		String[] sql;
		Log.w("DB", "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ".");

		// The steps form a chain: each block ends by setting oldVersion to the next version, so
		// the next block's test passes in the same call. For example, an upgrade from 2 to 5 runs
		// the blocks for 2, 3 and 4 in that order. An upgrade from 1 to 2 runs only the first
		// block.
		if (oldVersion == 1 && newVersion >= 2) {
			sql = mContext.getString(R.string.winedb_onupdate_1_to_1_5).split(
					"\n");
			addColumn(db, sql);
			sql = mContext.getString(R.string.winedb_onupdate_1_5_to_2).split(
					"\n");
			addColumn(db, sql);
			oldVersion = 2;
		}

		if (oldVersion == 2 && newVersion >= 3) {
			sql = mContext.getString(R.string.winedb_onupdate_2_to_2_1).split(
					"\n");
			addColumn(db, sql);
			sql = mContext.getString(R.string.winedb_onupdate_2_to_2_2).split(
					"\n");
			addColumn(db, sql);
			sql = mContext.getString(R.string.winedb_onupdate_2_to_2_3).split(
					"\n");
			addColumn(db, sql);
			sql = mContext.getString(R.string.winedb_onupdate_2_to_2_4).split(
					"\n");
			addColumn(db, sql);
			sql = mContext.getString(R.string.winedb_onupdate_2_to_2_5).split(
					"\n");
			addColumn(db, sql);
			oldVersion = 3;
		}

		if (oldVersion == 3 && newVersion >= 4) {
			sql = mContext.getString(R.string.winedb_onupdate_2_5_to_3).split(
					"\n");
			addColumn(db, sql);
			oldVersion = 4;
		}

		// This is the last step, so oldVersion is not bumped after it; a version 6 would need a
		// new block here that tests for 5.
		if (oldVersion == 4 && newVersion >= 5) {
			sql = mContext.getString(R.string.winedb_onupdate_3_to_3_1).split(
					"\n");
			addColumn(db, sql);
			sql = mContext.getString(R.string.winedb_onupdate_3_to_3_2).split(
					"\n");
			addColumn(db, sql);
		}

	}

	/**
	 * Runs the lines of one upgrade resource inside its own transaction. A failing statement is
	 * logged and rethrown, so onUpgrade stops before any later step runs.
	 */
	private void addColumn(SQLiteDatabase db, String[] sql) {

		// sql always has at least one element, because String.split returns the whole string when
		// no separator is found, so index 0 is safe.
		Log.w("DB", sql[0]);
		db.beginTransaction();
		Log.w("DB", "Begin transaction");
		try {
			execMultipleSQL(db, sql);
			Log.w("DB", "End of execution");
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.e("Error upgrading tables and debug data", e.getStackTrace()
					.toString());
			throw e;
		} finally {
			db.endTransaction();
			Log.w("DB", "Fin transaction");
		}
	}

	/**
	 * Blank or null lines are skipped, so empty lines or a trailing newline in a resource never
	 * reach execSQL, which takes a single statement.
	 */
	private void execMultipleSQL(SQLiteDatabase db, String[] sql) {
		for (String s : sql)
			if (s != null && s.trim().length() > 0) {
				Log.w("DB", s);
				db.execSQL(s);
			}
	}

	/**
	 * Lists bottles still in the cellar (nbEnCave > 0) that are not marked as wanted (iwant = 0).
	 * The text of sortBy is appended as the ORDER BY clause, so it must name a selected column or
	 * expression.
	 */
	public WineCursor getWines(final SortBy sortBy) {
		String sql = "SELECT _id, pays, couleur,region,  appellation, description, codeBarre, annee, contenance, note, nbEnCave, bootleImage, conservation, iwant, nomvigneron, adresse, achat, dateAchat, prix, emplacement, nom, classification FROM Wine WHERE nbEnCave > 0 AND iwant = 0 ORDER BY "
				+ sortBy.toString();
		SQLiteDatabase d = getReadableDatabase();
		WineCursor c = (WineCursor) d.rawQueryWithFactory(
				new WineCursor.Factory(), sql, null, null); 
		// Every query method here positions the cursor on its first row before returning it. It
		// does not close the cursor, so the caller must close it.
		c.moveToFirst();
		return c;
	}

	/**
	 * Uses the same filter and order as getWines(SortBy) but does not select the bootleImage
	 * column.
	 */
	public WineCursor getWinesWithOutImage(final SortBy sortBy) {
		String sql = "SELECT _id, pays, couleur,region,  appellation, description, codeBarre, annee, contenance, note, nbEnCave, conservation, iwant, nomvigneron, adresse, achat, dateAchat, prix, emplacement, nom, classification FROM Wine WHERE nbEnCave > 0 AND iwant = 0 ORDER BY "
				+ sortBy.toString();
		SQLiteDatabase d = getReadableDatabase();
		WineCursor c = (WineCursor) d.rawQueryWithFactory(
				new WineCursor.Factory(), sql, null, null); 
		c.moveToFirst();
		return c;
	}

	/**
	 * Matches a wine when any keyword appears, ignoring case, in any of the eight listed columns.
	 * All keyword tests are joined with OR, so each extra word widens the result instead of
	 * narrowing it. No nbEnCave or iwant filter is applied.
	 */
	public WineCursor getWinesFromKeyWordsWithOutImage(String keyWords,
			final SortBy sortBy) {
		// The input is split on single spaces, so a double space yields an empty keyword, which
		// becomes LIKE '%%'.
		String[] keyword = keyWords.toLowerCase().split(" ");
		String sql = "SELECT _id, pays, couleur,region,  appellation, description, codeBarre, annee, contenance, note, nbEnCave, conservation, iwant, nomvigneron, adresse, achat, dateAchat, prix, emplacement, nom, classification FROM Wine WHERE ";

		sql += addLikeClause("pays", keyword);
		sql += " OR " + addLikeClause("region", keyword);
		sql += " OR " + addLikeClause("couleur", keyword);
		sql += " OR " + addLikeClause("appellation", keyword);
		sql += " OR " + addLikeClause("description", keyword);
		sql += " OR " + addLikeClause("codeBarre", keyword);
		sql += " OR " + addLikeClause("annee", keyword);
		sql += " OR " + addLikeClause("nom", keyword);

		// There are no parentheses around the OR chain, but ORDER BY applies to the whole result.
		sql += " ORDER BY " + sortBy.toString();
		SQLiteDatabase d = getReadableDatabase();
		WineCursor c = (WineCursor) d.rawQueryWithFactory(
				new WineCursor.Factory(), sql, null, null); 
		c.moveToFirst();
		return c;
	}

	/**
	 * Builds " lower(col) LIKE '%k1%' OR lower(col) LIKE '%k2%'" for each keyword. The keywords
	 * must already be in lower case, as the caller makes them, because only the column is lowered.
	 */
	private String addLikeClause(String column, String[] keyWords) {
		String sql = "";

		for (String keyword : keyWords) {
			// les apostrophes sont doublées pour rester dans le littéral SQL
			sql += " lower(" + column + ")" + " LIKE '%"
					+ keyword.replace("'", "''") + "%' OR";
		}
		// Removes the last two characters, the final "OR". For example, one keyword "rouge" on
		// column nom gives " lower(nom) LIKE '%rouge%' ", with the space left before it.
		sql = sql.substring(0, sql.length() - 2);

		return sql;
	}

	/**
	 * Country filter is bound as a parameter; String.valueOf turns a null country into the text
	 * "null". Otherwise it matches getWines(SortBy).
	 */
	public BottleI getWines(String pays, final SortBy sortBy) {
		String sql = "SELECT _id, pays, couleur,region,  appellation, description, codeBarre, annee, contenance, note, nbEnCave, bootleImage, conservation, iwant, nomvigneron, adresse, achat, dateAchat, prix, emplacement, nom, classification FROM Wine WHERE pays = ?"
				+ " AND nbEnCave > 0 AND iwant = 0 ORDER BY "
				+ sortBy.toString(); 
		SQLiteDatabase d = getReadableDatabase();
		WineCursor c = (WineCursor) d.rawQueryWithFactory(
				new WineCursor.Factory(), sql,
				new String[] { String.valueOf(pays) }, null);
		c.moveToFirst();
		return c;
	}

	public WineCursor getWinesWithOutImage(String pays, final SortBy sortBy) {
		String sql = "SELECT _id, pays, couleur,region,  appellation, description, codeBarre, annee, contenance, note, nbEnCave, conservation, iwant, nomvigneron, adresse, achat, dateAchat, prix, emplacement, nom, classification FROM Wine WHERE pays = ?"
				+ " AND nbEnCave > 0 AND iwant = 0 ORDER BY "
				+ sortBy.toString();
		SQLiteDatabase d = getReadableDatabase();
		WineCursor c = (WineCursor) d.rawQueryWithFactory(
				new WineCursor.Factory(), sql,
				new String[] { String.valueOf(pays) }, null); 
		c.moveToFirst();
		return c;
	}

	/**
	 * Lists bottles with nothing left in the cellar (nbEnCave <= 0), including wanted ones, since
	 * iwant is not tested here.
	 */
	public WineCursor getWinesAtZero(final SortBy sortBy) {
		String sql = "SELECT _id, pays, couleur,region,  appellation, description, codeBarre, annee, contenance, note, nbEnCave, bootleImage, conservation, iwant, nomvigneron, adresse, achat, dateAchat, prix, emplacement, nom, classification FROM Wine WHERE nbEnCave <= 0 ORDER BY "
				+ sortBy.toString();
		SQLiteDatabase d = getReadableDatabase();
		WineCursor c = (WineCursor) d.rawQueryWithFactory(
				new WineCursor.Factory(), sql, null, null); 
		c.moveToFirst();
		return c;
	}

	// Date limite = annee + conservation
	// si date limite <= annee courante swi on doit boire => besoin de l'annee
	public BottleI getWinesToDrink() {
		// The current year from the device calendar is the cut-off for datelimite.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// A wine is due when annee + conservation is no later than this year: annee 2015 with
		// conservation 5 gives 2020, so it appears from 2020 onward. This variant has no nbEnCave
		// filter and no ORDER BY.
		String sql = "SELECT _id, pays, couleur,region,  appellation, description, codeBarre, annee, contenance, note, nbEnCave, bootleImage, conservation, iwant, nomvigneron, adresse, achat, dateAchat, prix, emplacement, nom, classification, annee +  conservation AS datelimite FROM Wine WHERE  iwant = 0 AND datelimite <= "
				+ year; 
		SQLiteDatabase d = getReadableDatabase();
		WineCursor c = (WineCursor) d.rawQueryWithFactory(
				new WineCursor.Factory(), sql, null, null); 
		c.moveToFirst();
		return c;
	}

	// Date limite = annee + conservation
	// si date limite <= annee courante swi on doit boire => besoin de l'annee
	public WineCursor getWinesToDrinkWithOutImage(final SortBy sortBy) {
		// Delegates with the current year, so tests or callers can pass another year to the
		// two-argument form.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		return getWinesToDrinkWithOutImage(sortBy, year);
	}

	// Date limite = annee + conservation
	// si date limite <= annee courante swi on doit boire => besoin de l'annee
	public WineCursor getWinesToDrinkWithOutImage(final SortBy sortBy, int year) {
		// Unlike getWinesToDrink, this variant also requires nbEnCave > 0, omits the image column
		// and sorts by sortBy.
		String sql = "SELECT _id, pays, couleur,region,  appellation, description, codeBarre, annee, contenance, note, nbEnCave, conservation, iwant, nomvigneron, adresse, achat, dateAchat, prix, emplacement, nom, classification, annee +  conservation AS datelimite FROM Wine WHERE  iwant = 0 AND nbEnCave > 0 AND datelimite <= "
				+ year + " ORDER BY " + sortBy.toString(); 
		SQLiteDatabase d = getReadableDatabase();
		WineCursor c = (WineCursor) d.rawQueryWithFactory(
				new WineCursor.Factory(), sql, null, null); 
		c.moveToFirst();
		return c;
	}

	/**
	 * Wanted wines (iwant = 1), whatever their cellar count.
	 */
	public WineCursor getWinesIWant(final SortBy sortBy) {
		String sql = "SELECT _id, pays, couleur,region,  appellation, description, codeBarre, annee, contenance, note, nbEnCave, bootleImage, conservation, iwant, nomvigneron, adresse, achat, dateAchat, prix, emplacement, nom, classification FROM Wine WHERE  iwant = 1 ORDER BY "
				+ sortBy.toString(); 
		SQLiteDatabase d = getReadableDatabase();
		WineCursor c = (WineCursor) d.rawQueryWithFactory(
				new WineCursor.Factory(), sql, null, null); 
		c.moveToFirst();
		return c;
	}

	/**
	 * The id is an int, so concatenating it cannot alter the query; no matching row gives an empty
	 * cursor.
	 */
	public WineCursor GetWine(int id) {
		String sql = "SELECT _id, pays, couleur,region,  appellation, description, codeBarre, annee, contenance, note, nbEnCave, bootleImage, conservation, iwant, nomvigneron, adresse, achat, dateAchat, prix, emplacement, nom, classification FROM Wine WHERE _id = "
				+ Integer.toString(id);
		SQLiteDatabase d = getReadableDatabase();
		WineCursor c = (WineCursor) d.rawQueryWithFactory(
				new WineCursor.Factory(), sql, null, null); 
		c.moveToFirst();
		return c;
	}

	/**
	 * The barcode is bound as a parameter. The WineCursor getter returns a long, which is narrowed
	 * to int here.
	 */
	public int GetWine(String codeBarre) {
		String sql = "SELECT _id, pays, couleur,region,  appellation, description, codeBarre, annee, contenance, note, nbEnCave, bootleImage, conservation, iwant, nomvigneron, adresse, achat, dateAchat, prix, emplacement, nom, classification FROM Wine WHERE codeBarre = ?";
		SQLiteDatabase d = getReadableDatabase();
		WineCursor c = (WineCursor) d.rawQueryWithFactory(
				new WineCursor.Factory(), sql,
				new String[] { String.valueOf(codeBarre) }, null); 
		c.moveToFirst();
		// Returns -1 when no wine has this barcode; when several do, it returns the id of the
		// first row. The cursor is closed on both paths.
		try {
			if (c.getCount() == 0)
				return -1;
			else
				return (int)c.getColWineId();
		} finally {
			c.close();
		}
	}

	/**
	 * Only countries that have bottles in the cellar are returned, each once. There is no ORDER
	 * BY, so the order is whatever SQLite returns.
	 */
	public String[] GetPays() {
		String[] paysTab = new String[0];

		String sql = "SELECT DISTINCT pays FROM Wine WHERE nbEnCave > 0";
		SQLiteDatabase d = getReadableDatabase();
		WineCursor c = (WineCursor) d.rawQueryWithFactory(
				new WineCursor.Factory(), sql, null, null); 
		// Returns an empty array when no wine is in the cellar.
		if (c.getCount() == 0) {
			c.close();
			return paysTab;
		}

		// The array is sized from getCount, and the loop walks the cursor exactly that many rows
		// from the first.
		paysTab = new String[c.getCount()];
		c.moveToFirst();
		for (int i = 0; i < c.getCount(); i++) {
			paysTab[i] = c.getColPays();
			c.moveToNext();
		}
		c.close();
		return paysTab;
	}

	public String[] GetNom() {
		String[] nomTab = new String[0];

		// Unlike GetPays, names are taken from every row, including empty-cellar and wanted wines.
		String sql = "SELECT DISTINCT nom FROM Wine";
		SQLiteDatabase d = getReadableDatabase();
		WineCursor c = (WineCursor) d.rawQueryWithFactory(
				new WineCursor.Factory(), sql, null, null); 

		try {
			// Returns an empty array when the table is empty; the finally still closes the cursor.
			if (c.getCount() == 0)
				return nomTab;

			nomTab = new String[c.getCount()];
			c.moveToFirst();
			for (int i = 0; i < c.getCount(); i++) {
				nomTab[i] = c.getColNom();
				c.moveToNext();
			}
			return nomTab;
		} finally {
			c.close();
		}
	}

	/**
	 * Inserts one row and returns its new id, or -1 when the insert fails. The text arguments are
	 * stored as given, without the &amp; replacement that editWine applies.
	 */
	public long addWine(String pays, String couleur, String region,
			String appellation, String description, String codebar, long annee,
			String contenance, double note, long nbEnCave, Bitmap bt,
			long conservation, long iwant, String nomvigneron, String adresse,
			String achat, String dateAchat, String prix, String emplacement,
			String nom, String classification) {
		long id = -1;
		ContentValues map = new ContentValues();
		map.put("pays", pays);
		map.put("couleur", couleur);
		map.put("region", region);
		map.put("appellation", appellation);
		map.put("description", description);
		map.put("annee", annee);
		map.put("contenance", contenance);
		map.put("note", note);
		map.put("nbEnCave", nbEnCave);
		map.put("codeBarre", codebar);
		map.put("conservation", conservation);
		map.put("iwant", iwant);
		map.put("nomvigneron", nomvigneron);
		map.put("adresse", adresse);
		map.put("achat", achat);
		map.put("dateAchat", dateAchat);
		map.put("prix", prix);
		map.put("emplacement", emplacement);
		map.put("nom", nom);
		map.put("classification", classification);

		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The image is stored as a lossless PNG blob. A null Bitmap, as passed by
			// importFromCSVFile, throws here; the exception is only logged, and the row is
			// inserted without bootleImage.
			bt.compress(Bitmap.CompressFormat.PNG, 100, bos);
			map.put("bootleImage", bos.toByteArray());
		} catch (Exception e) {
			Log.e("Error writing new wine", e.toString());
		}

		try {
			// id keeps its -1 start value when an SQLException is caught. SQLiteDatabase.insert
			// itself also reports failure as -1.
			id = this.getWritableDatabase().insert("wine", null, map);
		} catch (SQLException e) {
			Log.e("Error writing new wine", e.toString());
		}
		return id;
	}

	/**
	 * Overwrites every column of the row with this _id. Every text argument except codebar must be
	 * non-null, because replace is called on it.
	 */
	public void editWine(long _id, String pays, String couleur,
			String region, String appellation, String description,
			String codebar, long annee, String contenance, double note,
			long nbEnCave, Bitmap bt, long conservation, long iwant,
			String nomvigneron, String adresse, String achat, String dateAchat,
			String prix, String emplacement, String nom, String classification) {
		ContentValues map = new ContentValues();
		map.put("_id", _id);
		// je remplace les mauvais codage par les vrai ce sorte à n'enregistrer
		// que les vrai valeurs dans la base
		map.put("pays", pays.replace("&amp;", "&"));
		map.put("couleur", couleur.replace("&amp;", "&"));
		map.put("region", region.replace("&amp;", "&"));
		map.put("appellation", appellation.replace("&amp;", "&"));
		map.put("description", description.replace("&amp;", "&"));
		map.put("annee", annee);
		map.put("contenance", contenance.replace("&amp;", "&"));
		map.put("note", note);
		map.put("nbEnCave", nbEnCave);
		// codeBarre and the numeric fields are stored without the &amp; replacement.
		map.put("codeBarre", codebar);
		map.put("conservation", conservation);
		map.put("iwant", iwant);
		map.put("nomvigneron", nomvigneron.replace("&amp;", "&"));
		map.put("adresse", adresse.replace("&amp;", "&"));
		map.put("achat", achat.replace("&amp;", "&"));
		map.put("dateAchat", dateAchat.replace("&amp;", "&"));
		map.put("prix", prix.replace("&amp;", "&"));
		map.put("emplacement", emplacement.replace("&amp;", "&"));
		map.put("nom", nom.replace("&amp;", "&"));
		map.put("classification", classification.replace("&amp;", "&"));

		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bt.compress(Bitmap.CompressFormat.PNG, 100, bos);
			map.put("bootleImage", bos.toByteArray());
		} catch (Exception e) {
			Log.e("Error writing new wine", e.toString());
		}

		// The update is bound to the same _id that is also placed in the map, so the key itself
		// stays unchanged. An id with no row updates nothing and raises no error.
		String[] whereArgs = { Long.toString(_id) };
		try {
			this.getWritableDatabase().update("wine", map, "_id=?", whereArgs);
		} catch (SQLException e) {
			Log.e("Error writing new wine", e.toString());
		}
	}

	/**
	 * Deleting an id that does not exist removes nothing; database errors are only logged.
	 */
	public void deleteWine(long _id) {
		String[] whereArgs = { Long.toString(_id) };
		try {
			this.getWritableDatabase().delete("wine", "_id=?", whereArgs);
		} catch (SQLException e) {
			Log.e("Error deleteing wine", e.toString());
		}
	}

	/**
	 * Copies the raw database file byte for byte to fileName under external storage. If that
	 * directory is not writable or the database file does not exist yet, it returns without
	 * copying. Any exception is wrapped in a RuntimeException.
	 */
	public static void exportTo(String fileName) {
		try {
			File sd = Environment.getExternalStorageDirectory();
			File data = Environment.getDataDirectory();

			if (sd.canWrite()) {
				// The path is fixed to this package's databases folder under the data directory
				// and must agree with DATABASE_NAME.
				String currentDBPath = "data/com.solritro.android/databases/"
						+ DATABASE_NAME;
				File currentDB = new File(data, currentDBPath);
				File backupDB = new File(sd, fileName);

				if (currentDB.exists()) {
					@SuppressWarnings("resource")
					FileChannel src = new FileInputStream(currentDB)
							.getChannel();
					@SuppressWarnings("resource")
					FileChannel dst = new FileOutputStream(backupDB)
							.getChannel();
					try {
						// A single transferFrom of src.size() bytes copies the whole file; both
						// channels are closed even if the copy throws.
						dst.transferFrom(src, 0, src.size());
					} finally {
						src.close();
						dst.close();
					}
				}
			}
		} catch (Exception e) {
			// The caller reports the failed copy.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Replaces the database file with the chosen file. An open helper may still hold the old file,
	 * so the restored contents are only certain to be read once the database is opened again.
	 */
	public static void importFrom(android.content.Context context, URI fileName) {
		try {
			File sd = Environment.getExternalStorageDirectory();
			// mkdirs runs before the writability check, so a missing external directory is created
			// first.
			sd.mkdirs();
			File data = Environment.getDataDirectory();

			if (sd.canWrite()) {		
				String currentDBPath = "data/com.solritro.android/databases/"
						+ DATABASE_NAME;
				// The chosen file overwrites the database file in place. new File(URI) needs a
				// "file" URI; otherwise it throws, the error is logged and thrown to the caller.
				File backupDB = new File(fileName); 
				File currentDB = new File(data, currentDBPath);
	
				if (backupDB.exists()) {
					@SuppressWarnings("resource")
					FileChannel src = new FileInputStream(backupDB)
							.getChannel();
					// createNewFile makes sure the target exists; FileOutputStream then truncates
					// it before the copy.
					currentDB.createNewFile(); 
					@SuppressWarnings("resource")
					FileChannel dst = new FileOutputStream(currentDB)
							.getChannel();
					try {
						dst.transferFrom(src, 0, src.size());
					} finally {
						src.close();
						dst.close();
					}
				}
			}
		} catch (Exception e) {
			Log.e("MyCellar", "erreur de copie de fichier");
			// The caller reports the failed copy; the success toast below is not shown.
			throw new RuntimeException(e);
		}
		// The confirmation toast runs only when no exception was thrown above.
		Toast toast = Toast.makeText(context,
				context.getString(R.string.restaurationok), Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Writes the header, then one line per wine in the cellar that is not wanted, sorted by
	 * country. Errors are reported in a toast and the log instead of being thrown.
	 */
	public void exportToCSVFile(String fileName) throws IOException {

		OutputStreamWriter outStream = null;
		// etape is updated after each step, so the error toast names the last step that succeeded
		// before the failure.
		String etape = "CREATION";
		File path = null;

		try {
			path = Environment.getExternalStorageDirectory();
			etape = "ENVIRONNEMENT TROUVE";

			path.mkdirs();
			etape = "PATH CREE";

			File file = new File(path, fileName);
			etape = "FICHIER OUVERT";

			FileOutputStream out = new FileOutputStream(file);
			etape = "STREAM CREER";

			outStream = new OutputStreamWriter(out);
			etape = "STREAM WRITER CREER";

			writeCSVHeader(outStream);
			etape = "ENTETE ECRITE";

			// This query excludes empty-cellar and wanted wines, so those rows are never exported.
			// Its cursor is already on the first row.
			WineCursor cursor = this.getWinesWithOutImage(SortBy.pays);
			etape = "RECHERCHE DES VINS";

			// The loop reads the current row and then moves on, getCount times in all. An empty
			// table writes only the header.
			for (int i = 0; i < cursor.getCount(); i++) {

				// Fields are written in the header's order, each followed by " ;". Newlines in
				// description and nom become spaces so that a wine stays on one line, which the
				// line-by-line import needs. The extra spaces are trimmed on import.
				outStream.write(cursor.getColPays()
						+ " ;"
						+ cursor.getColCouleur()
						+ " ;"
						+ cursor.getColRegion()
						+ " ;"
						+ cursor.getColAppellation()
						+ " ;"
						+ cursor.getColDescription().replace("\n", " ")
						+ " ;"
						+ cursor.getCodeBar()
						+ " ;"
						+ cursor.getColAnnee()
						+ " ;"
						+ cursor.getColContenance()
						+ " ;"
						+ cursor.getColNote()
						+ " ;"
						+ cursor.getColNbEnCave()
						+ " ;"
						+ cursor.getColConservation()
						+ " ;"
						+ cursor.getColIWant()
						+ " ;"
						+ cursor.getColNomVigneron()
						+ " ;"
						+ cursor.getColAdresse()
						+ " ;"
						+ cursor.getColAchat()
						+ " ;"
						+ cursor.getColDateAchat()
						+ " ;"
						+ cursor.getColPrix()
						+ " ;"
						+ cursor.getColEmplacement()
						+ " ;"
						+ cursor.getColNom().replace("\n", " ")
						+ " ;"
						+ cursor.getColClassification()
						+ " ;" + "\n");

				cursor.moveToNext();
			}
			// The cursor is closed only on this path; the catch below does not close it.
			cursor.close();

			outStream.close();

		} catch (Exception ex) {

			// The message combines the storage path and the step reached, so the user sees where
			// the export stopped.
			Toast toast = Toast.makeText(mContext,
					"Erreur de creation du fichier " + path + "Etape : "
							+ etape, Toast.LENGTH_LONG);
			toast.show();

			Log.e("", "Erreur d'écriture du fichier" + fileName);
		} finally {
			if (outStream != null)
				outStream.close();
		}

	}

	/**
	 * Twenty column names in the order VerifyHeader checks and importFromCSVFile reads by index.
	 */
	private void writeCSVHeader(OutputStreamWriter outStream)
			throws IOException {
		outStream
				.write("pays;couleur;region;appellation;description;codebarre;annee;contenance;note;nbEnCave;conservation;iwant;nomvigneron;adresse;achat;dateAchat;prix;emplacement;nom;classification\n");
	}

	/**
	 * Reads the file at fileUri: the first line must pass VerifyHeader, then each later line is
	 * inserted through addWine. Good and failed lines are counted. A missing or invalid header
	 * shows the error toast and returns early, skipping the summary. An error opening the file
	 * shows the error toast and then the summary.
	 */
	public void importFromCSVFile(URI fileUri) throws IOException {
		int nbImport = 0;
		int nbErreur = 0;
		InputStreamReader inStream = null;

		try {

			File file = new File(fileUri);
			FileInputStream input = new FileInputStream(file);
			inStream = new InputStreamReader(input);
			BufferedReader buf = new BufferedReader(inStream);
			String line = "";
			// The first line is the header, so the data loop starts on the second line.
			String entete = buf.readLine(); // première ligne => entête
			// on vérifie que l'on a bien affaire à un fichier CSV
			if (entete == null) {
				showImportError();
				return;
			}

			if (!VerifyHeader(entete)) {
				showImportError();
				return;
			}
			// Each line is handled in its own try, so one bad line is counted in nbErreur and does
			// not stop the import.
			while ((line = buf.readLine()) != null) {
				// entête + ligne on importe cela dans la table
				try {
					// String.split drops trailing empty fields, so the " ;" that ends each
					// exported line adds no extra column. Missing columns show up as index errors
					// instead.
					String[] word = line.split(";");
					String nom, classification, emplacement;
					try {
						// Columns 18 and 19 may be absent and then become empty. The literal
						// "null", which export writes for a null value, is also turned into an
						// empty string.
						nom = word[18].trim();
						if (word[18].trim().equalsIgnoreCase("null"))
							nom = "";
					} catch (Exception e) {
						nom = "";
					}

					try {
						classification = word[19].trim();
						if (word[19].trim().equalsIgnoreCase("null"))
							classification = "";
					} catch (Exception e) {
						classification = "";
					}

					// An empty location becomes "##", but a missing column becomes an empty
					// string.
					try {
						emplacement = word[17].trim();
						if (word[17].trim().equalsIgnoreCase(""))
							emplacement = "##";
					} catch (Exception e) {
						emplacement = "";
					}
					String description;
					try {
						description = word[4].trim();
					} catch (Exception e) {
						description = "";
					}

					String codebar;
					try {
						codebar = word[5].trim();
					} catch (Exception e) {
						codebar = "";
					}

					// Columns 0 to 3 and 6 to 16 are required. A missing index or a number that
					// does not parse throws, and the line is counted as an error. A null image
					// makes addWine insert the row without a picture.
					this.addWine(word[0].trim(), word[1].trim(),
							word[2].trim(), word[3].trim(), description,
							codebar, Integer.parseInt(word[6].trim()),
							word[7].trim(), Double.parseDouble(word[8].trim()),
							Long.parseLong(word[9].trim()), null,
							Long.parseLong(word[10].trim()),
							Long.parseLong(word[11].trim()),
							word[12].trim(), 
							word[13].trim(), word[14].trim(),
							word[15].trim(), word[16].trim(), emplacement,
							nom, classification);
					// This counts every line that reaches addWine. Insert failures are logged
					// inside addWine and not thrown, so they still count as imported.
					nbImport++;
				} catch (Exception e) {
					Log.d("", "Erreur d'import d'une bouteille");
					nbErreur++;
				}

			}

		} catch (Exception ex) {
			// en cas d'erreur de nom de fichier ou autre
			Log.e("Erreur", "Erreur d ouverture du fichier");
			// Errors outside the per-line handling, such as a bad URI or an unreadable file, end
			// up here. Execution then falls through to the summary toast.
			showImportError();
		} finally {
			if (inStream != null)
				inStream.close();
		}
		// pour finir on affiche une synthèse de l'import
		Toast.makeText(
				mContext,
				mContext.getString(R.string.ImportBootle) + nbImport + "\n"
						+ mContext.getString(R.string.ErreurImport) + nbErreur,
				Toast.LENGTH_LONG).show();

	}

	/**
	 * The same message is used for a missing header, a wrong header and a file that cannot be
	 * opened.
	 */
	private void showImportError() {
		Toast toast = Toast.makeText(mContext,
				mContext.getString(R.string.ErreurImportCSV),
				Toast.LENGTH_LONG);
		toast.show();

	}

	/**
	 * Accepts a header with at least twenty fields whose first twenty names match writeCSVHeader
	 * in order, ignoring case. Extra trailing columns are allowed.
	 */
	private boolean VerifyHeader(String header) {
		String[] head = header.split(";");
		// Any row with fewer than twenty fields is rejected before indexing, so the checks below
		// cannot go out of bounds.
		if (head.length < 20)
			return false;
		// Only the first name is trimmed; the other names must match exactly apart from case, with
		// no surrounding spaces.
		if (!(head[0].trim().equalsIgnoreCase("pays")))
			return false;
		if (!head[1].equalsIgnoreCase("couleur"))
			return false;
		if (!head[2].equalsIgnoreCase("region"))
			return false;
		if (!head[3].equalsIgnoreCase("appellation"))
			return false;
		if (!head[4].equalsIgnoreCase("description"))
			return false;
		if (!head[5].equalsIgnoreCase("codebarre"))
			return false;
		if (!head[6].equalsIgnoreCase("annee"))
			return false;
		if (!head[7].equalsIgnoreCase("contenance"))
			return false;
		if (!head[8].equalsIgnoreCase("note"))
			return false;
		if (!head[9].equalsIgnoreCase("nbEnCave"))
			return false;
		if (!head[10].equalsIgnoreCase("conservation"))
			return false;
		if (!head[11].equalsIgnoreCase("iwant"))
			return false;
		if (!head[12].equalsIgnoreCase("nomvigneron"))
			return false;
		if (!head[13].equalsIgnoreCase("adresse"))
			return false;
		if (!head[14].equalsIgnoreCase("achat"))
			return false;
		if (!head[15].equalsIgnoreCase("dateAchat"))
			return false;
		if (!head[16].equalsIgnoreCase("prix"))
			return false;
		if (!head[17].equalsIgnoreCase("emplacement"))
			return false;
		if (!head[18].equalsIgnoreCase("nom"))
			return false;
		if (!head[19].equalsIgnoreCase("classification"))
			return false;

		return true;
	}

}
