/*
 * Shows one wine bottle from the local database, found either by the "identifiant" extra or by a
 * "codebar" extra. An unknown barcode is looked up through a web service, and the parsed bottle is
 * handed to AddBootle for creation. The options menu edits, consumes one bottle, deletes, shares,
 * or opens the coup de coeur and bon plan screens. The bootleId field is set in onCreate and read
 * by every later step. The handler receives the codes posted through ShowProgress, HideProgress
 * and SendMessage, and uses them to drive the progress dialog, hide the add dialog and refresh the
 * counts shown on the two buttons.
 */
package com.solritro.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class ShowBootle extends Activity implements IWaitProgressHandler {
	/**
	 * Request codes for startActivityForResult, which onActivityResult tells apart.
	 */
	private static final int ADD_BOOTLE_ACTIVITY = 1;
	private static final int EXIT_ACTIVITY = 2;
	/**
	 * Dialog ids for showDialog and onCreateDialog. They share the values 3 and 4 with the handler
	 * codes below, which is harmless because the two sets travel through different channels.
	 */
	public static final int ADD_ILIKE = 3;
	public static final int ADD_BONPLAN = 4;
	
	/**
	 * Handler message codes. Together with HIDE_PROGRESS, SHOW_PROGRESS and HIDE_DIALOG, they must
	 * stay distinct values (1 to 5) inside the handler's switch.
	 */
	public static final int UPDATE_NBBOOTLE_BONPLAN = 3;
	public static final int UPDATE_NBBOOTLE_COUPDECOEUR = 4;
	
	/**
	 * The add dialog built or clicked most recently; HIDE_DIALOG hides whichever one this points
	 * to.
	 */
	Dialog dialogBonPlanAndCoupDecoeur = null;
	
	public static final int HIDE_DIALOG = 5;

    /**
     * Id of the displayed bottle. After a barcode lookup it holds -1 when the barcode is not in
     * the database.
     */
    private int bootleId;
	/**
	 * Image of the displayed bottle, kept in a field so the full-screen click listener shows the
	 * image from the latest drawBootle.
	 */
	private Bitmap b;
    
  
    /**
     * Created on SHOW_PROGRESS and hidden on HIDE_PROGRESS. It stays null until the first
     * SHOW_PROGRESS.
     */
    private ProgressDialog dialog = null;
	private static final int HIDE_PROGRESS = 1;
	private static final int SHOW_PROGRESS = 2;
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	 // Window features must be requested before setContentView adds the content.
    	 requestWindowFeature(Window.FEATURE_NO_TITLE);
         super.onCreate(savedInstanceState);
		 setContentView(R.layout.showbottle);
		 Utils.updatePub(ShowBootle.this);
         // Bouton d'ajout d'un coup de coeur
         Button iLikeButton = (Button)findViewById(R.id.ilike);
         iLikeButton.setOnClickListener(new View.OnClickListener() {  	
         	@Override
         	public void onClick(View v) {
         		showDialog(ADD_ILIKE);
         		// showDialog calls onCreateDialog synchronously the first time, and that method
         		// stores the dialog in the button's tag. The tag read here is therefore already
         		// set, and later clicks reuse the same dialog.
         		dialogBonPlanAndCoupDecoeur = (Dialog) v.getTag();
         	}
         });
         // Bouton d'ajout d'un bon plan
         Button coupDeCoeurButton = (Button)findViewById(R.id.goodplan);
         coupDeCoeurButton.setOnClickListener(new View.OnClickListener() {  	
          	@Override
          	public void onClick(View v) {
          		showDialog(ADD_BONPLAN);
          		dialogBonPlanAndCoupDecoeur = (Dialog) v.getTag();
          	}
          });
         
         // Bouton de partage.
         Button shareButton = (Button)findViewById(R.id.share);
         shareButton.setOnClickListener(new View.OnClickListener() {
        	 	@Override
				public void onClick(View v) {
					shareBottle();
				}
         });
              
        // The "identifiant" extra wins over "codebar". Extras with neither key close the screen;
        // no extras at all only logs and leaves the layout empty.
        Bundle objetbunble =this.getIntent().getExtras();
        //on récupere les information du bundle
        if (objetbunble != null)
        {
	        // -1 serves as the "absent" default, so a bottle whose id is -1 cannot be opened this
	        // way.
	        if(objetbunble.getInt("identifiant", -1) != -1)
	        {
	        	bootleId = objetbunble.getInt("identifiant");					
				drawBootle(bootleId);	            
	        }
	        else if(objetbunble.getString("codebar") != null)
	        {

	        	String codebar = objetbunble.getString("codebar");
		        VinDatabase db = null;
				// Récupération des données depuis la bdd SQLite.
		        try{
		        	 db = new VinDatabase(this);

		        	// Returns the local id for the barcode, or -1 when no stored bottle matches.
		        	bootleId = db.GetWine(codebar);
		        	if(bootleId != -1)
		        		drawBootle(bootleId);
		        	else
		        	{
		        		// The toast appears before the connectivity check, so it also shows when
		        		// offline, just before the error dialog.
		        		Toast.makeText(this, R.string.rechercheinternet, Toast.LENGTH_LONG).show();
		        			//on vérifie qu'on est connecté
							if(!RestClient.isOnline(getApplicationContext()))
								this.showError();
							else
							{
								//on cree l'uri
				    			RestClient client = new RestClient(Utils.getBaseAdresse() + "/WineDBGet.php");
				            	// Requests WineDBGet.php with the barcode as the "codebarre" query
				            	// parameter.
				            	client.AddParam("codebarre", codebar);
				            	
				            	//on devrait valider le res avec un schema, mais bon .. flemme
								try {
								    client.Execute(RestClient.RequestMethod.GET);
								    
								    // on remplace les retours chariot et les tabulations par des espaces
								    String response = client.getResponse().replaceAll("\n", " ").replaceAll("\t", " ") ;
								    if(response.equalsIgnoreCase(""))
								    	this.showError();
								    else
								    {
								        BottleXmlParser parser = new BottleXmlParser(response); 
				
								        // With zero parsed bottles the method returns with no
								        // message; the finally block still closes the database.
								        if(parser.getNb()<1)
								        	return;
								        
								        BottleXML bottle = parser.getBottle(0);
								        // On lance AddBottle
										Bundle bottlebunble = new Bundle();
										bottlebunble.putParcelable("BOOTLE_XML", bottle);
										Intent intent = new Intent(this, com.solritro.android.AddBootle.class);
										intent.putExtras(bottlebunble);
										// EXIT_ACTIVITY makes onActivityResult finish this screen
										// whatever AddBootle returns. RESULT_UPDATE tells the
										// caller to refresh its list.
										startActivityForResult(intent, EXIT_ACTIVITY);
										setResult(ListBootle.RESULT_UPDATE,null);
								    }
								} 
								catch (Exception e)
								{
									this.showError();
								}
							}
		        	}
				}
				finally
				{
					db.close();
				}
	        }
	        else
	        	this.finish();
        }
        else
        {
        	Log.e("ShowBootle", "Pas d'identifiant pass\u00e9 a l'activit\u00e9");
        }

    }
    
    // On définie la méthode pour partager la bouteille 
    private void shareBottle()
    {
    	// On ajoute une analyse de suivi
    	GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
	    // Records a "/Partage" page view and sends it at once rather than waiting for a batch.
	    tracker.trackPageView("/Partage");
	    tracker.dispatch();
	    
	    // On ouvre la methode de choix
	    Intent MessIntent = new Intent(android.content.Intent.ACTION_SEND);
	    MessIntent.setType("text/plain");
	    // Envoi de l'adresse de la bouteille
	    VinDatabase vinDatabase = new VinDatabase(this); 
	    // The text shared is the bottle address built from its cursor. The cursor and database are
	    // closed before the chooser opens.
	    WineCursor wine = vinDatabase.GetWine(bootleId);
	    MessIntent.putExtra(android.content.Intent.EXTRA_TEXT, wine.getAdressOfThisBottle(this));
	    wine.close();
	    vinDatabase.close();
	    
	    // The chooser lets the user pick the app that receives the text/plain intent.
	    startActivity(Intent.createChooser(MessIntent, getString(R.string.share)));
    }
    
   private void showError()
   {
       // Shown when the barcode cannot be resolved. Pressing OK finishes the activity, since there
       // is no bottle to display.
       AlertDialog build = new AlertDialog.Builder(this).create();
       Context context = getApplicationContext();
       build.setTitle(context.getResources().getString(R.string.CodeBarre));
       build.setMessage(context.getResources().getString(R.string.CodeBarreNotFound));
       build.setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.Ok) , new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int which) {
               finish();
           }
       });
       build.show();
   }
   
    /*
	 * Cette méthode permet d'afficher la bouteille.
	 */
	private void drawBootle(final int bottleIdToDraw){

		WineCursor c = null;
        VinDatabase db = null;
        // The progress dialog is dismissed in the finally block of this same call on the UI
        // thread, so it only covers this synchronous load.
        final ProgressDialog dialog = ProgressDialog.show(ShowBootle.this, "", 
        		getString(R.string.Chargement), true);
        try{
	        db = new VinDatabase(this);

	        //Get your dataset
	        c = db.GetWine(bottleIdToDraw);
	        
	        //we want to get the specific row from the cursor
	        TextView t = (TextView) findViewById(R.id.title_fiche);
	        try
	        {
	        	// When Html.fromHtml throws, the raw title is shown instead. The same fallback is
	        	// used for the seller, winemaker, address and description.
	        	t.setText(Html.fromHtml(c.getTitle()));
	        }
	        catch(Exception e)
	        {
	        	t.setText(c.getTitle());
	        }
	
	        TextView t1 = (TextView) findViewById(R.id.annee_fiche);
	        t1.setText(String.format("%d",c.getColAnnee()));
	        
	        TextView t2 = (TextView) findViewById(R.id.nb_fiche);
	        // The label is joined to the count with no separator; for example, a label plus 6
	        // gives "label6".
	        t2.setText(String.format("%s%d",getResources().getString(R.string.BouteilleEnCave),c.getColNbEnCave()));
	        
	        TextView t3 = (TextView) findViewById(R.id.conservation);
	        t3.setText(String.format("%s%d %s",getResources().getString(R.string.AConserver),c.getColConservation(),getResources().getString(R.string.Annees)));
	        TextView t4 = (TextView) findViewById(R.id.contenance);
	        t4.setText(String.format("%s",c.getColContenance()));
	        
	        RatingBar r = (RatingBar) findViewById(R.id.ratingbarnote);
	        // The note is a double. The rating bar takes a float.
	        r.setRating((float) c.getColNote());
	        
	        //on vérifie qu'une infos de vendeur existe pour l'afficher
	        if(c.getColAchat().equals("") == false )
	        {	
	        	LinearLayout maLinearVendeur = (LinearLayout) findViewById(R.id.vendeurLinearLayout);
	        	maLinearVendeur.setVisibility(View.VISIBLE);
	        	TextView maTextViewVendeur = (TextView) findViewById(R.id.vendeurTextView);
	        	maTextViewVendeur.setVisibility(View.VISIBLE);
	        }
	        	
	        TextView t5 = (TextView) findViewById(R.id.nomvendeur);
	        try
	        {
	        	t5.setText(String.format("%s",Html.fromHtml(c.getColAchat())));
	        }
	        catch(Exception e)
	        {
	        	t5.setText(String.format("%s",c.getColAchat()));
	        }
	        TextView t6 = (TextView) findViewById(R.id.prixvendeur);
	        t6.setText(String.format("%s : %s",getResources().getString(R.string.prix),c.getColPrix()));
	        TextView t7 = (TextView) findViewById(R.id.dateachat);
	        t7.setText(String.format("%s : %s",getResources().getString(R.string.date),c.getColDateAchat()));

	        //on vérifie si au moins le nom du vigneron est remplie
	        if(c.getColNomVigneron().equals("") == false)
	        {
	        	LinearLayout maLinearVigneron = (LinearLayout) findViewById(R.id.vigneronlayout);
	        	maLinearVigneron.setVisibility(View.VISIBLE);
	        	TextView maTextViewVigneron = (TextView) findViewById(R.id.vigneronTextView);
	        	maTextViewVigneron.setVisibility(View.VISIBLE);
	        }
	        	
	        TextView t8 = (TextView) findViewById(R.id.nomvigneron);
	        try
	        {
	        	t8.setText(String.format("%s",Html.fromHtml(c.getColNomVigneron())));
	        }
	        catch(Exception e)
	        {
	        	t8.setText(String.format("%s",c.getColNomVigneron()));
	        }
	        	
	        t8 = (TextView) findViewById(R.id.adressevigneron);
	        try
	        {
	        	t8.setText(String.format("%s",Html.fromHtml(c.getColAdresse())));
	        }
	        catch(Exception e)
	        {
	        	t8.setText(String.format("%s",c.getColAdresse()));
	        }

	        //on affiche l'emplacement
	        if(c.getColEmplacement().equals("##")==false)
	        {
	        	LinearLayout maLinearEmplacement = (LinearLayout) findViewById(R.id.emplacementlayout);
	        	maLinearEmplacement.setVisibility(View.VISIBLE);
	        	TextView t9 = (TextView) findViewById(R.id.emplacementTextView);
	        	t9.setVisibility(View.VISIBLE);
	        	
	        	String[] emplacement = c.getColEmplacement().split("#");
	        	
	        	if(emplacement.length>=1)
	        	{
		        	t9 = (TextView) findViewById(R.id.etagere);	        		
	        		String text = String.format("%s : %s",getResources().getString(R.string.etagere),emplacement[0]);
	        		t9.setText(text);
	        	}
	        	
	        	if(emplacement.length>=2)
	        	{
		        	t9 = (TextView) findViewById(R.id.rang);
	        		String text = String.format("%s : %s",getResources().getString(R.string.rang),emplacement[1]);
	        		t9.setText(text);
	        	}	
	        	if(emplacement.length>=3)
	        	{
		        	t9 = (TextView) findViewById(R.id.colonne);
	        		String text = String.format("%s : %s",getResources().getString(R.string.colonne),emplacement[2]);
	        		t9.setText(text);
	        	}	        			        		
	        }
	        
	        TextView t9 = (TextView) findViewById(R.id.codebar_fiche);
	        t9.setText(String.format("%s%s",getResources().getString(R.string.code),c.getCodeBar()));
	        
	        t8 = (TextView) findViewById(R.id.commentaire_fiche);
	        try
	        {
	        	t8.setText(Html.fromHtml(c.getColDescription()));
	        }
	        catch(Exception e)
	        {
	        	t8.setText(c.getColDescription());
	        }
	
	        ImageView i = (ImageView) findViewById(R.id.image_fiche);
			// The bitmap is kept in the field b for the click listener below.
			b = c.getBootleImage();
		    i.setImageBitmap(b);	     

		    // un clic sur l'image l'affiche en plein ecran
		    i.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 ImageView fullscreen = (ImageView) findViewById(R.id.fullimage);
					 fullscreen.setImageBitmap(b);
					 fullscreen.setScaleType(ImageView.ScaleType.FIT_CENTER);
					 // Fades the full-screen image in over 500 ms. Tapping it hides it again.
					 Animation animation = new AlphaAnimation(0f, 1f);
					 animation.setDuration(500);
		 
					 fullscreen.setVisibility(View.VISIBLE);
					 fullscreen.startAnimation(animation);
		 
					 fullscreen.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((ImageView) findViewById(R.id.fullimage)).setVisibility(View.INVISIBLE);
						}
					});
				}
			});
			// The counts are loaded off the UI thread. Because these calls sit inside the try,
			// they are skipped if any earlier step threw.
			new UpdateCoupDeCoeurTask().execute("");
			new UpdateBonPlanTask().execute("");
	        
	    }catch (Exception e)
	    {
	        // l'affichage est abandonne en cas d'erreur
	    }
	    finally {
	    	if(c != null)
				c.close();
			if(db != null)
				db.close();
			// Runs on every path, including the swallowed exception, so the dialog never stays on
			// screen.
			dialog.dismiss();
	    }
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    // Inflates the editmenu entries that onOptionsItemSelected handles.
	    inflater.inflate(R.menu.editmenu, menu);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	        case R.id.editBootle:
				Bundle objetbunble =new Bundle();
				// AddBootle receives the id under "BOOTLE_ID" and edits this bottle. RESULT_UPDATE
				// is set before the outcome is known, so the caller refreshes either way.
				objetbunble.putInt("BOOTLE_ID", bootleId);
				Intent intent = new Intent(this, com.solritro.android.AddBootle.class);
				intent.putExtras(objetbunble);
		        startActivityForResult(intent, ADD_BOOTLE_ACTIVITY);
		        setResult(ListBootle.RESULT_UPDATE,null);
	            return true;
	        case R.id.consBootle:
	        	WineCursor c = null;
		        VinDatabase db = null;
		        // Consuming a bottle rewrites the whole row with every column unchanged except the
		        // cellar count, which drops by one.
		        try{
			        db = new VinDatabase(this);
			        //Get your dataset
			        c = db.GetWine(bootleId);
			        //lerecuperation de toutes les informations possible
			       	long nbEnCave;
			       	String pays,couleur,region,appellation,description,codeBarre,contenance,dateAchat,adresse,nomvigneron,achat,prix,emplacement,nom,classification;
			       	Double note;
			       	long annee,conservation,iwant;
			        nbEnCave=c.getColNbEnCave();
			        pays = c.getColPays();
			        couleur =c.getColCouleur();
			        region=c.getColRegion();
			        appellation=c.getColAppellation();
			        description=c.getColDescription();
			        codeBarre=c.getCodeBar();
			        contenance=c.getColContenance();
			        note= c.getColNote();
			        annee=c.getColAnnee();
			        conservation=c.getColConservation();
			        iwant=c.getColIWant();
			        dateAchat=c.getColDateAchat();
			        nomvigneron=c.getColNomVigneron();
			        adresse=c.getColAdresse();
			        achat=c.getColAchat();
			        prix=c.getColPrix();
			        emplacement=c.getColEmplacement();
			        nom=c.getColNom();
			        classification=c.getColClassification();
			        
					// A count of 0 stays 0 and never goes negative.
					if(nbEnCave>0)
						nbEnCave--;
					
					Bitmap bt = c.getBootleImage();
					// The cursor is closed and nulled before the write, so the finally block does
					// not act on this stale cursor. It is then reopened to read the stored count
					// back.
					c.close();
					c = null;
					db.editWine(bootleId,pays,couleur,region,appellation,description,codeBarre,annee,contenance,note,nbEnCave,bt,conservation,iwant,nomvigneron,adresse,achat,dateAchat,prix,emplacement,nom,classification);
					c = db.GetWine(bootleId);
					nbEnCave = c.getColNbEnCave();
			        TextView t = (TextView) findViewById(R.id.nb_fiche);
			        t.setText(String.format("%s%d",getResources().getString(R.string.BouteilleEnCave),nbEnCave));
			        setResult(ListBootle.RESULT_UPDATE,null);
					// Once the count after the write is 1 or 0, the screen closes. For example, 3
					// becomes 2 and stays open, while 2 becomes 1 and closes.
					if(nbEnCave<=1)
					{
						if(c!= null)
							c.close();
						if(db!=null)
							db.close();
						finish();
					}
				}
				finally
				{
					if(c!= null)
						c.close();
					if(db!=null)
						db.close();
				}
	            return true;
	            
	        case R.id.supBottle:
	        	AlertDialog alertDialog = new AlertDialog.Builder(this).create();

	        	alertDialog.setTitle(getResources().getString(R.string.SuppLabel));
	        	alertDialog.setMessage(getResources().getString(R.string.SuppLabelDesc));	
	        	alertDialog.setIcon(android.R.drawable.ic_delete);
	        	// Confirming deletes the bottle, reports the change with RESULT_UPDATE and closes
	        	// this screen.
	        	alertDialog.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int which)
	        		{
	        			VinDatabase db = null;
	        			try{
	        			     db = new VinDatabase(ShowBootle.this);
	        				 db.deleteWine(bootleId);
	        				 setResult(ListBootle.RESULT_UPDATE,null);
	        				 finish();
	        			}
	        			finally {
	        				if(db!=null)
	        					db.close();
	        			}
	        		}
	        	}); 
	        	// Cancel does nothing more than the default dismissal.
	        	alertDialog.setButton2(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
	        		@Override
	        		public void onClick(DialogInterface dialog, int which) {
	        		}
	        	}); 
	        	alertDialog.show();
	            return true;
	            
	        case R.id.ilikemenu:
	        	Bundle bottlebunble = new Bundle();
	        	bottlebunble.putInt("identifiant", bootleId);
				Intent intent_ilike = new Intent(this, com.solritro.android.ShowCoupDeCoeur.class);
				intent_ilike.putExtras(bottlebunble);		        
		        // Request code 0 has no branch in onActivityResult, which only refreshes the ad
		        // for it.
		        startActivityForResult(intent_ilike, 0);
	        	
	            return true;
	            
	        case R.id.goodplanmenu:
	        	Bundle bottlebunble_bonplan = new Bundle();
	        	bottlebunble_bonplan.putInt("identifiant", bootleId);
				Intent intent_bonplan = new Intent(this, com.solritro.android.ShowBonPlan.class);
				intent_bonplan.putExtras(bottlebunble_bonplan);		        
		        startActivityForResult(intent_bonplan, 0);
	        	
	            return true;
	            
	        case R.id.partagermenu:
	        	shareBottle();
	        	return true;
	            
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK from an edit redraws the bottle; RESULT_CANCELED only informs the user that
		// nothing changed.
		if(requestCode==ADD_BOOTLE_ACTIVITY)
		{
		  	if(resultCode==Activity.RESULT_OK){
		  		drawBootle(bootleId);
		  	}
		  	if(resultCode==Activity.RESULT_CANCELED)
		  	{
				Toast to=Toast.makeText(this, R.string.nomodification, Toast.LENGTH_LONG);
				to.show();
			}
		}
		// Reached after AddBootle was opened for an unknown barcode. This screen had nothing to
		// show, so it closes.
		if(requestCode==EXIT_ACTIVITY)
		{
			finish();
		}
		// Runs after every returning activity, whatever the request code.
		Utils.updatePub(ShowBootle.this);
	}
	
	@Override
	protected Dialog onCreateDialog(int dialaction) {
		// Activity caches managed dialogs per id, so each manager dialog is built once and reused.
		// Its button keeps it, so that HIDE_DIALOG hides the dialog shown last.
		// Any other id returns the field's current value, which is null until one of the two
		// dialogs has been built.
		switch (dialaction) {
			case ADD_ILIKE:
				CoupDeCoeurManager coupDeCoeurManager = new CoupDeCoeurManager();
				dialogBonPlanAndCoupDecoeur = coupDeCoeurManager.getAddDialog(this, bootleId ,false,this);
				dialogBonPlanAndCoupDecoeur.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.favheart);
				// Storing the dialog on the button lets the click listener point
				// dialogBonPlanAndCoupDecoeur at it again on later clicks.
				findViewById(R.id.ilike).setTag(dialogBonPlanAndCoupDecoeur);
				break;
				
			case ADD_BONPLAN:
				BonPlanManager bonPlanManager = new BonPlanManager();
				dialogBonPlanAndCoupDecoeur = bonPlanManager.getAddDialog(this, bootleId ,false,this);
				dialogBonPlanAndCoupDecoeur.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.shopping_cart);
				findViewById(R.id.goodplan).setTag(dialogBonPlanAndCoupDecoeur);
				break;	
			default:
		}
		return dialogBonPlanAndCoupDecoeur;
	}

	@Override
	public void ShowProgress() {
		// These three methods only post codes to handler, so the dialog and view work runs on the
		// thread that owns handler.
		handler.sendEmptyMessage(SHOW_PROGRESS);
	}

	@Override
	public void HideProgress() {
		handler.sendEmptyMessage(HIDE_PROGRESS);
	}

	@Override
	public void SendMessage(int action) {
		// Callers pass HIDE_DIALOG or one of the UPDATE_NBBOOTLE codes, and handleMessage
		// processes them.
		handler.sendEmptyMessage(action);
	}
	/**
	 * Created during activity construction, so it is bound to the main thread's looper.
	 */
	final Handler handler = new Handler() {
	    public void handleMessage(Message msg) {
	        switch (msg.what) {
	        case HIDE_PROGRESS:
	            dialog.hide();
	            break;

	        // Barre de chargement
	        case SHOW_PROGRESS:
	            // The dialog can be cancelled. Cancelling it finishes the whole activity, not only
	            // the dialog.
	            dialog = ProgressDialog.show(ShowBootle.this, "", getString(R.string.enregistrement),
	                    true, true, new DialogInterface.OnCancelListener() {

	                        @Override
	                        public void onCancel(DialogInterface dialog) {
	                            finish();
	                        };
	                    });
	            break;

	        //on enleve la boite de dialogue
	        case HIDE_DIALOG:
	        	// Null until one of the add dialogs has been built.
	        	if(dialogBonPlanAndCoupDecoeur != null)
	        		dialogBonPlanAndCoupDecoeur.hide();
	            break;
	        case UPDATE_NBBOOTLE_BONPLAN:
				BonPlanManager bonPlananager = new BonPlanManager();
				Button bonPlanButton = (Button)findViewById(R.id.goodplan);
				// Unlike the AsyncTasks, this count query runs on the UI thread.
				int nbBonPlan = bonPlananager.getCount(ShowBootle.this, bootleId);
				// A count of 0 leaves the label as it is, so a previously shown "(n)" stays.
				if (nbBonPlan != 0){
					String buttonText = bonPlanButton.getText().toString();
					String otherString;
					// Everything from the first "(" onward, and the blank before it, is treated as
					// the old count and replaced. For example, "Bon plan" and "Bon plan (2)" with 3
					// both become "Bon plan (3)". The base label therefore must not contain "("
					// itself.
					int index = buttonText.indexOf("(");
					if (index == -1){
						otherString = buttonText + " (" + nbBonPlan + ")";
					}
					else{
						otherString = buttonText.substring(0, index).trim() + " (" + nbBonPlan + ")";
					}
					bonPlanButton.setText(otherString);
				}
	        	break;
	        case UPDATE_NBBOOTLE_COUPDECOEUR:
	        	CoupDeCoeurManager coupDeCoeurManager = new CoupDeCoeurManager();
				Button coupDeCoeurButton = (Button)findViewById(R.id.ilike);
				int nbCoupDeCoeur = coupDeCoeurManager.getCount(ShowBootle.this, bootleId);
				if (nbCoupDeCoeur != 0){
					String buttonText = coupDeCoeurButton.getText().toString();
					String otherString;
					// Same label rule as for bon plan. For example, "Coup de coeur" with 2 becomes
					// "Coup de coeur (2)".
					int index = buttonText.indexOf("(");
					if (index == -1){
						otherString = buttonText + " (" + nbCoupDeCoeur + ")";
					}
					else{
						otherString = buttonText.substring(0, index).trim() + " (" + nbCoupDeCoeur + ")";
					}
					coupDeCoeurButton.setText(otherString);
				}
	        	break;
	        } 
	    }
	};
	
	/**
	 * Counts the coups de coeur of bootleId off the UI thread and writes the count into the ilike
	 * button label. The "" argument passed to execute is ignored.
	 */
	private class UpdateCoupDeCoeurTask extends AsyncTask<String, Void, Integer> 
	{

		@Override
		protected Integer doInBackground(String... urls) {
			CoupDeCoeurManager coupsDeCoeurManager = new CoupDeCoeurManager();
			return coupsDeCoeurManager.getCount(ShowBootle.this, bootleId);
		}
		
		@Override
		protected void onPostExecute(Integer nbCoupDeCoeur) 
		{
			
			// Same label rule as the handler: zero leaves the label alone, and any text from "("
			// onward is replaced.
			if (nbCoupDeCoeur != 0)
			{
				Button coupDeCoeurButton = (Button)findViewById(R.id.ilike);
				String buttonText = coupDeCoeurButton.getText().toString();
				int index = buttonText.indexOf("(");
				if (index != -1)
					buttonText = buttonText.substring(0, index).trim();
				buttonText += " (" + nbCoupDeCoeur + ")";
				coupDeCoeurButton.setText(buttonText);
			}
		}
		
	}
	
	/**
	 * Counts the bons plans of bootleId off the UI thread and writes the count into the goodplan
	 * button label. The "" argument passed to execute is ignored.
	 */
	private class UpdateBonPlanTask extends AsyncTask<String, Void, Integer> 
	{

		@Override
		protected Integer doInBackground(String... urls) {
			BonPlanManager bonPlananager = new BonPlanManager();
			return bonPlananager.getCount(ShowBootle.this, bootleId);
		}
		
		@Override
		protected void onPostExecute(Integer nbBonPlan) 
		{
			// For example, "Bon plan (1)" with a count of 4 becomes "Bon plan (4)".
			if (nbBonPlan != 0)
			{
				Button bonPlanButton = (Button)findViewById(R.id.goodplan);
				String buttonText = bonPlanButton.getText().toString();
				int index = buttonText.indexOf("(");
				if (index != -1)
					buttonText = buttonText.substring(0, index).trim();
				buttonText += " (" + nbBonPlan + ")";
				bonPlanButton.setText(buttonText);
			}
		}
		
	}
}
