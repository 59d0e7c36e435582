/*
 * Shows a scrollable list of wines read from VinDatabase, with the rows picked by the launching
 * intent's extras: a "pays" category or country, search keywords, or, with no such extras, the
 * wines from getWinesAtZero. drawBootleList asks getWineCursor for a cursor and copies each row
 * into a map. It hands the maps to BootleSimpleAdapter, which also builds the fast-scroll letter
 * index. Option-menu items redraw the list with another sort key, and the historic variant of the
 * menu adds a purge. A row tap opens ShowBootle for a result, and a long press stores the row's id
 * in currentId for share.
 */
package com.solritro.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ListBootle extends Activity {
	
	/**
	 * Result code that a started activity can return; onActivityResult reloads the whole list only
	 * on this value. RESULT_SCAN is returned to the caller when a keyword search finds no wine.
	 */
	public static final int RESULT_UPDATE = 100;
	public static final int RESULT_SCAN = 200;
	ListView lv = null;
	/**
	 * Set to true only in getWineCursor's branch with no extras; onCreateOptionsMenu reads it to
	 * choose the menu that holds the purge item.
	 */
	Boolean historicMode = false;
	/**
	 * Written by onCreateContextMenu and read by share, so it is -1 until a row has been
	 * long-pressed.
	 */
	int currentId = -1;
	/**
	 * drawBootleList sets this first, because the BootleSimpleAdapter constructor reads it to
	 * decide whether to build the letter index.
	 */
	WineCursor.SortBy currentSortBy = WineCursor.SortBy.nom;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// The window feature must be requested before setContentView adds content, or Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listbottle);
		Utils.updatePub(this);
		lv = (ListView)findViewById(R.id.bottleListView);
		lv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		lv.setFastScrollEnabled(true);
		// The first draw uses appellation, not the nom default above, so currentSortBy becomes
		// appellation here.
		drawBootleList(WineCursor.SortBy.appellation);		
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){ //Au clic on affiche la page du vin
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View v, int position, long identifiant) {
			    @SuppressWarnings("rawtypes")
				HashMap map = (HashMap)lv.getItemAtPosition(position);
			    // The id is stored in the row map as a String, so it is parsed back to an int for
			    // the bundle.
			    int id = Integer.parseInt((String)map.get("identifiant"));
			    Intent intent;
			    intent = new Intent(ListBootle.this, ShowBootle.class);
			    Bundle bundle = new Bundle();
			    bundle.putInt("identifiant", id);
			    intent.putExtras(bundle);
			    // Request code 0; onActivityResult reacts only to the result code, not to this
			    // value.
			    startActivityForResult(intent,0);
			}
		});
		
	}
	
	
	/**
	 * Copies every cursor row into a map whose keys match the adapter's from array, then binds it
	 * to the list. A row that throws is counted and left out rather than aborting the list. The
	 * cursor and the database are closed in finally, which works because the maps hold copied
	 * values, not the cursor.
	 */
	private void drawBootleList(WineCursor.SortBy sortBy){
		currentSortBy = sortBy;
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		
		WineCursor c = null;
		VinDatabase db =null;
		
		try {
		
			db = new VinDatabase(this);
			c = getWineCursor(sortBy,db);
			
			HashMap<String, Object> map;
			String reference = "";
			int nbError = 0;
			// Each pass reads the current row and then calls moveToNext, even after a failed row,
			// so one bad row never repeats or stalls the loop.
			for(int i=0;i<c.getCount();i++){
				try{
					map = new HashMap<String, Object>();
					
					
					try{
						map.put("titre", Html.fromHtml(c.getTitle()));
					}catch(Exception e){ map.put("titre", c.getTitle());}
					

					// An emplacement of "##" gets only the count and the description. Any other
					// emplacement also shows the location with every '#' turned into '-'. For
					// example "A#3" with 6 bottles gives "<BouteilleEnCave>6, <emplacement2> :A-3"
					// followed by a new line and the description.
					if(c.getColEmplacement().equalsIgnoreCase("##")){
						String description;
						
						try{
							description = c.getColDescription();
						}catch(Exception e){
							description = "";
						}
						
						reference = String.format("%s%s\n%s",
							    getResources().getString(R.string.BouteilleEnCave),
							    c.getColNbEnCave(),
							    description
							);
						
					}else{
						
						
						String emplacement;
						String description;
						
						try{
						  emplacement = c.getColEmplacement().replaceAll("#","-");
						}catch(Exception e){
							emplacement="";
						}
						
						try{
							description = c.getColDescription();
						}catch(Exception e){
							description = "";
						}
										
						// Affiche la quantité reste et lieu de rangement
						reference = String.format("%s%s, %s :%s\n%s",
							    getResources().getString(R.string.BouteilleEnCave),
							    c.getColNbEnCave(),
							    getResources().getString(R.string.emplacement2),
							    emplacement,
							    description
							);
					}
					
					try{
						// If HTML parsing fails, the raw text is kept so the row still shows.
						map.put("description",Html.fromHtml(reference));
					}catch(Exception e){
						map.put("description",reference);
					}
					
					//Couleur
					String[] couleur = getResources().getStringArray(R.array.couleur);
					
					//Image
					map.put("img", String.valueOf(R.drawable.vinrouge));
					// The color is compared with the first four entries of the localized couleur
					// array. Any other value goes to Utils.getWineImgFromColorString, and the
					// image is kept as a resource id in String form.
					if(c.getColCouleur().equals(couleur[0]))
						map.put("img", String.valueOf(R.drawable.vinrouge));
					else if(c.getColCouleur().equals(couleur[1]))
						map.put("img", String.valueOf(R.drawable.vinblanc));
					else if(c.getColCouleur().equals(couleur[2]))
						map.put("img", String.valueOf(R.drawable.vinrosee));
					else if(c.getColCouleur().equals(couleur[3]))
						map.put("img", String.valueOf(R.drawable.vinpetillant));
					else
						map.put("img", Utils.getWineImgFromColorString(c.getColCouleur()));
					
					map.put("ratingbarnote2", new Double(c.getColNote()));
					
					map.put("identifiant", String.valueOf(c.getColWineId()));

					listItem.add(map);
				
				}catch(Exception e){
					nbError++;
				}
				c.moveToNext();
			}
			
			
			BootleSimpleAdapter mSchedule = null;
			// One toast covers every failed row, whatever their count.
			if(nbError > 0){
				Toast toast = null;
				toast = Toast.makeText(this, "Erreur durant l'affichage d'une bouteille veuillez nous contacter", Toast.LENGTH_LONG);
				toast.show();
			}
			
			
			// If construction fails, mSchedule stays null, so setViewBinder below throws and the
			// next catch shows its toast. The ListView then keeps whatever adapter it had.
			try{
			mSchedule = new BootleSimpleAdapter (this.getBaseContext(), listItem, R.layout.itemicontextviewbootle,
					new String[] {"img", "titre", "description","ratingbarnote2"}, new int[] {R.id.img,R.id.titre,R.id.description,R.id.ratingbarnote2});
			}catch(Exception e){
				Toast toast = null;
				toast = Toast.makeText(this, "Erreur durant l'indexation", Toast.LENGTH_LONG);
				toast.show();
				mSchedule = null;
			}
			
			try{
				mSchedule.setViewBinder(new PictureViewBinder ());
				registerForContextMenu(lv);
				lv.setAdapter(mSchedule);
			}catch(Exception e){
				Toast toast = null;
				toast = Toast.makeText(this, "Erreur durant l'affichage veuillez nous contacter", Toast.LENGTH_LONG);
				toast.show();	
			}
			
		} catch (Exception e) {
			Toast toast = null;
			toast = Toast.makeText(this, "Erreur durant l'affichage veuillez nous contacter", Toast.LENGTH_LONG);
			toast.show();	
		} finally {
			if (c != null) c.close();
			if (db != null) db.close();
		}
	
	}
	
	
	/**
	 * This function fetch the wine according the intent
	 */
	private WineCursor getWineCursor(WineCursor.SortBy sortBy, VinDatabase db){
		WineCursor c;
		Bundle objetbunble = getIntent().getExtras(); 
		
		
		// The labels are tested with contains in this order, so the first match wins. Any "pays"
		// value that matches none of them is treated as a country name, and every one of these
		// branches sets the title.
		if(objetbunble != null && objetbunble.getString("pays")!= null ){
			if( objetbunble.getString("pays").contains( getResources().getString(R.string.tousLesPays) )  ){
				c = db.getWinesWithOutImage(sortBy);
			} else if( objetbunble.getString("pays").contains(  getResources().getString(R.string.aconsommeren) ) ){
				int years = objetbunble.getInt("years");
				c = db.getWinesToDrinkWithOutImage(sortBy, years);
			} else if( objetbunble.getString("pays").contains(   getResources().getString(R.string.aconsommer))){
				c = db.getWinesToDrinkWithOutImage(sortBy);
			} else if( objetbunble.getString("pays").contains( getResources().getString(R.string.iwant) )){
				c = db.getWinesIWant(sortBy);
			} else{
				c = db.getWinesWithOutImage(objetbunble.getString("pays"),sortBy);
			}
			setTitle(String.format("%s : %s",getResources().getString(R.string.choixpays),objetbunble.getString("pays")));
			
		}else if(objetbunble != null && objetbunble.getString("keywords")!= null ){

			c = db.getWinesFromKeyWordsWithOutImage(objetbunble.getString("keywords"), sortBy);
			// With no match, the caller gets RESULT_SCAN and finish is requested. The empty cursor
			// is still returned, and drawBootleList goes on to draw an empty list.
			if(c.getCount() == 0){
				setResult(RESULT_SCAN);
				finish();
			}
		}else{
			// With no usable extras, the list is in historic mode, which enables the purge menu.
			c = db.getWinesAtZero(sortBy);
			historicMode = true;
			
		}
		
		return c;
	}
	
	
	@Override    
	   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other result codes leave the list as it is, but updatePub runs after every result.
		if (resultCode == RESULT_UPDATE){ //On recharge completement le tout
			drawBootleList(WineCursor.SortBy.appellation);		
		}
		Utils.updatePub(this);
	}
	
	/**
	 * Handle the option menu creation
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // historicMode has already been set by the draw in onCreate, so the matching menu is
        // inflated.
        if(historicMode == false)
        	inflater.inflate(R.menu.trimenu, menu);
        else
        	inflater.inflate(R.menu.trimenupurge, menu);
        return true;
    }
	
	/**
	 * Action methods for the menu
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnVal = false;
        switch (item.getItemId()) {
            case R.id.triCouleur :
                drawBootleList(WineCursor.SortBy.couleur);
                returnVal = true;
                break;
            case R.id.triNbEnCave :
            	drawBootleList(WineCursor.SortBy.nbEnCave);
            	returnVal = true;
            	break;
            	
            case R.id.triAppellation :
            	drawBootleList(WineCursor.SortBy.appellation);
            	returnVal = true;
            	break;
            case R.id.triParNote :
            	drawBootleList(WineCursor.SortBy.note);
            	returnVal = true;
            	break;
            case R.id.triParNom :
            	drawBootleList(WineCursor.SortBy.nom);
            	returnVal = true;
            	break;
            case R.id.triParEmplacement :
            	drawBootleList(WineCursor.SortBy.emplacement);
            	returnVal = true;
            	break;
            case R.id.triParAnnee :
            	drawBootleList(WineCursor.SortBy.annee);
            	returnVal = true;
            	break;
            case R.id.triParRegion :
            	drawBootleList(WineCursor.SortBy.region);
            	returnVal = true;
            	break;
            	
            // The purge only happens after the user confirms it in the dialog.
            case R.id.purge:
            	AlertDialog alertDialog = new AlertDialog.Builder(ListBootle.this).create();
    			alertDialog.setTitle(getResources().getString(R.string.PurgeLabel));
    			alertDialog.setMessage(getResources().getString(R.string.PurgeLabelDesc));
    			alertDialog.setIcon(android.R.drawable.ic_delete);
    			
    	    	
    			alertDialog.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {
    					
    					
    					VinDatabase db =null;
    					WineCursor c = null;
    					try{
    						db = new VinDatabase(ListBootle.this);
    					
    						// Deletes every wine that getWinesAtZero returns, reading each id from
    						// the open cursor, then closes the screen; the sort key does not
    						// change which rows are deleted.
    						c = db.getWinesAtZero(WineCursor.SortBy.annee);
    						
    						for(int i=0;i<c.getCount();i++){
    							db.deleteWine(c.getColWineId());
    							c.moveToNext();
    						}
    						
    						finish();
    					
    					} finally {
    						if (db != null) db.close();
    						if (c != null) c.close();
    					}
    				}
    			});
    			alertDialog.setButton2(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {}
				});
    			alertDialog.show();
            	
            	returnVal = true;
            	break;
        }
        
        // Items not handled in the switch fall through to the default Activity handling.
        if (!returnVal) {
                returnVal = super.onOptionsItemSelected(item);
        }
        
        return returnVal;	
	}
	

	 @Override
	 public void onCreateContextMenu(ContextMenu menu, View v,
	                                 ContextMenu.ContextMenuInfo menuInfo) {
	     // Only the bottle list gets this menu. The pressed row's id is saved in currentId, and
	     // the single item uses id 0, which onContextItemSelected matches.
	     if (v.getId()==R.id.bottleListView) {
	         AdapterView.AdapterContextMenuInfo info=(AdapterView.AdapterContextMenuInfo)menuInfo;
		     
	         @SuppressWarnings("unchecked")
			HashMap<String,String> map = (HashMap<String,String>) lv.getItemAtPosition(info.position);
	         currentId = Integer.parseInt(map.get("identifiant"));
	         menu.setHeaderTitle(getString(R.string.share));
	         menu.add(Menu.NONE, 0 , Menu.NONE, getString(R.string.share));

	         
	     }
	 }
	 
	 @Override
	 public boolean onContextItemSelected(MenuItem item) {
	   switch (item.getItemId()) {
		// Le onClick
	     case 0 : 	  
	        	share();	
	        	break;
	     }
	   // Returns true for any item, so no context item ever reaches the superclass handler.
	   return true;
	 }
	 


	/**
	 * Loads the wine stored in currentId and sends its getAdressOfThisBottle text as plain text
	 * through a share chooser. The cursor and the database are closed before the chooser starts.
	 */
	private void share() {
		Intent MessIntent = new Intent(android.content.Intent.ACTION_SEND);
		MessIntent.setType("text/plain");
		VinDatabase vinDatabase = new VinDatabase(this);
		WineCursor wine = vinDatabase.GetWine(currentId);
		MessIntent.putExtra(android.content.Intent.EXTRA_TEXT, wine.getAdressOfThisBottle(this)); 
		wine.close();
		vinDatabase.close();
		startActivity(Intent.createChooser(MessIntent, getString(R.string.share)));
	}
	
	/**
	 * A SimpleAdapter that also feeds the ListView's fast-scroll sections, one section per first
	 * letter of the title.
	 */
	class BootleSimpleAdapter extends SimpleAdapter implements SectionIndexer {

		HashMap<String, Integer> alphaIndexer;
        String[] sections;
        ArrayList<HashMap<String,Object>> myElements;
		
		public BootleSimpleAdapter(Context context,List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			myElements = (ArrayList<HashMap<String,Object>>)data;
			alphaIndexer = new HashMap<String, Integer>();
			int size = myElements.size();
			HashMap<String,Object> map;
			
			// Walking backwards lets the smallest position overwrite each letter. With titles
			// Anjou(0), Alsace(1) and Bordeaux(2), the loop stores B→2, then A→1, then A→0. The
			// index is filled only under the appellation sort; under any other sort, sections
			// stays empty.
			for(int i=size-1;i>=0;i--){
				map = myElements.get(i);
				if(currentSortBy == WineCursor.SortBy.appellation){
					alphaIndexer.put(map.get("titre").toString().substring(0,1), i);
				}
			}

	        Set<String> keys = alphaIndexer.keySet();
	
	        Iterator<String> it = keys.iterator();
	        ArrayList<String> keyList = new ArrayList<String>();
	        
	        while (it.hasNext()) {
	        	String key = it.next();
	        	keyList.add(key);
			}
	        // The map's keys come in no order; the fast-scroll letters go in alphabetical order.
	        Collections.sort(keyList);
	
	        sections = new String[keyList.size()];
	        keyList.toArray(sections);
		}
		
		/**
		 * Turns a section number into the first list position whose title starts with that
		 * section's letter.
		 */
		public int getPositionForSection(int section)
        {
				
            String letter = sections[section];
            return alphaIndexer.get(letter);
        }
		
		public int getSectionForPosition(int position)
        {
			// Always 0, so every position is reported as being in the first section.
			return 0;
        }
		
		public Object[] getSections() {
            return sections;
        }
	}
	
}
