/*
 * Lets the user send a bottle from the local wine database to a remote service as a favourite, and
 * asks that service about favourites. getAddDialog builds a dialog. Its create button runs
 * SaveTask in the background, which reads the bottle's columns through VinDatabase, adds the
 * dialog's comment and rating, sends them in a GET request and then stores the current time in
 * shared preferences. The lookup methods send similar GET requests and turn the reply into a list
 * through CoupDeCoeurXmlParser, or into an integer. The activity, bottle id, dialog, finishAtEnd
 * flag and progress handler are instance fields shared by the dialog listeners and SaveTask, so
 * getAddDialog must run before a save; getFromID and getCount overwrite the activity and bottle
 * id.
 */
package com.solritro.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CoupDeCoeurManager  {
	private Activity activity;
	private int bootleId;
	private Dialog currentDialog;
	/**
	 * When true, a successful save, the back key, the list button and the cancel button all
	 * dismiss the dialog and finish the activity; when false they only hide it.
	 */
	private boolean finishAtEnd = false;
	
	/**
	 * Optional handler; every use checks it for null, so the dialog also works without one.
	 */
	IWaitProgressHandler progress = null;

	
    /**
     * CoupDeCoeur is a non-static inner class and needs an enclosing instance, so a throwaway
     * manager is created only to supply one; the parser builds its items through this method.
     */
    public static CoupDeCoeur getClassCoupDeCoeur() {
    	CoupDeCoeurManager coupManger = new CoupDeCoeurManager();
    	return coupManger.new CoupDeCoeur();
    }

    /**
     * The overloads chain: this one sets progress, the next sets finishAtEnd, and the last builds
     * the dialog. Calling a shorter overload keeps whatever progress or finishAtEnd an earlier
     * call left on this instance.
     */
    public Dialog getAddDialog(final Activity activity, int bootleId, boolean finishAtEnd, IWaitProgressHandler progress) {
    	this.progress = progress;
    	return getAddDialog(activity, bootleId, finishAtEnd);
    }
    public Dialog getAddDialog(final Activity activity, int bootleId, boolean finishAtEnd) {
    	this.finishAtEnd = finishAtEnd;
		return getAddDialog(activity, bootleId);
    }
    public Dialog getAddDialog(final Activity activity, int bootleId) {
    	this.activity = activity;    		
    	this.bootleId = bootleId;
    	
    	currentDialog = new Dialog(this.activity) {
    		@Override
    		public void onBackPressed() {
    			if (finishAtEnd) dismiss();
    			if (finishAtEnd) CoupDeCoeurManager.this.activity.finish();
				hide();    		
    		}
    	};
    	currentDialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		currentDialog.setTitle(R.string.ilike);
		currentDialog.setContentView(R.layout.addcoupdecoeur);
		currentDialog.setCancelable(true);   		
		
        Button createButton = (Button) currentDialog.findViewById(R.id.create_coupdecoeur);
        createButton.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
				// Shown here on the UI thread; doInBackground hides it again on each of its three
				// return paths.
				if (progress!=null) progress.ShowProgress();
				SaveTask saveTask = new SaveTask();
				// The string argument is never read by doInBackground.
				saveTask.execute("");   						
			}
        });
        
        Button listButton = (Button)  currentDialog.findViewById(R.id.liste_coupdecoeur);
        listButton.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		Bundle bottlebunble = new Bundle();
        		// ShowCoupDeCoeur receives the bottle id under the key "identifiant".
        		bottlebunble.putInt("identifiant", CoupDeCoeurManager.this.bootleId);
        		Intent bottleview = new Intent(CoupDeCoeurManager.this.activity, ShowCoupDeCoeur.class);
        		bottleview.putExtras(bottlebunble);
        		// Request code 0. The dialog is only hidden, unless finishAtEnd is set: then it is
        		// dismissed and the activity is finished.
        		CoupDeCoeurManager.this.activity.startActivityForResult(bottleview,0);
        		currentDialog.hide();
        		if (finishAtEnd) currentDialog.dismiss();
        		if (finishAtEnd) CoupDeCoeurManager.this.activity.finish();							
			}
        });
        
        Button cancelButton = (Button)  currentDialog.findViewById(R.id.cancel_coupdecoeur);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	currentDialog.hide();
        		if (finishAtEnd) currentDialog.dismiss();
        		if (finishAtEnd) CoupDeCoeurManager.this.activity.finish();							
			}
        });     
		return currentDialog;
    }

	/**
	 * Returns true once the favourite was sent. It returns false when offline, or with the error
	 * as message when reading the bottle or sending the request failed. The caller's activity is
	 * finished only on true.
	 */
	private class SaveTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Stays empty unless an exception was caught, so onPostExecute shows a toast only for a
		 * caught failure and an offline result passes silently.
		 */
		String error = "";
		@Override
		protected Boolean doInBackground(String... params) {
			if (RestClient.isOnline(activity)) {
				try {
					VinDatabase db = new VinDatabase(activity);
					WineCursor wine = db.GetWine(bootleId);
					String pays = wine.getColPays();
					String couleur = wine.getColCouleur();
					String region = wine.getColRegion();
					String appellation = wine.getColAppellation();
					String description = wine.getColDescription();
					String codebar = wine.getCodeBar();
					String contenance = wine.getColContenance();
					Double note = wine.getColNote();
					long annee = wine.getColAnnee();
					long conservation = wine.getColConservation();
					String dateAchat = wine.getColAchat();
					String nomvigneron = wine.getColNomVigneron();
					String adresse = wine.getColAdresse();
					String achat = wine.getColAchat();
					String nom = wine.getColNom();
					String prix = wine.getColPrix();
					String classification = wine.getColClassification();
					// Cursor and database are closed before the network request, so neither is
					// held open while it runs.
					wine.close();
					db.close();

					final EditText commtext = (EditText) currentDialog.findViewById(R.id.commentaire);
					String commentaire_coupdecoeur = commtext.getText().toString();	
					RatingBar ratingCoupDeCoeur = (RatingBar) currentDialog.findViewById(R.id.ratingbarnote);
					// The rating is sent as a float string, e.g. three and a half stars gives
					// "3.5".
					String rate_coupdecoeur = Float.toString(ratingCoupDeCoeur.getRating());
					// Country code of the device's default locale, which can be an empty string.
					String paysCoupDeCoeur = Locale.getDefault().getCountry();
					RestClient client = new RestClient(Utils.getBaseAdresse()+"/WineDBAddCoupDeCoeur.php");
					client.AddParam("pays", pays);
					client.AddParam("couleur", couleur);
					client.AddParam("region", region);
					client.AddParam("appellation", appellation);
					client.AddParam("description", description);
					client.AddParam("codeBarre", codebar);
					// Numbers are sent as their decimal text, e.g. annee 2015 gives "2015" and a
					// Double note of 4 gives "4.0".
					client.AddParam("annee", String.format("%s", annee));
					client.AddParam("contenance", contenance);
					client.AddParam("note", String.format("%s", note));
					client.AddParam("conservation", String.format("%s", conservation));
					client.AddParam("nomvigneron", nomvigneron);
					client.AddParam("adresse", adresse);
					client.AddParam("prix", prix);
					client.AddParam("achat", achat);
					client.AddParam("dateAchat", dateAchat);
					client.AddParam("nom", nom);
					client.AddParam("classification", classification);
					client.AddParam("commentaire_coupdecoeur", commentaire_coupdecoeur);
					client.AddParam("note_coupdecoeur", rate_coupdecoeur);
					client.AddParam("pays_coupdecoeur", paysCoupDeCoeur);
					// A failed request goes to the catch below and returns with its error, before
					// the progress message and the last-view stamp; the dialog stays for another try.
					client.Execute(RestClient.RequestMethod.GET);
					
					
					// Sent only when Execute returned without throwing.
					if (progress!=null) progress.SendMessage(ShowBootle.UPDATE_NBBOOTLE_COUPDECOEUR);
					
					// Records the time of this successful send in shared preferences.
					updateLastViewCoupDeCoeur(activity);
				} catch(Exception e) {
					error = e.toString();
					if (progress!=null) progress.HideProgress();
					return false;
				}
				if (progress!=null) progress.HideProgress();
				// HIDE_DIALOG is sent on success and when offline, but not after a caught
				// exception.
				if (progress!=null) progress.SendMessage(ShowBootle.HIDE_DIALOG);
				return true;
			} else {
				if (progress!=null) progress.HideProgress();
				if (progress!=null) progress.SendMessage(ShowBootle.HIDE_DIALOG);
				return false;
			}
		}

	    @Override
	    protected void onPostExecute(Boolean result) {
			// Runs on the UI thread; the dialog is closed and the activity finished only when the
			// send succeeded and finishAtEnd is set.
			if (result && finishAtEnd) currentDialog.dismiss();
			if (result && finishAtEnd) activity.finish();
			if (!result && !error.equalsIgnoreCase("")) {
				Toast toast=Toast.makeText(activity, error, Toast.LENGTH_LONG);
		           toast.show();		
			}			
	    }
	}
	
	/**
	 * Plain holder filled by CoupDeCoeurXmlParser; ficheID and pro are 0 when the reply lacks them
	 * or they are not numbers.
	 */
	public class CoupDeCoeur {
		String titre;
		String note;
		String commentaire;
		String date;
		String lieninternet;
		String offrepays;
		int pro;
		long ficheID;
	}
	
	/**
	 * Returns an empty list when offline or when the request or parsing fails; failures are logged
	 * under the tag "MyCellar".
	 */
	public List<CoupDeCoeur> getCoupDecoeur(Context activity) {
		List<CoupDeCoeur> list = new ArrayList<CoupDeCoeur>(); 
		if (RestClient.isOnline(activity)) {
			RestClient client = new RestClient(Utils.getBaseAdresse()+"/WineDBGetListCoupDeCoeur.php");
			try {
				client.Execute(RestClient.RequestMethod.GET);
				CoupDeCoeurXmlParser parser = new CoupDeCoeurXmlParser(client.getResponse());
				list = parser.getCoupDeCoeurs();
			} catch (Exception e) {
				Log.e("MyCellar", e.toString());
			}
		}
		return list;
	}
	
	/**
	 * keywords must be non-null, since toLowerCase runs before the try; it is sent lowercased, and
	 * any failure inside the try yields an empty list without logging.
	 */
	public List<CoupDeCoeur> getCoupDecoeur(Context activity, String keywords) {
		List<CoupDeCoeur> list = new ArrayList<CoupDeCoeur>(); 
		if (RestClient.isOnline(activity)) {
			RestClient client = new RestClient(Utils.getBaseAdresse()+"/WineDBGetListCoupDeCoeur.php");
    		client.AddParam("keywords", keywords.toLowerCase());
			try {
				client.Execute(RestClient.RequestMethod.GET);
				CoupDeCoeurXmlParser parser = new CoupDeCoeurXmlParser(client.getResponse());
				list = parser.getCoupDeCoeurs();
			} catch (Exception e) {}
		}
		return list;
	}	
	
	/**
	 * Looks up favourites matching this bottle's attributes rather than an id, sending the same
	 * fields that SaveTask sends except the comment, rating and country. Offline or on any failure
	 * the list is empty.
	 */
	public List<CoupDeCoeur> getFromID(Activity activity, int bottleID) {
		List<CoupDeCoeur> list = new ArrayList<CoupDeCoeur>(); 
		this.bootleId = bottleID;
		this.activity = activity;
		
		if (RestClient.isOnline(this.activity)) {
			try {
				VinDatabase db = new VinDatabase(this.activity);
				WineCursor wine = db.GetWine(this.bootleId);
				String pays = wine.getColPays();
				String couleur = wine.getColCouleur();
				String region = wine.getColRegion();
				String appellation = wine.getColAppellation();
				String description = wine.getColDescription();
				String codebar = wine.getCodeBar();
				String contenance = wine.getColContenance();
				Double note = wine.getColNote();
				long annee = wine.getColAnnee();
				long conservation = wine.getColConservation();
				String dateAchat = wine.getColAchat();
				String nomvigneron = wine.getColNomVigneron();
				String adresse = wine.getColAdresse();
				String achat = wine.getColAchat();
				String nom = wine.getColNom();
				String classification = wine.getColClassification();
				String prix = wine.getColPrix();
				wine.close();
				db.close();

				RestClient client = new RestClient(Utils.getBaseAdresse()+"/WineDBGetCoupDeCoeur.php");
				client.AddParam("pays", pays);
				client.AddParam("couleur", couleur);
				client.AddParam("region", region);
				client.AddParam("appellation", appellation);
				client.AddParam("description", description);
				// A barcode containing "#-#" is left out, so the request carries only the other
				// fields.
				if (!codebar.contains("#-#")) {
					client.AddParam("codeBarre", codebar);	
				} 
				client.AddParam("annee", String.format("%s", annee));
				client.AddParam("contenance", contenance);
				client.AddParam("note", String.format("%s", note));
				client.AddParam("conservation", String.format("%s", conservation));
				client.AddParam("nomvigneron", nomvigneron);
				client.AddParam("adresse", adresse);
				client.AddParam("achat", achat);
				client.AddParam("dateAchat", dateAchat);
				client.AddParam("nom", nom);
				client.AddParam("classification", classification);
				client.AddParam("prix", prix);

				client.Execute(RestClient.RequestMethod.GET);
				CoupDeCoeurXmlParser parser = new CoupDeCoeurXmlParser(client.getResponse());
				list = parser.getCoupDeCoeurs();
			} catch (Exception e) {					
			}
		}
		return list;
	}

	/**
	 * Returns 0 when offline, when the request fails or when the reply is not an integer.
	 */
	public int getCount(Activity activity, int bottleID) {
		int count = 0;
		this.bootleId = bottleID;
		this.activity = activity;
		
		if (RestClient.isOnline(this.activity)) {
			try {
				VinDatabase db = new VinDatabase(this.activity);
				WineCursor wine = db.GetWine(this.bootleId);
				String pays = wine.getColPays();
				String couleur = wine.getColCouleur();
				String region = wine.getColRegion();
				String appellation = wine.getColAppellation();
				String description = wine.getColDescription();
				String codebar = wine.getCodeBar();
				String contenance = wine.getColContenance();
				Double note = wine.getColNote();
				long annee = wine.getColAnnee();
				long conservation = wine.getColConservation();
				String dateAchat = wine.getColAchat();
				String nomvigneron = wine.getColNomVigneron();
				String adresse = wine.getColAdresse();
				String achat = wine.getColAchat();
				String nom = wine.getColNom();
				String classification = wine.getColClassification();
				String prix = wine.getColPrix();
				wine.close();
				db.close();

				RestClient client = new RestClient(Utils.getBaseAdresse()+"/WineDBGetCountCDC.php");
				client.AddParam("pays", pays);
				client.AddParam("couleur", couleur);
				client.AddParam("region", region);
				client.AddParam("appellation", appellation);
				client.AddParam("description", description);
				client.AddParam("codeBarre", codebar);
				client.AddParam("annee", String.format("%s", annee));
				client.AddParam("contenance", contenance);
				client.AddParam("note", String.format("%s", note));
				client.AddParam("conservation", String.format("%s", conservation));
				client.AddParam("nomvigneron", nomvigneron);
				client.AddParam("adresse", adresse);
				client.AddParam("achat", achat);
				client.AddParam("dateAchat", dateAchat);
				client.AddParam("nom", nom);
				client.AddParam("classification", classification);
				client.AddParam("prix", prix);

				client.Execute(RestClient.RequestMethod.GET);
				String coutnString = client.getResponse();
				// A reply such as "12\n" loses its newline, is trimmed and parses to 12; text that
				// is not a number throws, is caught, and count stays 0.
				count = Integer.parseInt(coutnString.replace("\n", "").trim());
			} catch (Exception e) {}
		}
		return count;
	}
	
	/**
	 * Counts favourites relative to lastview, parsed from the reply the same way as getCount; 0
	 * offline or on failure.
	 */
	public int getNbNewCoupDeCoeur(Context activity, Time lastview) {
		int count = 0;
		if (RestClient.isOnline(activity)) {
			RestClient client = new RestClient(Utils.getBaseAdresse()+"/WineDBGetCountNewCoupDeCoeur.php");
			// RFC 3339 form with a time part, since false marks lastview as not an all-day value.
			String date =lastview.format3339(false);
    		client.AddParam("date", date);
			try {
				client.Execute(RestClient.RequestMethod.GET);
				String result = client.getResponse();
				count = Integer.parseInt(result.replace("\n", "").trim());			
		    } catch (Exception e) {
			}
		}
		return count;
	}
	

	/**
	 * Static, so any Context can call it; the time is stored in RFC 2445 basic form under
	 * "LAST_UPDATE_COUPDECOEUR" in the private "MyCellarService" preferences.
	 */
	public static void updateLastViewCoupDeCoeur(Context activity) {
		Time now = new Time();
		now.setToNow();
		SharedPreferences pref = activity.getSharedPreferences("MyCellarService", Context.MODE_PRIVATE); 
        SharedPreferences.Editor edit = pref.edit(); 
        edit.putString("LAST_UPDATE_COUPDECOEUR", now.format2445());
        // commit writes synchronously, which is why SaveTask calls this from its background
        // thread.
        edit.commit();		
	}
}
