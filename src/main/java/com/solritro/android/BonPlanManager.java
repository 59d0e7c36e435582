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
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fetches deal counts and lists from the remote server and builds the dialog to post a deal.
 * activity and bootleId are overwritten by each call, and the dialog buttons and SaveTask read
 * them later. So a getFromID or getCount call on the same instance changes which bottle an open
 * dialog posts for.
 */
public class BonPlanManager {

	private Activity activity;
	private int bootleId;
	private boolean finishAtEnd = false;
	private Dialog currentDialog;
	public static final int HIDE_DIALOG = 0;
	public static final int HIDE_PROGRESS = 1;
	
	IWaitProgressHandler progress = null;

	/**
	 * Returns 0 when offline or when the request or parsing fails, so a caller cannot tell "no new
	 * deals" from a failure. The date is sent in RFC 3339 form with its time of day.
	 */
	public int getNbNewBonPlan(Context context, Time date){
		int nb = 0;
		// On vérifie s'il y a une connexion internet
		if (RestClient.isOnline(context) == true) {

			// On envoi une requete au serveur distant
			RestClient rClient = new RestClient(Utils.getBaseAdresse() + "/WineDBGetCountNewBonPlan.php");

			// On rajoute les paramètre de la requete (date)
			rClient.AddParam("date", date.format3339(false));

			try {
				rClient.Execute(RestClient.RequestMethod.GET);

				// On récupère la réponse du serveur
				String coutnString = rClient.getResponse();

				// On supprime les retour à la ligne
				coutnString = coutnString.replace("\n", "");

				// On supprime les espaces
				coutnString = coutnString.trim();

				// On converti la string en int
				nb = Integer.parseInt(coutnString);
			} catch (Exception e) {
			}
		}
		
		// On retourne le nombre de nouveaux bons plans
		return nb;
	}
	
	/**
	 * Stores the current time in the "MyCellarService" preferences under LAST_UPDATE_BONPLAN.
	 * commit writes synchronously and is also called from SaveTask's background thread.
	 */
	public static void updateLastViewBonPlan(Context context){
		Time lastUpdateBonPlan = new Time();
		lastUpdateBonPlan.setToNow();
		
		SharedPreferences pref = context.getSharedPreferences("MyCellarService", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
	    edit.putString("LAST_UPDATE_BONPLAN", lastUpdateBonPlan.format2445());
	    edit.commit();
	}
	
	/**
	 * Never returns null. The list is empty when offline or on any failure, including a missing
	 * wine row or malformed XML.
	 */
	public List<BonPlan> getFromID(Activity activity, int bootleId) {
		List<BonPlan> listeBonPlan = new ArrayList<BonPlan>();
		
		this.bootleId = bootleId;
		this.activity = activity;
		
		// On vérifie s'il y a une connexion internet
		if (RestClient.isOnline(this.activity) == true) {
			
			
			try {
				// On récupère les données de la bouteille courante
				VinDatabase mDb = new VinDatabase(this.activity);
				WineCursor c = mDb.GetWine(this.bootleId);
				String pays = c.getColPays();
				String couleur = c.getColCouleur();
				String region = c.getColRegion();
				String appellation = c.getColAppellation();
				String description = c.getColDescription();
				String codebar = c.getCodeBar();
				String contenance = c.getColContenance();
				Double note = c.getColNote();
				long annee = c.getColAnnee();
				long conservation = c.getColConservation();
				String dateAchat = c.getColAchat();
				String nomvigneron = c.getColNomVigneron();
				String adresse = c.getColAdresse();
				String achat = c.getColAchat();
				String nom = c.getColNom();
				String classification = c.getColClassification();
				String prix = c.getColPrix();
				c.close();
				mDb.close();
				String paysBonplan = Locale.getDefault().getCountry();
	
				// On envoi une requete au serveur distant
				
				RestClient rClient = new RestClient(Utils.getBaseAdresse() + "/WineDBGetBonPlan.php");

				// On rajoute les paramètre de la requete
				rClient.AddParam("pays", pays);
				rClient.AddParam("couleur", couleur);
				rClient.AddParam("region", region);
				rClient.AddParam("appellation", appellation);
				rClient.AddParam("description", description);
				// Barcodes containing "#-#" are left out of this request. getCount and the add
				// request always send codeBarre.
				if (!codebar.contains("#-#")) {
					rClient.AddParam("codeBarre", codebar);
				}
				// "%s" prints the long as plain decimal. For the Double note it gives
				// Double.toString, so 3.5 becomes "3.5" and a null note becomes "null".
				rClient.AddParam("annee", String.format("%s", annee));
				rClient.AddParam("contenance", contenance);
				rClient.AddParam("note", String.format("%s", note));
				rClient.AddParam("conservation", String.format("%s", conservation));
				rClient.AddParam("nomvigneron", nomvigneron);
				rClient.AddParam("adresse", adresse);
				rClient.AddParam("achat", achat);
				rClient.AddParam("dateAchat", dateAchat);
				rClient.AddParam("nom", nom);
				rClient.AddParam("classification", classification);
				rClient.AddParam("prix", prix);
				
				rClient.Execute(RestClient.RequestMethod.GET);
	
				// On récupère la réponse du serveur
				String response = rClient.getResponse();
	
				// On parse le résultat XML du serveur
				BonPlanXmlParser bonplanXmlParser = new BonPlanXmlParser(response);
				
				// On récupère la liste des bons plans
				listeBonPlan = bonplanXmlParser.getBonPlans();
			} catch (Exception e) {
			}
		}
		
		// On retourne la liste des bons plans
		return listeBonPlan;
	}
	
	/**
	 * Sends the same bottle fields as getFromID, but to the count endpoint. Returns 0 when offline
	 * or on any failure.
	 */
	public int getCount(Activity activity, int bootleId){
		int counter = 0;
		
		this.bootleId = bootleId;
		this.activity = activity;
		
		// On vérifie s'il y a une connexion internet
		if (RestClient.isOnline(this.activity) == true) {
			
			
			try {
				// On récupère les données de la bouteille courante
				VinDatabase mDb = new VinDatabase(this.activity);
				WineCursor c = mDb.GetWine(this.bootleId);
				String pays = c.getColPays();
				String couleur = c.getColCouleur();
				String region = c.getColRegion();
				String appellation = c.getColAppellation();
				String description = c.getColDescription();
				String codebar = c.getCodeBar();
				String contenance = c.getColContenance();
				Double note = c.getColNote();
				long annee = c.getColAnnee();
				long conservation = c.getColConservation();
				String dateAchat = c.getColAchat();
				String nomvigneron = c.getColNomVigneron();
				String adresse = c.getColAdresse();
				String achat = c.getColAchat();
				String nom = c.getColNom();
				String classification = c.getColClassification();
				String prix = c.getColPrix();
				c.close();
				mDb.close();
				String paysBonplan = Locale.getDefault().getCountry();
	
				// On envoi une requete au serveur distant
				
				RestClient rClient = new RestClient(Utils.getBaseAdresse() + "/WineDBGetCountBonPlan.php");

				// On rajoute les paramètre de la requete
				rClient.AddParam("pays", pays);
				rClient.AddParam("couleur", couleur);
				rClient.AddParam("region", region);
				rClient.AddParam("appellation", appellation);
				rClient.AddParam("description", description);
				rClient.AddParam("codeBarre", codebar);
				rClient.AddParam("annee", String.format("%s", annee));
				rClient.AddParam("contenance", contenance);
				rClient.AddParam("note", String.format("%s", note));
				rClient.AddParam("conservation", String.format("%s", conservation));
				rClient.AddParam("nomvigneron", nomvigneron);
				rClient.AddParam("adresse", adresse);
				rClient.AddParam("achat", achat);
				rClient.AddParam("dateAchat", dateAchat);
				rClient.AddParam("nom", nom);
				rClient.AddParam("classification", classification);
				rClient.AddParam("prix", prix);
				
				rClient.Execute(RestClient.RequestMethod.GET);
	
				// On récupère la réponse du serveur
				String coutnString = rClient.getResponse();
	
				// On supprime les retour à la ligne
				coutnString = coutnString.replace("\n", "");
				
				// On supprime les espaces
				coutnString = coutnString.trim();
				
				// On converti la string en int
				counter = Integer.parseInt(coutnString);

			} catch (Exception e) {
			}
		}
		
		return counter;
	}
	
	/**
	 * Récupère tous les bons plans
	 * @param context
	 * @return List<BonPlan> listBonPlan
	 */
	public List<BonPlan> getBonPlan(Context context) 
	{
		List<BonPlan> listBonPlan = new ArrayList<BonPlan>();
		
		// On vérifie s'il y a une connexion internet
		if (RestClient.isOnline(context) == true) {

			// On envoi une requete au serveur distant
			RestClient rClient = new RestClient(Utils.getBaseAdresse() + "/WineDBGetListBonPlan.php");

			try {
				rClient.Execute(RestClient.RequestMethod.GET);

				// On récupère la réponse du serveur
				String response = rClient.getResponse();

				// On parse XML resultat du serveur
				BonPlanXmlParser bonplanXmlParser = new BonPlanXmlParser(response);
				listBonPlan = bonplanXmlParser.getBonPlans();
			} catch (Exception e) {
			}
		}
		
		// On retourne la liste des bons plans
		return listBonPlan;
	}
	
	/**
	 * Récupère les bons plans correspondant aux mots clés
	 * @param context
	 * @param keywords
	 * @return List<BonPlan> listBonPlan
	 */
	public List<BonPlan> getBonPlan(Context context, String keywords) 
	{
		List<BonPlan> listBonPlan = new ArrayList<BonPlan>();
		
		// On vérifie s'il y a une connexion internet
		if (RestClient.isOnline(context) == true) {

			// On envoi une requete au serveur distant
			RestClient rClient = new RestClient(Utils.getBaseAdresse() + "/WineDBGetListBonPlan.php");

			// keywords must not be null, because toLowerCase runs outside the try. Lowercasing
			// uses the default locale.
			rClient.AddParam("keywords", keywords.toLowerCase());
			try {
				rClient.Execute(RestClient.RequestMethod.GET);

				// On récupère la réponse du serveur
				String response = rClient.getResponse();

				// On parse XML resultat du serveur
				BonPlanXmlParser bonplanXmlParser = new BonPlanXmlParser(response);
				listBonPlan = bonplanXmlParser.getBonPlans();
			} catch (Exception e) {
			}
		}
		
		// On retourne la liste des bons plans
		return listBonPlan;
	}
	
	public Dialog getAddDialog(Activity activity, int bootleId, boolean finishAtEnd, IWaitProgressHandler progress) {
		this.progress = progress;
		return getAddDialog(activity, bootleId, finishAtEnd);
	}
	
	// Creation de la boite d'information
	public Dialog getAddDialog(Activity activity, int bootleId, boolean finishAtEnd) {
		// finishAtEnd and progress stay on the instance, and the shorter overloads do not reset
		// them. A value set by an earlier call still applies.
		this.finishAtEnd = finishAtEnd;
		return getAddDialog(activity, bootleId);
	}
	
	public Dialog getAddDialog(Activity activity, int bootleId) {
		
		this.activity = activity;
		this.bootleId = bootleId;
		
		// The back key only hides the dialog, and finishes the activity when finishAtEnd is set,
		// so the dialog and its typed fields stay available to SaveTask. setCancelable(false)
		// below does not stop this override from running.
		currentDialog = new Dialog(this.activity) {
			@Override
			public void onBackPressed() {
				if (finishAtEnd){
					this.dismiss();
					BonPlanManager.this.activity.finish();
				}
				this.hide();
			}
		};
		// Android requires window features to be requested before setContentView.
		currentDialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		currentDialog.setTitle(R.string.goodplan);
		currentDialog.setContentView(R.layout.addbonplan);
		currentDialog.setCancelable(false);

		Button bccreer = (Button) currentDialog.findViewById(R.id.create_bonplan);
		bccreer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (BonPlanManager.this.progress != null){
					BonPlanManager.this.progress.ShowProgress();
				}
				
				// An AsyncTask instance runs only once, so each click builds a new one. The ""
				// argument is not read by doInBackground.
				SaveTask mTask = new SaveTask();
				mTask.execute("");
			}
		});

		Button lieux_boutonplan = (Button) currentDialog.findViewById(R.id.liste_bonplan);
		lieux_boutonplan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle bottlebunble = new Bundle();
				bottlebunble.putInt("identifiant", BonPlanManager.this.bootleId);

				Intent i = new Intent(BonPlanManager.this.activity, ShowBonPlan.class);
				i.putExtras(bottlebunble);
				BonPlanManager.this.activity.startActivityForResult(i, 0);

				currentDialog.hide();
				
				if (finishAtEnd){
					currentDialog.dismiss();
					BonPlanManager.this.activity.finish();
				}
			}
		});

		Button bcannuler = (Button) currentDialog.findViewById(R.id.cancel_bonplan);
		bcannuler.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				currentDialog.hide();
				
				if (finishAtEnd){
					currentDialog.dismiss();
					BonPlanManager.this.activity.finish();
				}
			}
		});

		return currentDialog;
	}
	
	/**
	 * Checks the form, sends the deal and returns false with an error message when a required
	 * field is empty or the send fails. When offline it returns false with an empty error, so no
	 * toast is shown.
	 */
	private class SaveTask extends AsyncTask<String, Void, Boolean> {
		String error = "";
		@Override
		protected Boolean doInBackground(String... urls) {
			Boolean result = true;

			// On vérifie s'il y a une connexion internet
			if (RestClient.isOnline(BonPlanManager.this.activity) == true) {

				try{
					// On récupère le vendeur
					EditText vendeurEdit = (EditText) currentDialog.findViewById(R.id.vendeurbonplan);
					String vendeur = vendeurEdit.getText().toString();
					
					// The seller is required, at least one of address or web link is required, and
					// the price is required. Each early return hides the progress itself because
					// the HideProgress calls at the end are not reached.
					if (vendeur.equalsIgnoreCase("")){
						error = BonPlanManager.this.activity.getString(R.string.veuiller) + BonPlanManager.this.activity.getString(R.string.vendeur);
						
						// On supprime la dialog de progression si elle est sepcifiée
						if (BonPlanManager.this.progress != null){
							BonPlanManager.this.progress.HideProgress();
						}
						return false;
					}
					
					// On récupère l'adresse du bon plan
					EditText adresseEdit = (EditText) currentDialog.findViewById(R.id.adressebonplan);
					String adresse_bonplan = adresseEdit.getText().toString();
					
					EditText lieninternetEdit = (EditText) currentDialog.findViewById(R.id.lieninternetbonplan);
					String lieninternet = lieninternetEdit.getText().toString();

					if (adresse_bonplan.equalsIgnoreCase("") && lieninternet.equalsIgnoreCase("")){
						error = BonPlanManager.this.activity.getString(R.string.veuiller) + BonPlanManager.this.activity.getString(R.string.internetlink) + "\n" +BonPlanManager.this.activity.getString(R.string.veuiller) + BonPlanManager.this.activity.getString(R.string.adresse);
						// On supprime la dialog de progression si elle est sepcifiée
						if (BonPlanManager.this.progress != null){
							BonPlanManager.this.progress.HideProgress();
						}
						return false;
					}
					
					// On récupère le commentaire du bon plan
					EditText commentaireEdit = (EditText) currentDialog.findViewById(R.id.commentairebonplan);
					String commentaireBonPlan = commentaireEdit.getText().toString();
					
					// On récupère le prix du bon plan
					EditText prixEdit = (EditText) currentDialog.findViewById(R.id.prixbonplan);
					String prix = prixEdit.getText().toString();
					
					if (prix.equalsIgnoreCase("")){
						error = BonPlanManager.this.activity.getString(R.string.veuiller) + BonPlanManager.this.activity.getString(R.string.prix);
						
						// On supprime la dialog de progression si elle est sepcifiée
						if (BonPlanManager.this.progress != null){
							BonPlanManager.this.progress.HideProgress();
						}
						return false;
					}
										
					// On récupère les données de la bouteille courante
					VinDatabase mDb = new VinDatabase(BonPlanManager.this.activity);
					WineCursor c = mDb.GetWine(BonPlanManager.this.bootleId);
					String pays = c.getColPays();
					String couleur = c.getColCouleur();
					String region = c.getColRegion();
					String appellation = c.getColAppellation();
					String description = c.getColDescription();
					String codebar = c.getCodeBar();
					String contenance = c.getColContenance();
					Double note = c.getColNote();
					long annee = c.getColAnnee();
					long conservation = c.getColConservation();
					String dateAchat = c.getColAchat();
					String nomvigneron = c.getColNomVigneron();
					String adresse = c.getColAdresse();
					String achat = c.getColAchat();
					String nom = c.getColNom();
					String classification = c.getColClassification();
					c.close();
					mDb.close();
					String paysBonplan = Locale.getDefault().getCountry();
					
					// On envoi une requete au serveur distant
					RestClient rClient = new RestClient(Utils.getBaseAdresse() + "/WineDBAddBonPlan.php");
					
					rClient.AddParam("pays", pays);
					rClient.AddParam("couleur", couleur);
					rClient.AddParam("region", region);
					rClient.AddParam("appellation", appellation);
					rClient.AddParam("description", description);
					rClient.AddParam("codeBarre", codebar);
					rClient.AddParam("annee", String.format("%s", annee));
					rClient.AddParam("contenance", contenance);
					rClient.AddParam("note", String.format("%s", note));
					rClient.AddParam("conservation", String.format("%s", conservation));
					rClient.AddParam("nomvigneron", nomvigneron);
					rClient.AddParam("adresse", adresse);
					rClient.AddParam("achat", achat);
					rClient.AddParam("dateAchat", dateAchat);
					rClient.AddParam("prix", prix);
					rClient.AddParam("nom", nom);
					rClient.AddParam("classification", classification);
					rClient.AddParam("vendeur", vendeur);
					rClient.AddParam("adresse_bonplan", adresse_bonplan);
					rClient.AddParam("lieninternet", lieninternet);
					rClient.AddParam("commentaireBonPlan", commentaireBonPlan);
					rClient.AddParam("paysBonplan", paysBonplan);
					
					// A failed send goes to the catch below and returns like a missing field, with
					// the error as message, so the last-view time is not updated and the dialog
					// stays for another try.
					rClient.Execute(RestClient.RequestMethod.GET);
					
					// On lance l'update
					if (progress != null){
						progress.SendMessage(ShowBootle.UPDATE_NBBOOTLE_BONPLAN);
					}
					
					// On met a jour l'heure de la derniere visite
					updateLastViewBonPlan(BonPlanManager.this.activity);
				} catch (Exception e) {
					// Errors such as an unreadable wine row or a failed send are logged and
					// returned with their message.
					Log.e("MyCellar", e.toString());
					error = e.toString();
					if (BonPlanManager.this.progress != null){
						BonPlanManager.this.progress.HideProgress();
					}
					return false;
				}
				
				// On supprime la dialog de progression si elle est sepcifiée
				if (BonPlanManager.this.progress != null){
					progress.HideProgress();
				}
				
				if (BonPlanManager.this.progress != null){
					progress.SendMessage(ShowBootle.HIDE_DIALOG);
				}
				// Reached only once the deal was sent, so onPostExecute finishes the activity when
				// finishAtEnd is set.
				result = true;
			}else{
				// On supprime la dialog de progression si elle est sepcifiée
				if (BonPlanManager.this.progress != null){
					progress.HideProgress();
				}
				
				if (BonPlanManager.this.progress != null){
					progress.SendMessage(ShowBootle.HIDE_DIALOG);
				}
				
				result = false;
			}
			
			return result;
		}


		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread after doInBackground. The activity is finished only on
			// success, and a toast only appears when an error message was set.
			if (result && finishAtEnd){
				currentDialog.dismiss();
				BonPlanManager.this.activity.finish();
			}
			if (!result && !error.equalsIgnoreCase("")){
				Toast toast = Toast.makeText(BonPlanManager.this.activity, error, Toast.LENGTH_LONG);toast.show();
			}
		}
	}

	/**
	 * Plain data holder filled by BonPlanXmlParser. As an inner class it needs an enclosing
	 * BonPlanManager instance.
	 */
	public class BonPlan {

		long ficheId;
		String adresse;
		String adresseInternet;
		String commentaire;
		String date;
		String pays;
		String offrepays;
		String vendeur;
		String prix;
		int pro;
		String titre;
	}

	/**
	 * Creates a BonPlanManager only so that the inner BonPlan can be instantiated.
	 */
	public static BonPlan getClassBonPlan(){
		BonPlanManager item = new BonPlanManager();
		return item.new BonPlan();	
	}
}
