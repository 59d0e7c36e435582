/*
 * Builds a settings menu as a list of rows, each a map holding a title, a description and a
 * numeric identifier, and dispatches each click through a switch on that identifier read back from
 * the row. The delete rows open other screens for a result. The export rows check external
 * storage, write a file through VinDatabase and offer it through a send chooser. Both import rows
 * open the same file picker, and onActivityResult decides by the chosen file's extension whether a
 * database copy or a CSV import runs. The two storage flags are shared state:
 * updateExternalStorageState sets them and the export cases read them right after.
 */
package com.solritro.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.app.backup.RestoreObserver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class EditPreference extends Activity {
	private ListView maListViewPerso;   
	/**
	 * Each constant is both the identifier stored in a list row and, for the screens started for a
	 * result, the request code; onActivityResult below reacts only to the file picker's request
	 * code.
	 */
	public static final int SUPP_PAYS=1;
	public static final int SUPP_COLOR=2;
	public static final int SUPP_REGION=3;
	public static final int SUPP_APPELATION=4;
	public static final int CODE_BARRE_GEN=5;
	public static final int EXPORT_CSV=6;
	public static final int IMPORT_CSV=7;
	public static final int EXPORT_GOOGLE=8;
	public static final int IMPORT_GOOGLE=9;
	public static final int EXPORT_SQLITE=10;
	public static final int IMPORT_SQLITE=11;
	public static final int NOTIFICATION=12;
	
	/**
	 * Only meaningful right after updateExternalStorageState has run; the export cases call it
	 * before every read, so a card removed since the last check is seen.
	 */
	boolean mExternalStorageAvailable = false;
    boolean mExternalStorageWriteable = false;
    
    @Override  
    public void onCreate(Bundle savedInstanceState) {
    	// Android requires window features to be requested before setContentView, otherwise the
    	// request throws.
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
       
        //Affectation du ListView
        maListViewPerso = (ListView) findViewById(R.id.mainListView);
       
        //Création de la ArrayList qui nous permettra de remplir la listView
        ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String,String>>(); 
       
        //*********** Création d'un Element ***********    
        
        //On crée un HashMap qui contiendra les informations
        HashMap<String, String> map = new HashMap<String, String>();
        //On remplit le HashMap
        map.put("titre",getString(R.string.pays));
        map.put("description", getString(R.string.supppays));
        // Stored as text because SimpleAdapter rows are String maps; the click handler parses it
        // back. A row's position is not its identifier: NOTIFICATION is 12 but sits fifth, at
        // position 4.
        map.put("identifiant",String.valueOf(SUPP_PAYS));
        //On ajoute l'item créé à la liste d'items        
        listItem.add(map); 
        
        //************ Création d'un 2eme Item **************//
        map = new HashMap<String, String>();
        map.put("titre", getString(R.string.couleur));
        //On peut ne remplir qu'une partie du HashMap
        map.put("description", getString(R.string.suppcolor));
        map.put("identifiant",String.valueOf(SUPP_COLOR));       
        listItem.add(map);  
        //************ Création d'un 3eme Item **************//        
        map = new HashMap<String, String>();
        map.put("titre", getString(R.string.region));
        //On peut ne remplir qu'une partie du HashMap
        map.put("description", getString(R.string.suppregion));
        map.put("identifiant",String.valueOf(SUPP_REGION));        
        listItem.add(map);       
        
        //************ Création d'un 4eme Item **************//        
        map = new HashMap<String, String>();
        map.put("titre", getString(R.string.appellation));
        //On peut ne remplir qu'une partie du HashMap
        map.put("description", getString(R.string.suppappellation));
        map.put("identifiant",String.valueOf(SUPP_APPELATION));        
        listItem.add(map);  
        

        //************ Création d'un 5eme Item **************// 
        map = new HashMap<String, String>();
        map.put("titre", getString(R.string.notification));
        //On peut ne remplir qu'une partie du HashMap
        map.put("description", getString(R.string.notificationdesc));
        map.put("identifiant",String.valueOf(NOTIFICATION));        
        listItem.add(map); 
        
        
        //standard code barre 
        //************ Création d'un 6eme Item **************//        
        map = new HashMap<String, String>();
        map.put("titre", getString(R.string.CodeBarre));
        //On peut ne remplir qu'une partie du HashMap
        map.put("description", getString(R.string.EmailCodeBarre));
        map.put("identifiant",String.valueOf(CODE_BARRE_GEN));        
        listItem.add(map);   
        
        //Export CSV
        //************ Création d'un 7eme Item **************//        
        map = new HashMap<String, String>();
        map.put("titre", getString(R.string.Export));
        //On peut ne remplir qu'une partie du HashMap
        map.put("description", getString(R.string.ExportDescription));
        map.put("identifiant",String.valueOf(EXPORT_CSV));        
        listItem.add(map); 
       
        
      //Import CSV
      //************ Création d'un 8eme Item **************//        
        map = new HashMap<String, String>();
        map.put("titre", getString(R.string.Import));
        //On peut ne remplir qu'une partie du HashMap
        map.put("description", getString(R.string.ImportDescription));
        map.put("identifiant",String.valueOf(IMPORT_CSV));        
        listItem.add(map);        	     
        
      //Export sqlite
        //************ Création d'un 9eme Item **************//        
         map = new HashMap<String, String>();
         map.put("titre", getString(R.string.ExportDB));
         //On peut ne remplir qu'une partie du HashMap
         map.put("description", getString(R.string.ExportDBDescription));
         map.put("identifiant",String.valueOf(EXPORT_SQLITE));        
         listItem.add(map);       
        
         //import sqlite
         //************ Création d'un 10eme Item **************//        
         map = new HashMap<String, String>();
         map.put("titre", getString(R.string.ImportDB));
         //On peut ne remplir qu'une partie du HashMap
         map.put("description", getString(R.string.ImportDBDescription));
         map.put("identifiant",String.valueOf(IMPORT_SQLITE));        
         listItem.add(map);           
        
        
        //Création d'un SimpleAdapter qui se chargera de mettre les items présents dans notre list (listItem) dans la vue itemicontextview
        SimpleAdapter mSchedule = new SimpleAdapter (this.getBaseContext(), listItem, R.layout.itemicontextview,  
               new String[] {"img", "titre", "description"}, new int[] {R.id.img, R.id.titre, R.id.description});
       
        //On attribue à notre listView l'adapter que l'on vient de créer
        maListViewPerso.setAdapter(mSchedule);
       
        //Enfin on met un écouteur d'évènement sur notre listView
        maListViewPerso.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	// getItemAtPosition returns Object, so the cast to the String map that onCreate put
        	// into the adapter is unchecked.
        	@SuppressWarnings("unchecked")
        	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
        		
        		 HashMap<String, String> map = (HashMap<String, String>) maListViewPerso.getItemAtPosition(position);
 		    	// A row without an "identifier" value would make parseInt throw; every row built
 		    	// above sets one.
 		    	int what=Integer.parseInt(map.get("identifiant"));
 		    	Bundle objetbunble = new Bundle();
        		
        		 // The application context is used for intents and toasts; the dialogs below use
        		 // EditPreference.this, because an AlertDialog needs an activity window.
        		 Context mContext = getApplicationContext();
        		
	           	switch(what)
           	 	{
	           	 	
	    			// Countries and colors share one deletion screen; the WHAT extra tells it
	    			// which list to edit, and the same value is the request code.
	    			case SUPP_PAYS:
	    			case SUPP_COLOR:
	    				Intent intent=new Intent(mContext, SuppItemFromPref.class);
	    				objetbunble.putInt("WHAT", what);
	    		 		intent.putExtras(objetbunble);			 		
	    				startActivityForResult(intent,what);
	    				
	    				break;
	    			// Regions and appellations first go through ChooseCountry, carrying the same
	    			// WHAT extra.
	    			case SUPP_REGION:
	    			case SUPP_APPELATION:
	    				Intent intent2=new Intent(mContext, ChooseCountry.class);
	    				objetbunble.putInt("WHAT", what);
	    		 		intent2.putExtras(objetbunble);			 		
	    				startActivityForResult(intent2,what);
	    	
	    				break;
	    				
	    			case CODE_BARRE_GEN:
	    				//share a random bottle id as text
	    				Random rand = new Random();
	    				// nextInt covers the whole int range, so the shared text can hold a
	    				// negative number such as "-12345".
	    				new IntentIntegrator(EditPreference.this).shareText("Wine bootle id : "+rand.nextInt());
	    				
	    				break;
	    				
	    			// A break inside these try and catch blocks leaves the whole switch, so any
	    			// failed step ends the export without trying the next one.
	    			case EXPORT_CSV:
	    				
	    				try {
							updateExternalStorageState();
							if(!mExternalStorageWriteable)
							{
								Toast toast = Toast.makeText(mContext, R.string.NoSDCard, Toast.LENGTH_SHORT);
								toast.show();
								break;
							}
	    				} catch (Exception e1) {
							
							Toast toast = Toast.makeText(mContext, "Erreur de v\u00e9rification de pr\u00e9sence de SDCard : " + e1.toString(), Toast.LENGTH_LONG);
							toast.show();
	    					break;
	    				}
	    				
	    				// Declared outside the try so that finally can close it; a break in the
	    				// catch still runs finally before the switch is left.
	    				VinDatabase db=null;
	    				try
	    				{
	    					db = new VinDatabase(getApplicationContext());
	    					db.exportToCSVFile("VinDatabase.csv");

	    				}
	                 		catch (Exception e) {
	                 			Toast toast = Toast.makeText(mContext, "Erreur d'export de la base de donn\u00e9es : " + e.toString(), Toast.LENGTH_LONG);
	    						toast.show();
	    						break;
	    					}
	                 		finally
	                 		{
	                 			// db stays null when the VinDatabase constructor itself threw, so
	                 			// there is nothing to close.
	                 			if (db !=null)
	                 				db.close();
	                 		}
	    				
	    				
	    				try
	    				{
	    					// The file is looked up at the root of external storage under the same
	    					// name that was passed to exportToCSVFile.
	    					File root = Environment.getExternalStorageDirectory();
	    					File file = new File(root, "VinDatabase.csv");
	    				      
	    				      // Share intent
	    				      Intent i = new Intent(Intent.ACTION_SEND);
	    				      i.setType("text/plain");
	    				      i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
	    				      i.putExtra(Intent.EXTRA_SUBJECT, "CSV Database");
	    				      // The chooser makes the user pick the receiving app every time, even
	    				      // when a default exists.
	    				      startActivity(Intent.createChooser(i, "Titre:"));
	    				}
	    				catch (Exception e) {
	                 			Toast toast = Toast.makeText(mContext,"Erreur envoi de mail : " + e.toString(), Toast.LENGTH_LONG);
	    						toast.show();
	    						break;		
	    				}
	    				break;
	    				
	    				
	    			case IMPORT_CSV:
	    				// Only opens the picker; the import itself runs in onActivityResult, where
	    				// a name ending in ".db" or ".DB" starts a database import and any other
	    				// name a CSV import.
	    				OIFileManagerIntentIntegrator.openFile(EditPreference.this);
	    				break;
	    			case EXPORT_GOOGLE:
	    					// dataChanged only tells the system that data changed; the backup
	    					// itself is run later by the system.
	    					BackupManager backup = new BackupManager(mContext);
	    					backup.dataChanged();
	    				break;
	    				
	    			case IMPORT_GOOGLE:
	    				final BackupManager backupmanager = new BackupManager(mContext);
	    				// The dialog is created in restoreStarting and dismissed in
	    				// restoreFinished, whatever error code is reported. A restore that fails
	    				// may report its finish without a start, and then there is none.
	    				backupmanager.requestRestore(new RestoreObserver() {
	    					 // Belongs to this observer instance and is shared between its two
	    					 // callbacks.
	    					 ProgressDialog dialog=null;
	    					public void restoreStarting(int numPackages)
	    				    {
    				         	dialog = ProgressDialog.show(EditPreference.this, "", "Restore. Please wait...", true);
	    				         
    				         	dialog.show();
	    				    }
	    				    public void restoreFinished(int error)
	    				    {
	    				         if (dialog != null)
	    				        	 dialog.dismiss();
	    				    }
	    				});
	    			
	    				break;
	    				
	    			// Same three steps as the CSV export, but exportTo is static, so no database
	    			// instance is opened or closed here.
	    			case EXPORT_SQLITE:
	    				try {
	    					updateExternalStorageState();
	    					if(!mExternalStorageWriteable)
	    					{
	    						Toast toast = Toast.makeText(mContext, R.string.NoSDCard, Toast.LENGTH_SHORT);
	    						toast.show();
	    						break;
	    					}
	    				} catch (Exception e1) {
	    					
	    					Toast toast = Toast.makeText(mContext, "Erreur de v\u00e9rification de pr\u00e9sence de SDCard : " + e1.toString(), Toast.LENGTH_LONG);
	    					toast.show();
	    					break;
	    				}
	    				
	    				try
	    				{
	    					// The share step below expects this file at the root of external
	    					// storage under the same name.
	    					VinDatabase.exportTo("VinDatabase.db");
	    				}
	                 		catch (Exception e) {
	                 			Toast toast = Toast.makeText(mContext, "Erreur d'export de la base de donn\u00e9es : " + e.toString(), Toast.LENGTH_LONG);
	    						toast.show();
	    						break;
	    					}
	                 		
	    				
	    				
	    				try
	    				{
	    					File root = Environment.getExternalStorageDirectory();
	    					File file = new File(root, "VinDatabase.db");
	    				      
	    				      // Share intent
	    				      Intent i = new Intent(Intent.ACTION_SEND);
	    				      i.setType("text/plain");
	    				      i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
	    				      i.putExtra(Intent.EXTRA_SUBJECT, "DB Database");
	    				      startActivity(Intent.createChooser(i, "Titre:"));
	    				}
	    				catch (Exception e) {
	                 			Toast toast = Toast.makeText(mContext,"Erreur envoi de mail : " + e.toString(), Toast.LENGTH_LONG);
	    						toast.show();
	    						break;		
	    				}    				
	    				
	    				break;
	    				
	    			// Shows a confirmation first; the OK button only opens the same picker as the
	    			// CSV import, and the file's extension decides what is imported.
	    			case IMPORT_SQLITE:
	    				AlertDialog.Builder builder = new AlertDialog.Builder(EditPreference.this);
	    				// With setCancelable(false) the dialog closes only through its two
	    				// buttons.
	    				builder.setMessage(getString(R.string.destruction))
	    					       .setCancelable(false)
	    					       .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	    					           public void onClick(DialogInterface dialog, int id) {
	    					        	   //sqlite
	    					        	   
	    					        	   OIFileManagerIntentIntegrator.openFile(EditPreference.this);
	    					        	   
	    					        	   
	    					           }
	    					       })
	    					       .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
	    					           public void onClick(DialogInterface dialog, int id) {
	    					                dialog.cancel();
	    					           }
	    					       });
	    					AlertDialog alert = builder.create();
	    					alert.show();
	    				
	    				break;
	    			// Yes and No both write the "Notification" flag to the "MyCellarService"
	    			// preferences, then start or stop the alarm to match it.
	    			case NOTIFICATION:
	    				AlertDialog.Builder builder2 = new AlertDialog.Builder(EditPreference.this);
	    				builder2.setMessage(getString(R.string.notificationdesc))
	    					       .setCancelable(false)
	    					       .setPositiveButton(R.string.oui, new DialogInterface.OnClickListener() {
	    					           public void onClick(DialogInterface dialog, int id) {
	    					        	   //notification
	       								SharedPreferences preferences = getSharedPreferences("MyCellarService", MODE_PRIVATE);
	    								SharedPreferences.Editor editor = preferences.edit();
	    								editor.putBoolean("Notification", true);
	    								// commit writes synchronously, so the stored flag is
	    								// already saved when startAlarme is called.
	    								editor.commit();
	    								MyCellarService.startAlarme(EditPreference.this);
	    								Toast toast = Toast.makeText(EditPreference.this, getString(R.string.notificationactivee), Toast.LENGTH_SHORT);
	    								toast.show();

	    					        	   
	    					        	   
	    					           }
	    					       })
	    					       .setNegativeButton(R.string.non, new DialogInterface.OnClickListener() {
	    					           	public void onClick(DialogInterface dialog, int id) {
		    					        	   //Notification
	           								SharedPreferences preferences = getSharedPreferences("MyCellarService", MODE_PRIVATE);
	    									SharedPreferences.Editor editor = preferences.edit();
	    									editor.putBoolean("Notification", false);
	    									// Mirrors the Yes branch: false is saved before
	    									// stopAlarme runs.
	    									editor.commit();
	    									MyCellarService.stopAlarme(EditPreference.this);
	    									Toast toast = Toast.makeText(EditPreference.this, getString(R.string.notificationdesactivee), Toast.LENGTH_SHORT);
	    									toast.show();

	    					        	   
	    					           }
	    					       });
	    					AlertDialog alert2 = builder2.create();
	    					alert2.show();
	    				
	    				break;    				
	    				
	    				
	    				
	    			default:
	    				break;
	           	 		
	           	 	}

        	}
        });
    }
    
    /**
     * Maps the storage state to the two flags: mounted gives both true, mounted read-only gives
     * available but not writable, any other state gives both false. The export cases test only the
     * writable flag.
     */
    void updateExternalStorageState() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }
    }
    
    @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
	 {
		   // Results from the deletion screens arrive here too and are ignored unless their
		   // request code equals the picker's.
		   if (requestCode == OIFileManagerIntentIntegrator.INTENT_RESULT)
			{
		    // The intent is null when the picker returns no data, for example when the user backs
		    // out, and then nothing is imported.
		    if (intent != null) 
		    {
		     //on ouvre le fichier :

				Uri path = intent.getData();
		    	
		    	// The test is case-sensitive for just these two spellings: "cave.db" and "cave.DB"
		    	// are copied in as databases, while "cave.Db" falls through to the CSV import.
		    	if(path.toString().endsWith(".db") || path.toString().endsWith(".DB"))
		    	{
					try
					{
						// The Uri is rebuilt as a java.net.URI. A string that URI rejects throws
						// URISyntaxException, which the catch below reports like a failed copy
						// that importFrom throws.
						VinDatabase.importFrom(getApplicationContext(), new URI(path.toString()) );
					}
					catch(Exception e)
					{
						Toast toast = Toast.makeText(this, "Erreur d'import de la base de donn\u00e9es : " + e.toString(), Toast.LENGTH_LONG);
						toast.show();
					}
		    	}
		    	else
		    	{
		    	
			    	 // Declared outside the try so that finally can close it whether the
			    	 // constructor, the URI parsing or the import failed.
			    	 VinDatabase db=null;
			    	try
			    	{
						 db = new VinDatabase(this);
						db.importFromCSVFile(new URI(path.toString()));
			
				
			    	}
					catch (Exception e) {
						Toast toast = Toast.makeText(this, "Erreur d'import du fichier : " + e.toString(), Toast.LENGTH_LONG);
						toast.show();
					}
                 		finally
                 		{
                 			if (db !=null)
                 				db.close();
                 		}
		    	}
		    	
			  }
		   }
	 }

}
