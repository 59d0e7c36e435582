/*
 * Holds one wine bottle read from XML as plain strings and exposes it through BottleI, giving
 * fixed values for the members the XML has no data for. BottleXmlParser fills the public fields
 * directly after the no-argument constructor. Numeric getters parse their strings on every call,
 * so bad text shows up only when they are read. Parcelable support lets a bottle travel in Intent
 * extras by writing the eighteen fields in one fixed order and reading them back in that same
 * order.
 */
package com.solritro.android;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class BottleXML implements Parcelable, BottleI {
	private static final long serialVersionUID = 1L;
	/**
	 * The platform calls createFromParcel when a parcel is unpacked; newArray only sizes the typed
	 * array.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public BottleXML createFromParcel(Parcel in) {
			return new BottleXML(in);
		}

		public BottleXML[] newArray(int size) {
			return new BottleXML[size];
		}
	};
	
	public String pays;
	public String couleur;
	public String region ;
	public String appellation ;
	public String description ;
	public String codeBarre ;
	public String annee ;
	public String contenance ;
	public String note ;
	public String conservation ;
	public String nomvigneron ;
	public String adresse ;
	public String achat ;
	public String prix ;
	public String nom;
	public String classification;
	public String coupdecoeur;
	public String bonplan;

	
	public BottleXML() {
		super();
	}
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them; adding, removing or moving
	 * a field on one side but not the other shifts every later value into the wrong field.
	 */
	private BottleXML(Parcel in) {
		pays = in.readString();
		couleur = in.readString();
		region = in.readString();
		appellation = in.readString();
		description = in.readString();
		codeBarre = in.readString();
		annee = in.readString();
		contenance = in.readString();
		note = in.readString();
		conservation = in.readString();
		nomvigneron = in.readString();
		adresse = in.readString();
		achat = in.readString();
		prix = in.readString();
		nom = in.readString();
		classification = in.readString();
		coupdecoeur = in.readString();
		bonplan = in.readString();
	}

	@Override
	public long getColWineId() {
		return 0;
	}

	@Override
	public String getColPays() {
		return pays;
	}

	@Override
	public String getColCouleur() {
		return couleur;
	}

	@Override
	public String getColRegion() {
		return region;
	}

	@Override
	public String getColAppellation() {
		return appellation;
	}

	@Override
	public String getColDescription() {
		return description;
	}

	@Override
	public String getCodeBar() {
		return codeBarre;
	}

	@Override
	public long getColAnnee() {
		// Long.parseLong throws NumberFormatException when annee is null, empty or not a whole
		// number, so getTitle and other callers depend on the XML giving a numeric year.
		return Long.parseLong(annee);
	}

	@Override
	public String getColContenance() {
		return contenance;
	}

	@Override
	public long getColNbEnCave() {
		return 1;
	}

	@Override
	public double getColNote() {
		// Same rule as getColAnnee: note must be text that Double.parseDouble accepts, for example
		// "4.5" gives 4.5.
		return Double.parseDouble(note);
	}

	@Override
	public long getColConservation() {
		return Long.parseLong(conservation);
	}

	@Override
	public long getColIWant() {
		return 0;
	}

	@Override
	public Boolean getColIWantBool() {
		return false;
	}

	@Override
	public String getColNomVigneron() {
		return nomvigneron;
	}

	@Override
	public String getColAdresse() {
		return adresse;
	}

	@Override
	public String getColAchat() {
		return "";
	}

	@Override
	public String getColDateAchat() {
		return "";
	}

	@Override
	public String getColPrix() {
		return prix;
	}

	@Override
	public String getColEmplacement() {
		return "##";
	}

	@Override
	public String getColNom() {
		return nom;
	}

	@Override
	public String getColClassification() {
		return classification;
	}

	@Override
	public Bitmap getBootleImage() {
		return null;
	}
	
	/**
	 * Builds up to three lines: the name if non-empty, then region, appellation, colour and year,
	 * then classification if it is longer than one character. When appellation equals region
	 * ignoring case, the region is dropped, e.g. both "Chablis" with colour "Blanc" give "Chablis
	 * Blanc" followed by the year. appellation must be non-null and annee numeric, since both are
	 * used without a check.
	 */
	@Override
	public String getTitle(){
	
		String titre = new String();
	
		if ((this.getColNom() != null) && (!this.getColNom().equalsIgnoreCase(""))){
			titre += String.format("%s\n", this.getColNom());
		}
		
		if (this.getColAppellation().equalsIgnoreCase(this.getColRegion())) {
			titre += String.format("%s %s %d", this.getColAppellation(),  this.getColCouleur(), this.getColAnnee());
		}
		else {
			titre += String.format("%s %s %s %d", this.getColRegion(), this.getColAppellation(), this.getColCouleur(), this.getColAnnee());
		}
		
		if ((this.getColClassification() != null) && (this.getColClassification().length() > 1)){
			titre += String.format("\n%s", this.getColClassification());
		}
		
		return titre;
	}

	/**
	 * With getCount fixed at 1 and close empty, this object serves as a single-record BottleI with
	 * nothing to release.
	 */
	@Override
	public int getCount() {
		return 1;
	}
	
	@Override
	public void close() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(pays);
		dest.writeString(couleur);
		dest.writeString(region);
		dest.writeString(appellation);
		dest.writeString(description);
		dest.writeString(codeBarre);
		dest.writeString(annee);
		dest.writeString(contenance);
		dest.writeString(note);
		dest.writeString(conservation);
		dest.writeString(nomvigneron);
		dest.writeString(adresse);
		dest.writeString(achat);
		dest.writeString(prix);
		dest.writeString(nom);
		dest.writeString(classification);
		dest.writeString(coupdecoeur);
		dest.writeString(bonplan);
	}

}
