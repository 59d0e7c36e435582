/*
 * Declares getters for one wine bottle's fields, such as colour, year, region, barcode and price.
 * It also declares a count, a Bitmap image and close().
 */
package com.solritro.android;

import android.graphics.Bitmap;

public interface BottleI {
	public long getColWineId();

	public String getTitle();
	
	public String getColCouleur();
	
	public long getColAnnee();

	public String getColPays();

	public String getColRegion();

	public String getColAppellation();

	public String getColNom();

	public String getColClassification();

	public String getColContenance();

	public double getColNote();

	public long getColNbEnCave();

	public long getColIWant();

	/**
	 * Gives the same want flag as getColIWant, but as a Boolean instead of a long.
	 */
	public Boolean getColIWantBool();

	public String getColAdresse();

	public String getColDescription();

	public String getColAchat();

	public String getColDateAchat();

	public String getColPrix();

	public long getColConservation();

	public String getColEmplacement();
	
	public String getColNomVigneron();
	
	public String getCodeBar();
	
	public int getCount();
	
	public Bitmap getBootleImage();
	
	public void close();
}
