/*
 * Shows an optional promotional splash image and then a main menu whose rows open other screens or
 * a barcode or keyword search. onCreate chooses the path: the splash appears only when
 * PublicityManager returns a publicity with a bitmap and this is a fresh start, not a restore
 * after onSaveInstanceState stored "FIRST" as false. While the splash shows, WaitTask sleeps 4
 * seconds in the background and then builds the menu through onCreateCellar, unless waitStop was
 * set in the meantime. Each menu row stores its request code under "identifiant", which the click
 * switch reads back. NewBonPlanCoupDeCoeurUpdateTask counts new items off the main thread and
 * appends the counts to the titles of rows 2 and 3. onActivityResult turns scan and keyword-list
 * results into a ShowBootle screen and reruns that count.
 */
package com.solritro.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements AdListener so the ad callbacks below can build the menu, and Handler.Callback so
 * messages posted to the handler field reach handleMessage.
 */
public class MyCellar extends Activity implements AdListener, Handler.Callback {
	private GoogleAnalyticsTracker tracker; 
	private static final int SUP_BOOTLE_ACTIVITY_SCAN = 0;
	private static final int SUP_BOOTLE_ACTIVITY_WORD = 1;	
	/**
	 * Each of these values is both the "identifiant" string stored in a menu row and the request
	 * code given to startActivityForResult, so onActivityResult can recognise a LIST_BY_KEYWORDS
	 * (2) return.
	 */
	private static final int ADD_BOOTLE_ACTIVITY = 1;
	private static final int LIST_BY_KEYWORDS = 2;
	private static final int SUP_BOOTLE_ACTIVITY = 2;
	private static final int CON_BOOTLE_ACTIVITY = 3;
	private static final int GEN_BARCODE_ACTIVITY = 4;
	private static final int HISTORY_ACTIVITY = 5;
	private static final int STAT_ACTIVITY = 6;
	private static final int HELP_ACTIVITY = 7;
	private static final int COUPDECOEUR_ACTIVITY = 8;
	private static final int BONPLAN_ACTIVITY = 9;
	private static final int CLICK_ON_WEBVIEW = 1;	
	private static final int CLICK_ON_URL = 2;	
	
	/**
	 * Splash duration in milliseconds: WaitTask sleeps 4000 ms, that is 4 seconds, before deciding
	 * whether to show the menu.
	 */
	private static long waitingTime = 4000;
	/**
	 * Static, so it outlives an activity instance; onCreate resets it to false. handleMessage sets
	 * it on WAIT_STOP, and when it is true WaitTask leaves the splash up and only the BACK key in
	 * onKeyDown opens the menu.
	 */
	private static Boolean waitStop = false;
	/**
	 * Created during field initialisation with this activity as its callback, so its messages are
	 * handled by handleMessage on the thread that built the activity.
	 */
	private final Handler handler = new Handler(this);
	/**
	 * Becomes true as soon as onCreateCellar runs; onKeyDown reads false as meaning the splash is
	 * still on screen.
	 */
	private Boolean principaleWindowsIsShow = false;
	private static final int WAIT_STOP = 1;
	private Bundle savedInstanceState = null;
	private ImageView image;
	private Boolean onRequest = false;
	/**
	 * The splash's promotion; the click listener reads its onClickUrl and may rewrite it.
	 */
	private PublicityManager.Publicity publicity =  null;	
	private String keyWords ="";
	/**
	 * Holds the keyword dialog so that its positive button can find the EditText inside it; it is
	 * assigned before show(), so it is set by the time a button can be pressed.
	 */
	private Dialog currentDialog;
	/**
	 * One map per menu row with the keys titre, description, img and identifiant; the count task
	 * edits the maps at positions 2 and 3 in place.
	 */
	ArrayList<HashMap<String,String>> listItem;
	private ListView maListViewPerso;
	/**
	 * Adapter over listItem; it must be told via notifyDataSetChanged whenever a map in listItem
	 * changes.
	 */
	private SimpleAdapter mSchedule;
    PendingIntent pendingIntent = null;
    private InterstitialAd mInterstitialAd;
	
	/**
	 * Called when the activity is first created. 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
			// True on a fresh launch, so the splash is shown; a recreated instance reads false
			// from "FIRST", so a rotation does not replay the splash.
			boolean firsttime = true;
		
			// Both flags are reset here because waitStop is static and may still hold the value
			// left by an earlier instance.
			principaleWindowsIsShow = false;
			waitStop = false;
			super.onCreate(savedInstanceState);
			if(savedInstanceState != null) {
				firsttime = savedInstanceState.getBoolean("FIRST", true);
			}
            // Must come before setContentView, which both branches below reach later, either
            // through the splash or through onCreateCellar.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
									
	        tracker = GoogleAnalyticsTracker.getInstance();
	        tracker.start("UA-00000000-0",this);
	        this.savedInstanceState = savedInstanceState;
			
			// A null publicity skips the splash and the menu is built at once.
			publicity = PublicityManager.getNewPublicity(this);
			if(publicity!=null && firsttime) {
				try {
					// A publicity without an image is dropped: the manager's last date is reset
					// and the menu is shown; the catch below takes the same fallback for any
					// exception while building the splash.
					if(publicity.bitmap != null) {
				        setContentView(R.layout.splash);
				        image = (ImageView)findViewById(R.id.pub);
				        image.setImageBitmap(publicity.bitmap);
				        image.setOnClickListener( new View.OnClickListener() {
					        public void onClick(View v) {
					        	if(!publicity.onClickUrl.startsWith("http://",0) && !publicity.onClickUrl.startsWith("https://",0)) {
					        		publicity.onClickUrl = "http://"+publicity.onClickUrl;
					        	}						        	
					        	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(publicity.onClickUrl));
					        	startActivity(intent);
					        }
				      });
				        // Sleeps off the main thread; after 4 seconds onPostExecute builds the
				        // menu unless waitStop was set.
				        WaitTask wait = new WaitTask();
				        wait.execute("");
					} else {
						PublicityManager.resetLastDate(this);
						onCreateCellar();				
					}
				} catch(Exception e) {
					PublicityManager.resetLastDate(this);
					onCreateCellar();
				}
				
			} else {
				onCreateCellar();				
			}		
    }
		
    /**
     * Builds the main menu. It is reached from onCreate, from the end of WaitTask, from the BACK
     * key and from four of the ad callbacks. Each call resets the content view, rebuilds listItem,
     * starts another count task and, when notifications are enabled, schedules the daily alarm
     * again.
     */
    public void onCreateCellar() {

    	// Set first, so that from here on onKeyDown no longer treats BACK as a request to leave
    	// the splash.
    	principaleWindowsIsShow = true;

        
        // The "Notification" key defaults to true, so the alarm is scheduled unless the user
        // switched it off. startAlarme reuses one PendingIntent, so calling it on every menu build
        // replaces the alarm instead of adding a second one.
        SharedPreferences pref = getSharedPreferences("MyCellarService", Activity.MODE_PRIVATE);
        Boolean notification = pref.getBoolean("Notification", true);
        if(notification==true) {
        	MyCellarService.startAlarme(this);
        }

        setContentView(R.layout.main);
        
    	Utils.updatePub(this);
        
        maListViewPerso = (ListView) findViewById(R.id.mainListView);
        //récupération de la listview créée dans le fichier main.xml
        
        listItem = new ArrayList<HashMap<String, String>>();
        //création d'une hashmap pour insérer les informations du premier item de notre listview
        
        HashMap<String, String> map = new HashMap<String, String>();
        //on insère un élément titre que l'on pourra récupérer dans le textview titre créé dans le fichier itemicontextview.xml
        map.put("titre", getString(R.string.approvisionnerLabel));
        //on insère un élément description que l'on pourra récupérer dans le textview description créé dans le fichier itemicontextview.xml
        map.put("description", getString(R.string.approvisionnerDescriptionLabel));
        //on insère un élément img que l'on pourra récupérer dans l'imageview créé dans le fichier itemicontextview.xml
        map.put("img", String.valueOf(R.drawable.cave));
        // Stored as a string because SimpleAdapter data is a map of strings; the click handler
        // turns it back into an int with Integer.parseInt.
        map.put("identifiant", String.valueOf(ADD_BOOTLE_ACTIVITY));
        //enfin on ajoute cette hashmap dans la arraylist
        listItem.add(map);
        
        
        //Ajout recherche code barre par mot clés        
        map = new HashMap<String, String>();
        map.put("titre", getString(R.string.RechercheCodeBarre));
        map.put("description", getString(R.string.RechercheCodeBarreDesc));
        map.put("img", String.valueOf(R.drawable.codebarre));
        map.put("identifiant", String.valueOf(LIST_BY_KEYWORDS));
        listItem.add(map);
        
        //Ajout coup de coeur
        map = new HashMap<String, String>();
        // This row must stay at index 2 and the bon plan row at index 3, because the count task
        // writes its titles through listItem.get(2) and listItem.get(3).
        map.put("titre", getString(R.string.coupdecoeur));
        map.put("description", getString(R.string.coupdecoeur_desc));
        map.put("img", String.valueOf(R.drawable.favheart));
        map.put("identifiant", String.valueOf(COUPDECOEUR_ACTIVITY));
        listItem.add(map);

        //Ajout bon plan
        map = new HashMap<String, String>();
        map.put("titre", getString(R.string.goodplan));
        map.put("description", getString(R.string.goodplan_desc));
        map.put("img", String.valueOf(R.drawable.shopping_cart));
        map.put("identifiant", String.valueOf(BONPLAN_ACTIVITY));
        listItem.add(map);
        
        //Ajout consulter
        map = new HashMap<String, String>();
        map.put("titre", getString(R.string.ConsulterLabel));
        map.put("description", getString(R.string.ConsulterDescriptionLabel));
        map.put("img", String.valueOf(R.drawable.consulter));
        map.put("identifiant", String.valueOf(CON_BOOTLE_ACTIVITY));
        listItem.add(map);
        
        //Ajout statistique
        map = new HashMap<String, String>();
        map.put("titre", getString(R.string.Statistics));
        map.put("description", getString(R.string.StatisticsDesciption));
        map.put("img", String.valueOf(R.drawable.kchart));
        map.put("identifiant", String.valueOf(STAT_ACTIVITY));
        listItem.add(map);
        
        //Ajout Aide
        map = new HashMap<String, String>();
        map.put("titre", getString(R.string.aide));
        map.put("description", getString(R.string.aideDescription));
        map.put("img", String.valueOf(R.drawable.light));
        map.put("identifiant", String.valueOf(HELP_ACTIVITY));
        listItem.add(map);
        

        // Binds img, titre and description, in that order, to the three view ids; img holds a
        // drawable id as text, which SimpleAdapter applies as an image resource. identifiant is
        // not bound and is used only on click.
        mSchedule = new SimpleAdapter (this.getBaseContext(), listItem, R.layout.itemicontextview,
               new String[] {"img", "titre", "description"}, new int[] {R.id.img, R.id.titre, R.id.description});

        
        maListViewPerso.setAdapter(mSchedule);
        
        // Started after the adapter is attached, because its onPostExecute writes to listItem and
        // calls notifyDataSetChanged on mSchedule.
        NewBonPlanCoupDeCoeurUpdateTask checkNewBonPlanCoupDeCoeur = new NewBonPlanCoupDeCoeurUpdateTask();
        checkNewBonPlanCoupDeCoeur.execute("");
        
        
        
        //gestion évènement quand on clique sur un item
        maListViewPerso.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	
        	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
	        	// Returns the listItem map for the clicked row, which holds the identifiant that
	        	// drives the switch.
	        	HashMap<String, String > map =(HashMap<String, String>) maListViewPerso.getItemAtPosition(position);
	        	int idActivity = Integer.parseInt(map.get("identifiant"));
	        	Intent intent ;
	        	switch(idActivity) {
	        		case ADD_BOOTLE_ACTIVITY :
	        		
	        			intent = new Intent(MyCellar.this, AddBootle.class);
	        			// Page views are only queued here; tracker.dispatch after the switch sends
	        			// them.
	        			tracker.trackPageView("/AddBottle");
	        			startActivityForResult(intent,ADD_BOOTLE_ACTIVITY);
	        			break;
	        		case CON_BOOTLE_ACTIVITY :
	        			
	        			intent = new Intent(MyCellar.this, ChooseCountry.class);
	        			tracker.trackPageView("/ConsultBottle");
	        			startActivityForResult(intent,CON_BOOTLE_ACTIVITY);
	        			
	        			break;
	        		case GEN_BARCODE_ACTIVITY :
	        			intent = new Intent(MyCellar.this, EditPreference.class);
	        			tracker.trackPageView("/Preference");	        			
	        			startActivityForResult(intent,GEN_BARCODE_ACTIVITY);
	        			break;
	        		case HISTORY_ACTIVITY :
	        			intent= new Intent(MyCellar.this, ListBootle.class);
	        			tracker.trackPageView("/historique");
	        			startActivityForResult(intent,HISTORY_ACTIVITY);
	        			break;
	        		case STAT_ACTIVITY :
	        			intent = new Intent(MyCellar.this, Statistics.class);
	        			tracker.trackPageView("/statistique");
	        			startActivityForResult(intent,HISTORY_ACTIVITY);
	        			break;
	        		case HELP_ACTIVITY :
	        			intent = new Intent(MyCellar.this, Help.class);
	        			tracker.trackPageView("/aide");
	        			startActivityForResult(intent,HELP_ACTIVITY);
	        			break;
	        		case LIST_BY_KEYWORDS :
		        		// Index 0 is the barcode scan and index 1 the keyword search; the switch
		        		// in the listener below matches these positions.
		        		final CharSequence[] items = {getString(R.string.scancodebarre), getString(R.string.key)};

		        		AlertDialog.Builder builder = new AlertDialog.Builder(MyCellar.this)
		        		.setTitle(getString(R.string.rechercheby))
		        		.setIcon(android.R.drawable.ic_menu_search)
		        		.setItems(items, new DialogInterface.OnClickListener() {
		        			public void onClick(DialogInterface dialog, int item) {
		        				switch (item) {
		        				case 0:
		    	        			tracker.trackPageView("/ScanBottle");
		        					// Launches a scanner; its answer comes back through
		        					// onActivityResult, where IntentIntegrator.parseActivityResult
		        					// picks it out.
		        					new IntentIntegrator(MyCellar.this).initiateScan();
		        					break;
		        				case 1:
 	        						final LayoutInflater inflater = getLayoutInflater();
		        					// Inflated with no parent, because the view only becomes the
		        					// dialog's content through setView.
		        					final View contentView = inflater.inflate(R.layout.search, null);				        					
		        					
						        	AlertDialog.Builder builder = new AlertDialog.Builder(MyCellar.this)				        		 
				        		 	.setTitle(R.string.recherche)
				        		 	.setCancelable(true)
									.setView(contentView)
									.setIcon(android.R.drawable.ic_menu_search)
					        		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Reads through currentDialog, which holds this dialog
                                            // once create() has been called.
                                            EditText editText = (EditText)currentDialog.findViewById(R.id.motcle);
                                            // Kept in a field because onActivityResult reuses the
                                            // text when the list returns RESULT_SCAN.
                                            keyWords = editText.getText().toString();
                                            // Blank or whitespace-only input opens nothing, and
                                            // the dialog simply closes.
                                            if(!keyWords.trim().equalsIgnoreCase("")) {
                                				Intent intentShow = new Intent(MyCellar.this, ListBootle.class);
                                				Bundle bundle = new Bundle();
                                				bundle.putString("keywords", keyWords);
                                				intentShow.putExtras(bundle);
                                				// LIST_BY_KEYWORDS as the request code lets
                                				// onActivityResult tell that this list returned
                                				// RESULT_SCAN.
                                				startActivityForResult(intentShow, LIST_BY_KEYWORDS);
                                            }
                                   	     }
					        		})
						        	.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					        		   // The empty listener still gives the dialog a cancel
					        		   // button, which dismisses it.
					        		   public void onClick(DialogInterface dialog, int whichButton) {
					        		   }
					        		});
									currentDialog = builder.create();
									currentDialog.show();
									break;
		        				}
		        			}
		        	});
		        	AlertDialog alert = builder.create();
		        	alert.show();
	        		break;

	        		case COUPDECOEUR_ACTIVITY :	        			
	        			intent = new Intent(MyCellar.this, ShowCoupDeCoeur.class);
	        			tracker.trackPageView("/coupdecoeur");
	        			startActivityForResult(intent,COUPDECOEUR_ACTIVITY);
	        			break;
	        			
	        		case BONPLAN_ACTIVITY :	        			
	        			intent = new Intent(MyCellar.this, ShowBonPlan.class);
	        			tracker.trackPageView("/bonplan");
	        			startActivityForResult(intent,BONPLAN_ACTIVITY);        			
	        			break;
			    }
	        	// Runs after every click, including the search choice, whose page view is only
	        	// queued later, inside the dialog listener.
	        	tracker.dispatch();
        	}

        });

    }

    /* Gestion du retour de scan ou de la recherche par mot clés d'un code barre */
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Returns a result only for the scanner's own request; other request codes give null and
        // fall through to the keyword check. A cancelled scan gives a result without contents.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        Intent intentShow = null;
        Bundle bundle = null;
        if (scanResult != null && scanResult.getContents() != null) {
        	intentShow = new Intent(MyCellar.this, ShowBootle.class);
			bundle = new Bundle();
			bundle.putString("codebar", scanResult.getContents());
			intentShow.putExtras(bundle);
			startActivity(intentShow);        		      
        } 
        
        // The keyword list returns RESULT_SCAN to open the matching bottle. The typed keywords, not a
        // scanned code, are passed as "codebar".
        if(requestCode==LIST_BY_KEYWORDS && resultCode==ListBootle.RESULT_SCAN) {
			intentShow = new Intent(MyCellar.this, ShowBootle.class);
			bundle = new Bundle();
			bundle.putString("codebar", keyWords);
			intentShow.putExtras(bundle);
			startActivity(intentShow);         	
        }
        // Runs after every return from a started activity, so the new-item counts are fetched
        // again.
        Utils.updatePub(this);
        
        NewBonPlanCoupDeCoeurUpdateTask checkNewBonPlanCoupDeCoeur = new NewBonPlanCoupDeCoeurUpdateTask();
        checkNewBonPlanCoupDeCoeur.execute("");
	}
	   
		@Override
		public void onSaveInstanceState(Bundle outState) {
		    super.onSaveInstanceState(outState);
		    // Marks the saved state so that the onCreate of a recreated instance skips the splash.
		    outState.putBoolean("FIRST", false);
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Stops the tracker that onCreate started.
			tracker.stop();
		}

		/**
		 * Every ad callback except onReceiveAd builds the menu.
		 */
		public void onDismissScreen(Ad ad) {onCreateCellar();}
		public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) { onCreateCellar();	}
		public void onLeaveApplication(Ad ad) { onCreateCellar(); }
		public void onPresentScreen(Ad ad) { onCreateCellar(); }

		@Override
		public void onReceiveAd(Ad ad) {
			// Shows only the ad held in mInterstitialAd; any other loaded ad is ignored.
			if (ad == mInterstitialAd) {       
				//showing the full add view here
				mInterstitialAd.show();
			}
		}

   
		
		   private class WaitTask extends AsyncTask<String, Void, Boolean> {
		        protected Boolean doInBackground(String... urls) {
		        	SystemClock.sleep(waitingTime);
		        	// waitStop is read only after the sleep, so a WAIT_STOP message handled at any
		        	// time during the 4 seconds keeps the splash.
		        	return waitStop;
		        }
		        protected void onPostExecute(Boolean result) {
		        	// The unboxed false means nobody stopped the wait, so the splash is replaced
		        	// by the menu.
		        	if(result==false) {
		            	onCreateCellar();		        		
		        	}  
		        	
		        }
		    }

	
	   @Override
	   public boolean onCreateOptionsMenu(Menu menu) {
	       MenuInflater inflater = getMenuInflater();
	       inflater.inflate(R.menu.principale, menu);
	       return true;
	   }
	
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	    	Intent intent;
	        switch (item.getItemId()) {
		        case R.id.sharemenu:
		            	Intent MessIntent = new Intent(Intent.ACTION_SEND);
		            	MessIntent.setType("text/plain");
		            	MessIntent.putExtra(Intent.EXTRA_TEXT, Utils.getBaseAdresse());
		            	startActivity(Intent.createChooser(MessIntent,getString(R.string.share)));			        	
			            return true;
			        case R.id.preferencemenu:
	        			intent = new Intent(MyCellar.this, EditPreference.class);
	        			tracker.trackPageView("/Preference");	        			
	        			startActivityForResult(intent,GEN_BARCODE_ACTIVITY);
		            return true;
		        case R.id.historiquemenu:
	        			intent= new Intent(MyCellar.this, ListBootle.class);
	        			tracker.trackPageView("/historique");
	        			startActivityForResult(intent,HISTORY_ACTIVITY);
	            return true;
		        case R.id.aidemenu:
	        			intent = new Intent(MyCellar.this, Help.class);
	        			tracker.trackPageView("/aide");
	        			startActivityForResult(intent,HELP_ACTIVITY);
		            return true;
		       default:
		            return true;
	       }
	    }
		
		/**
		 * Counts new bon plans and coups de coeur since their last recorded updates; the work is
		 * done in doInBackground, and the results are kept in the two fields for onPostExecute on
		 * the main thread.
		 */
		private class NewBonPlanCoupDeCoeurUpdateTask extends AsyncTask<String, Void, Boolean> {
			int nbBonPlan = 0;
			int nbCoupDeCoeur = 0;
	        protected Boolean doInBackground(String... urls) {
	        	boolean connecte = false;
	        	// When offline the task returns false, the counts stay 0 and no title is changed.
	        	if(RestClient.isOnline(getApplicationContext())) {
	        		connecte = true;
		        	Time lastUpdateBonPlan = new Time();
		        	Time lastUpdateCoupDeCoeur = new Time();    		        	

		        	SharedPreferences pref = getApplicationContext().getSharedPreferences("MyCellarService", Activity.MODE_PRIVATE);
		        	// Keys that were never stored read as empty strings, which are handed to
		        	// Utils.getTimeFromString in the same way as stored values.
		        	String lastUpdateBonPlanString =  pref.getString("LAST_UPDATE_BONPLAN", "");
		        	String lastUpdateCoupDeCoeurString =  pref.getString("LAST_UPDATE_COUPDECOEUR", "");	    			
		        	Utils.getTimeFromString(lastUpdateBonPlan,lastUpdateBonPlanString);		        	
		        	Utils.getTimeFromString(lastUpdateCoupDeCoeur,lastUpdateCoupDeCoeurString);
		        	
		        	BonPlanManager bonPlanManager = new BonPlanManager();
		        	nbBonPlan = bonPlanManager.getNbNewBonPlan(getApplicationContext(), lastUpdateBonPlan);    
		        	CoupDeCoeurManager coupDeCoeurManager = new CoupDeCoeurManager();
		        	nbCoupDeCoeur = coupDeCoeurManager.getNbNewCoupDeCoeur(getApplicationContext(), lastUpdateCoupDeCoeur);    
	        	}
	        	return connecte;
	        	
	        }
	        protected void onPostExecute(Boolean result) {
	        	// Each title is rebuilt from its resource string, so repeated runs replace the
	        	// count rather than stacking it; for example, 3 new coups de coeur give the
	        	// coupdecoeur text followed by " (3)". A count of 0 leaves the title as it was.
	        	if(result==true)
	        	{
	        		if(nbCoupDeCoeur>0)
	        		{
	        			listItem.get(2).put("titre", getString(R.string.coupdecoeur)+" ("+nbCoupDeCoeur+")");
	        			mSchedule.notifyDataSetChanged();	        			
	        		}
	        		if(nbBonPlan>0)
	        		{
	        			listItem.get(3).put("titre", getString(R.string.goodplan)+" ("+nbBonPlan+")");
	        			mSchedule.notifyDataSetChanged();	        			
	        		}
	        	}
	        }
	    }		

		
		public boolean handleMessage(Message msg) {
			boolean ret = true;
			// What 2 (LIST_BY_KEYWORDS) removes any pending WAIT_STOP message, and what 1
			// (WAIT_STOP) sets waitStop; any other code returns false, which leaves the message to
			// the Handler itself.
			if(msg.what==LIST_BY_KEYWORDS) {
	    		handler.removeMessages(WAIT_STOP);
			} else if(msg.what==WAIT_STOP) {
				waitStop = true;
			} else {
				ret = false;
			}
			return ret;
		}
		
	    /**
	     * OnKeyDown Event Handler. A BACK key pressed on the splash screen once the wait
	     * is stopped opens the main menu.
	     * 
	     */
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // On the splash after the wait was stopped, BACK opens the menu instead of closing the
	        // activity; every other key, and BACK on the menu, keep the default behaviour.
	        if (keyCode == KeyEvent.KEYCODE_BACK && waitStop==true && principaleWindowsIsShow == false) {
	        	onCreateCellar();
	        	return true;
	        } 
	        
            return super.onKeyDown(keyCode, event);
	    }
}
