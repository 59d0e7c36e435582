package com.solritro.android;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Cursor over the Wine table. Each getter reads its column by name, so a query only needs the
 * columns whose getters are called.
 */
public class WineCursor extends SQLiteCursor implements BottleI {

	/**
	 * The ORDER BY terms of VinDatabase: each constant's name is a column of the Wine table.
	 */
	public enum SortBy {
		nom, appellation, couleur, nbEnCave, note, emplacement, annee, region, pays
	}

	/**
	 * Given to rawQueryWithFactory so the query returns a WineCursor.
	 */
	public static class Factory implements SQLiteDatabase.CursorFactory {
		@Override
		public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery,
				String editTable, SQLiteQuery query) {
			return new WineCursor(masterQuery, editTable, query);
		}
	}

	private WineCursor(SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
		super(driver, editTable, query);
	}

	/**
	 * Same rule as BottleXML.getTitle: the name line when there is a name, the region only when it
	 * differs from the appellation, the classification only when longer than one character.
	 */
	public static String formatTitle(String nom, String appellation, String region,
			String couleur, long annee, String classification) {
		String titre = new String();

		if ((nom != null) && (!nom.equalsIgnoreCase(""))) {
			titre += String.format("%s\n", nom);
		}

		if (appellation.equalsIgnoreCase(region)) {
			titre += String.format("%s %s %d", appellation, couleur, annee);
		} else {
			titre += String.format("%s %s %s %d", region, appellation, couleur, annee);
		}

		if ((classification != null) && (classification.length() > 1)) {
			titre += String.format("\n%s", classification);
		}

		return titre;
	}

	@Override
	public String getTitle() {
		return formatTitle(getColNom(), getColAppellation(), getColRegion(), getColCouleur(),
				getColAnnee(), getColClassification());
	}

	/**
	 * The text shared for this bottle: its title, then the server's address of the bottle, named
	 * by its barcode.
	 */
	public String getAdressOfThisBottle(Context context) {
		return getTitle() + "\n" + Utils.getBaseAdresse() + "/WineDBGet.php?codebarre="
				+ URLEncoder.encode(getCodeBar(), StandardCharsets.UTF_8);
	}

	@Override
	public long getColWineId() {
		return getLong(getColumnIndexOrThrow("_id"));
	}

	@Override
	public String getColCouleur() {
		return getString(getColumnIndexOrThrow("couleur"));
	}

	@Override
	public long getColAnnee() {
		return getLong(getColumnIndexOrThrow("annee"));
	}

	@Override
	public String getColPays() {
		return getString(getColumnIndexOrThrow("pays"));
	}

	@Override
	public String getColRegion() {
		return getString(getColumnIndexOrThrow("region"));
	}

	@Override
	public String getColAppellation() {
		return getString(getColumnIndexOrThrow("appellation"));
	}

	@Override
	public String getColNom() {
		return getString(getColumnIndexOrThrow("nom"));
	}

	@Override
	public String getColClassification() {
		return getString(getColumnIndexOrThrow("classification"));
	}

	@Override
	public String getColContenance() {
		return getString(getColumnIndexOrThrow("contenance"));
	}

	@Override
	public double getColNote() {
		return getDouble(getColumnIndexOrThrow("note"));
	}

	@Override
	public long getColNbEnCave() {
		return getLong(getColumnIndexOrThrow("nbEnCave"));
	}

	@Override
	public long getColIWant() {
		return getLong(getColumnIndexOrThrow("iwant"));
	}

	@Override
	public Boolean getColIWantBool() {
		return getColIWant() != 0;
	}

	@Override
	public String getColAdresse() {
		return getString(getColumnIndexOrThrow("adresse"));
	}

	@Override
	public String getColDescription() {
		return getString(getColumnIndexOrThrow("description"));
	}

	@Override
	public String getColAchat() {
		return getString(getColumnIndexOrThrow("achat"));
	}

	@Override
	public String getColDateAchat() {
		return getString(getColumnIndexOrThrow("dateAchat"));
	}

	@Override
	public String getColPrix() {
		return getString(getColumnIndexOrThrow("prix"));
	}

	@Override
	public long getColConservation() {
		return getLong(getColumnIndexOrThrow("conservation"));
	}

	@Override
	public String getColEmplacement() {
		return getString(getColumnIndexOrThrow("emplacement"));
	}

	@Override
	public String getColNomVigneron() {
		return getString(getColumnIndexOrThrow("nomvigneron"));
	}

	@Override
	public String getCodeBar() {
		return getString(getColumnIndexOrThrow("codeBarre"));
	}

	/**
	 * Decodes the PNG stored in bootleImage. Null when the query has no such column or the row no
	 * image.
	 */
	@Override
	public Bitmap getBootleImage() {
		int index = getColumnIndex("bootleImage");
		if (index == -1 || isNull(index))
			return null;
		byte[] png = getBlob(index);
		return BitmapFactory.decodeByteArray(png, 0, png.length);
	}
}
