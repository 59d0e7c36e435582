/*
 * Shows a list of BonPlanManager.BonPlan entries that are loaded off the UI thread and then drawn
 * into a ListView. onCreate shows a cancellable progress dialog and starts DownloadTask, which
 * fills bonPlanlist by bottle id, by search keywords or with the default list; onPostExecute then
 * calls drawList and closes the dialog. drawList turns each entry into a row map, and a tap on a
 * row opens either a web address or a map query. The options menu can share, filter by the device
 * country or start a new keyword search that reuses the same dialog and task. The share text
 * depends on the ficheId and bootleId fields, which menus and the task set beforehand.
 */
package com.solritro.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ShowBonPlan extends Activity{
	ListView maListViewPerso=null;
	List <BonPlanManager.BonPlan> bonPlanlist=null;
	/**
	 * -1 means nothing is selected; share() checks ficheId first, then bootleId, and otherwise
	 * falls back to the general list link.
	 */
	long ficheId=-1;
	int bootleId=-1;
	/**
	 * Holds the search dialog so that its positive-button handler can find the motcle EditText
	 * inside it.
	 */
	Dialog currentDialog = null;
	/**
	 * Created once in onCreate and shown again for each search; cancelling it finishes the
	 * activity.
	 */
	ProgressDialog  dialog=null;
	/**
	 * Empty means no search; DownloadTask clears it after a keyword load, so the next load without
	 * a new search gets the default list.
	 */
	String keyWords="";

    public void onCreate(Bundle savedInstanceState) {
		
    	NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears MyCellarService's notification now that the list is being shown.
        notificationManager.cancel(MyCellarService.notifId);
		
		BonPlanManager.updateLastViewBonPlan(this);
		
    	// requestWindowFeature has to run before setContentView, or the platform rejects it.
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.showbonplan);
        Utils.updatePub(this); 

        maListViewPerso=(ListView) findViewById(R.id.bonPlanListView);
        dialog=ProgressDialog.show(this, "",getString(R.string.Chargement), true, true,
				new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
        // The argument is not read by doInBackground.
        new DownloadTask().execute( "");
    }
    
    /**
     * Rebuilds the adapter and listeners from the current bonPlanlist; runs after every load and
     * after the country filter.
     */
    private void drawList()
    {
    	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

		for (BonPlanManager.BonPlan bonPlan : bonPlanlist)   {
			String titre= bonPlan.titre+"\n"+bonPlan.vendeur+" : "+bonPlan.prix;
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("titre", Html.fromHtml(titre));
			// Rows with no internet address get shopping_cart and the rest get address_blue; the
			// click handler reads this img value back to choose between a web link and a map
			// query.
			if (bonPlan.adresseInternet.equalsIgnoreCase(""))
			{
			map.put("img", String.valueOf(R.drawable.shopping_cart));
			}
			else
			{
			map.put("img", String.valueOf(R.drawable.address_blue));
			}
			
			// With an internet address "a" and a street address "b" the text is "a\nb"; with no
			// internet address it is only the street address.
			String adresse= new String();
			if (!bonPlan.adresseInternet.equalsIgnoreCase(""))
			{
				adresse+=bonPlan.adresseInternet;

				if (!bonPlan.adresse.equalsIgnoreCase(""))
				{
					adresse+="\n"+bonPlan.adresse;
				}
			}
			else
			{
				adresse=bonPlan.adresse;
			}
			map.put("adresse", adresse);
			map.put("commentaire", Html.fromHtml(bonPlan.commentaire));
			// Stored as text and bound to no view; getView parses it back to choose the row
			// background.
			map.put("pro", String.valueOf(bonPlan.pro));
			listItem.add(map);
		}
		
		/** Liste Adapter **/
        SimpleAdapter mSchedule = new SimpleAdapter (this.getBaseContext(), listItem, R.layout.itemicontextviewbonplan,
        		new String[] {"img", "titre","adresse","commentaire"}, 
        		new int[] {R.id.img, R.id.titre,R.id.adresse,R.id.commentaire}){
        			@Override
        	        public View getView(int position, View convertView, ViewGroup parent) {
        	                // Both branches set a color because convertView may be a recycled row
        	                // that still has the previous row's background; a pro value of 1 gives
        	                // the #165CFF color and any other value gives black.
        	                View view = super.getView(position, convertView, parent);
        	                int isPro= Integer.parseInt(((HashMap<String,String>)maListViewPerso.getItemAtPosition(position)).get("pro"));
        	                if (isPro==1)
        	                	view.setBackgroundColor(Color.parseColor("#165CFF"));
        	                else
        	                	view.setBackgroundColor(Color.BLACK);
        	                return view;
        	        }
        		};

		maListViewPerso.setAdapter(mSchedule);

		// Needed so that a long press on a row reaches onCreateContextMenu.
		registerForContextMenu(maListViewPerso);
		
		maListViewPerso.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				@SuppressWarnings("unchecked")
                // On récupère l'item cliqué
				HashMap<String,String> map =(HashMap<String,String>)maListViewPerso.getItemAtPosition(position);
				
				String adresse=map.get("adresse");
				String img=map.get("img");
				
				if (img.contains(String.valueOf(R.drawable.address_blue)))
            	{
					int last=adresse.indexOf("\n");
					if (last != -1)
					{
						adresse=adresse.substring(0, last);
					}
					adresse="http://"+adresse;
            	}
            	else
            	{
            		adresse="geo:0,0?q="+adresse;
            	}
				
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                intent.setData(Uri.parse(adresse));
                // Any exception from startActivity, such as when no app handles the URI, is
                // ignored and the tap does nothing.
                try {
                	startActivity(intent);
                } catch (Exception e) {}
				}
		});
    }
    
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
    	if (v.getId()==R.id.bonPlanListView)
    	{
    		AdapterView.AdapterContextMenuInfo info=(AdapterView.AdapterContextMenuInfo) menuInfo;
            // Kept in ficheId so the context menu's share() links to this entry rather than to the
            // bottle or the general list; the options menu's share resets it.
            ficheId=bonPlanlist.get(info.position).ficheId;
            menu.setHeaderTitle(getString(R.string.share));
            menu.add(Menu.NONE, 0, Menu.NONE,getString(R.string.share));
    	}
	}
	
	@Override
    public boolean onContextItemSelected(MenuItem aItem)  {
        // Id 0 is the single share item added in onCreateContextMenu.
        if (aItem.getItemId() == 0)  {
            share();
        }
        return true; 
    }
	
	/**
	 * The text is the entry link when ficheId is set, otherwise the address VinDatabase gives for
	 * the bottle, otherwise the general list link.
	 */
	private void share()  {
		Intent MessIntent = new Intent(Intent.ACTION_SEND);
		MessIntent.setType("text/plain");
		if (ficheId!=-1)
		{
			MessIntent.putExtra(Intent.EXTRA_TEXT, Utils.getBaseAdresse()+"/index.php?page=16&id="+ficheId);
		}
		else
		{
			if (bootleId!=-1)
			{
				VinDatabase vinDatabase = new VinDatabase(this);
				MessIntent.putExtra(Intent.EXTRA_TEXT, vinDatabase.GetWine(bootleId).getAdressOfThisBottle(this));
			}
			else
			{
				MessIntent.putExtra(Intent.EXTRA_TEXT, Utils.getBaseAdresse()+"/index.php?page=15&from=0&nb="+20);
			}
		}
		startActivity(Intent.createChooser(MessIntent, getString(R.string.share)));
    }
	
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.share, menu);
        return true;
    }
    
    
     public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.partagermenu:
            	// Cleared so that a share from the options menu does not reuse an entry picked
            	// earlier by a long press.
            	ficheId=-1;
            	share();
                break;
            case R.id.filtrerlangue:
            	// Keeps the entries whose offrepays equals the device's default country, ignoring
            	// case, and replaces bonPlanlist; the unfiltered list returns only with a later
            	// load.
            	String paysBonplan = Locale.getDefault().getCountry();
            	List <BonPlanManager.BonPlan> filterBonPlanlist= new ArrayList <BonPlanManager.BonPlan>();
            	for (BonPlanManager.BonPlan bonPlan : bonPlanlist)  {
            		if (bonPlan.offrepays.equalsIgnoreCase(paysBonplan))
					{
            			filterBonPlanlist.add(bonPlan);
					}
            	}
            	bonPlanlist=filterBonPlanlist;
            	drawList();
                break;
            case R.id.recherche:
            	LayoutInflater factory = this.getLayoutInflater(); 
			    final View textEntryView = factory.inflate(R.layout.search, null);
			    
            	AlertDialog.Builder builder=new AlertDialog.Builder(this)
            	.setTitle(R.string.recherche)
	    	    .setCancelable(true)
	    	    .setView(textEntryView)
	    	    .setIcon(android.R.drawable.ic_menu_search)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								// currentDialog is read here because it holds the inflated view
								// that contains the text box.
								EditText textBox=(EditText)currentDialog.findViewById(R.id.motcle);
								keyWords=textBox.getText().toString();
								// keyWords is set before the task starts, so doInBackground sees
								// the search terms.
								ShowBonPlan.this.dialog.show();
								new DownloadTask().execute( "");
							}
						}).setNegativeButton(android.R.string.no,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								}
					});
				// Stored before show() so the button handler can reach the dialog.
				currentDialog = builder.create();
				currentDialog.show();
			    break;
            default:
            	break;
        }
        return true;
    }
	
	private class DownloadTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... urls) {
			
			// On recupère l'objet bunble de l'activité
			Bundle objetbunble = getIntent().getExtras();
			
			BonPlanManager bonPlanManager=new BonPlanManager();
			// A bottle id in the launching intent's extras takes precedence: it loads the deals
			// for that bottle, and keyWords is then not used.
			if (objetbunble != null && objetbunble.getInt("identifiant", -1)!=-1)  {
				bootleId=objetbunble.getInt("identifiant");
				bonPlanlist=bonPlanManager.getFromID(ShowBonPlan.this,bootleId);
            }
			else
			{
				if(keyWords.contentEquals(""))
				{
					bonPlanlist=bonPlanManager.getBonPlan(ShowBonPlan.this);
				}
				else
				{
					bonPlanlist=bonPlanManager.getBonPlan(ShowBonPlan.this,keyWords);
					keyWords="";
				}
			}
			return true;
		}

		// when all done
		@Override
		protected void onPostExecute(Boolean result) {
			// onPostExecute runs on the UI thread, where the list views may be updated.
			drawList();
			// The search shows the same dialog again.
			dialog.dismiss();
    	}
	}
}
