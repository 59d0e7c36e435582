/*
 * Loads a list of entries from CoupDeCoeurManager in a background task while a cancellable
 * progress dialog is shown, then displays them through a SimpleAdapter. The entries are either
 * those of the bottle whose identifiant arrives in the intent extras or a general list, which the
 * search dialog can narrow by keywords. The fields are shared state: bootleId picks the loading
 * mode and the fallbacks for clicks and sharing, coupDeCoeurlist is rewritten by the task and by
 * the country filter and then redrawn, and ficheId carries the long-pressed entry to share().
 * Tapping a row opens its link, shares the bottle's address, or starts a web search of its title.
 */
package com.solritro.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.solritro.android.CoupDeCoeurManager.CoupDeCoeur;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ShowCoupDeCoeur extends Activity  {
	
	ListView maListViewPerso = null;
	/**
	 * Stays -1 unless the extras carry an identifiant, and it then selects per-bottle loading, the
	 * click's share branch and share()'s second choice.
	 */
	int bootleId = -1;
	/**
	 * Set from the long-pressed entry's ficheID, and -1 makes share() fall back to the bottle or
	 * general address.
	 */
	long ficheId = -1;
	/**
	 * Must be filled before drawList, which iterates it, and its order must match the adapter rows
	 * because the context menu indexes it by position.
	 */
	List<CoupDeCoeurManager.CoupDeCoeur> coupDeCoeurlist = null;
	/**
	 * Kept so the positive button can reach the motcle field inside the search dialog's inflated
	 * view.
	 */
	Dialog currentDialog = null;
	/**
	 * Created once here and shown again for each search, with its cancel listener still finishing
	 * the activity.
	 */
	ProgressDialog dialog = null;
	/**
	 * An empty string means an unfiltered load, and doInBackground clears it after use so the next
	 * reload is unfiltered again.
	 */
	String keyWords = "";
	   @Override  
	    public void onCreate(Bundle savedInstanceState) {  
	    	// Opening this screen cancels MyCellarService's notification and records the view through
	    	// CoupDeCoeurManager before the list is loaded.
	    	NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	        mNotificationManager.cancel(MyCellarService.notifId);
	        CoupDeCoeurManager.updateLastViewCoupDeCoeur(this);
	    	
	    	// Window features have to be requested before setContentView, so this comes first.
	    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.showbonplan);	  
	        Utils.updatePub(this);
	        maListViewPerso = (ListView) findViewById(R.id.bonPlanListView);
	    	// Cancelling while loading finishes the activity instead of leaving an empty list
	    	// behind the dialog.
	    	dialog = ProgressDialog.show(ShowCoupDeCoeur.this, "", 
                    getString(R.string.Chargement), true, true, new DialogInterface.OnCancelListener() {

					public void onCancel(DialogInterface arg0) {
						ShowCoupDeCoeur.this.finish();
						return;		
					}});    	
	    	
	        CoupDeCoeurAsyncTask initlistTask = new CoupDeCoeurAsyncTask();  
	        initlistTask.execute("");	  
	    }  
	    /**
	     * doInBackground fills the fields on a worker thread, and onPostExecute runs on the UI
	     * thread, so drawList only sees the list once it is set.
	     */
	    private class CoupDeCoeurAsyncTask extends AsyncTask<String, Void, Boolean> {
			@Override
			protected Boolean doInBackground(String... urls) {   
				// An identifiant other than -1 in the extras loads that bottle's list, and
				// keyWords is ignored; otherwise the general list is loaded.
				Bundle objetbunble  = getIntent().getExtras();
				CoupDeCoeurManager coupColeurManager = new CoupDeCoeurManager();
	    		if(objetbunble != null && objetbunble.getInt("identifiant", -1) != -1)
	    		{
	    			bootleId = objetbunble.getInt("identifiant");
	    			coupDeCoeurlist = coupColeurManager.getFromID(ShowCoupDeCoeur.this, bootleId);
	    		}
	    		else
	    		{
	    			if(keyWords.contentEquals(""))
	    				coupDeCoeurlist = coupColeurManager.getCoupDecoeur(ShowCoupDeCoeur.this);
	    			else
	    			{
	    				coupDeCoeurlist = coupColeurManager.getCoupDecoeur(ShowCoupDeCoeur.this, keyWords);
	    				// Reset once used, so a later reload returns the full list.
	    				keyWords = "";
	    			}
	    		}
			  return true;  
			}  
		  
			@Override  
			protected void onPostExecute(Boolean result) {
				drawList();
				// A search shows the same dialog again.
				dialog.dismiss();
			}  
		}		
	    
	private void drawList()
	{	    	
	      // Holds one map per entry, where the keys beyond the adapter's from array, LienInternet
	      // and pro, are read back later by getView and the click listener.
	      ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	      for (CoupDeCoeur coupDeCoeur : coupDeCoeurlist) {
		      HashMap<String, Object> map = new HashMap<String, Object>();
		    
		      map.put("titre", Html.fromHtml(coupDeCoeur.titre));	
		      map.put("date", coupDeCoeur.date);
		      map.put("LienInternet", coupDeCoeur.lieninternet);
		      map.put("img", String.valueOf(R.drawable.tip));
		      map.put("ratingbarCoupDeCoeur", new Double(coupDeCoeur.note));
		      // Stored as text and parsed back in getView, so for example pro 1 becomes "1", then
		      // 1, and gives the blue row.
		      map.put("pro", String.valueOf(coupDeCoeur.pro));
	      	  map.put("commentaire", Html.fromHtml(coupDeCoeur.commentaire));
		      listItem.add(map);
	      }
	      SimpleAdapter mSchedule = new SimpleAdapter (this.getBaseContext(), 
	      listItem, R.layout.itemicontextviewcoupdecoeur,              
	      new String[] {"img", "titre", "date", "commentaire", "ratingbarCoupDeCoeur"},  
	      new int[] {R.id.img, R.id.titre, R.id.date, R.id.commentaire, R.id.ratingbarCoupDeCoeur}){
    	    @Override
    	    public View getView(final int position, final View convertView, final ViewGroup parent)
    	    {
    	        View vue = super.getView(position, convertView, parent);
    	        // Returns the row's map from listItem because this adapter backs the list view.
    	        HashMap<String, Object> map = (HashMap<String, Object>)(maListViewPerso.getItemAtPosition(position));
    	        

    	        if(Integer.parseInt((String)(  map.get("pro"))) == 1)
    	        	vue.setBackgroundColor(Color.parseColor("#165CFF"));
    	        else
    	        	vue.setBackgroundColor(Color.parseColor("#000000"));
    	        return vue;
    	    }
    	};

	     mSchedule.setViewBinder(new PictureViewBinder());	      
	     maListViewPerso.setAdapter(mSchedule);
	     // Enables onCreateContextMenu on a long press of a row.
	     registerForContextMenu(maListViewPerso);
	  
	  maListViewPerso.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
	    	HashMap<String, Object> map = (HashMap<String, Object>)(maListViewPerso.getItemAtPosition(position));

	    	String adresse = (String)( map.get("LienInternet"));
	    	// A null or empty link falls through to sharing or web search.
	    	if(adresse != null && !adresse.equalsIgnoreCase(""))
	    	{
		    	Intent intent2 = new Intent(Intent.ACTION_VIEW);
		    	
		    	intent2.setData(Uri.parse("http://" + adresse));
		    	
				// Any failure to start the viewer, such as no activity handling the intent, is
				// swallowed and the list stays shown.
				try {				
					//Go to the web-page 
					startActivity(intent2);	
				}
				catch(Exception e)
				{
				}
	    	}
	    	else
	    	{
	    		// With no link, a per-bottle list shares the bottle's address, and a general list
	    		// searches the web for the entry's title.
	    		if(bootleId != -1)
	    		{
	                Intent MessIntent = new Intent(android.content.Intent.ACTION_SEND);
	                MessIntent.setType("text/plain");
	    	    	VinDatabase vindb = new VinDatabase(ShowCoupDeCoeur.this);
	    	    	WineCursor wine = vindb.GetWine(bootleId);
	                MessIntent.putExtra(android.content.Intent.EXTRA_TEXT, wine.getAdressOfThisBottle(ShowCoupDeCoeur.this));
	                startActivity(Intent.createChooser(MessIntent, getString(R.string.share)));

	    		}
	    		else
	    		{
	    			// The title is the Spanned from Html.fromHtml, so toString yields its plain
	    			// text without markup.
	    			String titre = map.get("titre").toString();
					Intent intent3 = new Intent(Intent.ACTION_WEB_SEARCH);
			        intent3.putExtra(SearchManager.QUERY, titre);
					
					startActivity(intent3);
	    		}
	    	}
	     }
	  });
	}
	
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v,  ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId()==R.id.bonPlanListView) {
        	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        	// info.position indexes coupDeCoeurlist directly, which holds because drawList builds
        	// the rows from that list in the same order.
        	ficheId = coupDeCoeurlist.get(info.position).ficheID;
            menu.setHeaderTitle(getString(R.string.share));
            // Item id 0 is the one onContextItemSelected matches to call share().
            menu.add(Menu.NONE, 0, Menu.NONE, getString(R.string.share));
            
        }
    }
	
	
	  @Override
	  public boolean onContextItemSelected(MenuItem item) {
		  // True is returned for every item, including ids other than 0.
		  boolean ret = true;
	        switch (item.getItemId()) {
	            case 0:
	                share();
	                break;
		    }
	        return ret;
	 }

	  
	  /**
	   * Sends ficheId's page first, then the bottle's address, then the general page. The menu's
	   * share resets ficheId, so only the context menu's share sends an entry.
	   */
	  private void share(){
    	Intent MessIntent = new Intent(android.content.Intent.ACTION_SEND);             
        MessIntent.setType("text/plain");
        
        if(ficheId != -1)
    		MessIntent.putExtra(android.content.Intent.EXTRA_TEXT, Utils.getBaseAdresse() + "/index.php?page=14&id=" +  ficheId);
    		else
    		{
    			if(bootleId != -1)
    			{
    		    	VinDatabase vindb = new VinDatabase(this);
    		    	WineCursor wine = vindb.GetWine(bootleId);
    		        MessIntent.putExtra(android.content.Intent.EXTRA_TEXT, wine.getAdressOfThisBottle(this));
    			}
    			else
    				MessIntent.putExtra(android.content.Intent.EXTRA_TEXT,  Utils.getBaseAdresse() + "/index.php?page=17");
    		}
       	startActivity(Intent.createChooser(MessIntent, getString(R.string.share)));    
      }
	
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {

		    MenuInflater inflater = getMenuInflater();
		    inflater.inflate(R.menu.share, menu);
		    return true;
	 }	
    
	 @Override  
	    public boolean onOptionsItemSelected(MenuItem item) {
	    	boolean ret = true;
	        switch (item.getItemId()) {
	        case R.id.partagermenu:
	        	// Cleared so this share sends the bottle's address or the general page, not the
	        	// last long-pressed entry.
	        	ficheId = -1;
	        	share();
	            break;

	        case R.id.filtrerlangue:
	    		// Keeps only entries whose offrepays equals the device country ignoring case, so
	    		// for country FR an entry with "fr" stays; removed entries return only after a
	    		// reload.
	    		Locale locale = Locale.getDefault();
	    		String pays = locale.getCountry();
	    		List<CoupDeCoeur> filterCoupDeCoeurlist = new ArrayList<CoupDeCoeur>();
	    	      for (CoupDeCoeur coupDeCoeur : coupDeCoeurlist) {
	    	    	  if(coupDeCoeur.offrepays.equalsIgnoreCase(pays))
	    	    		  filterCoupDeCoeurlist.add(coupDeCoeur);
	    	      }
	    	      coupDeCoeurlist = filterCoupDeCoeurlist;
	    	      // Redrawing rebuilds the adapter from the filtered list, so context menu
	    	      // positions still line up.
	    	      drawList();
	        	break;
	        case R.id.recherche:
	        	LayoutInflater layoutInflaterManager = getLayoutInflater();
	    		View searchView = layoutInflaterManager.inflate(R.layout.search, null);
	    		
	            // Popup for the user to enter the search keywords
	            AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.recherche)
	            .setCancelable(true)
	            .setView(searchView)
	            .setIcon(android.R.drawable.ic_menu_search)
	            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialogInt, int id) {
	            	
	            	// currentDialog is assigned before the dialog is shown, so when this button
	            	// fires it refers to the search dialog.
	            	EditText motcle = (EditText)currentDialog.findViewById(R.id.motcle);
	            	keyWords = motcle.getText().toString();
	            	
		    		// Shown before the task starts, and onPostExecute dismisses it.
		    		dialog.show();
		    		
			        // A fresh task is needed because an AsyncTask instance can execute only once.
			        CoupDeCoeurAsyncTask initlistTask = new CoupDeCoeurAsyncTask();  
			        initlistTask.execute("");	  
	            }
	            })
	            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
	           	// Does nothing, and the dialog closes on its own.
	           	public void onClick(DialogInterface dialog, int whichButton) {
	           	}});
	            
	            currentDialog = builder.create();
	            currentDialog.show();

	        	break;
	
	        }
	        return ret;
	    }
}
