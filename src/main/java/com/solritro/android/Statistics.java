/*
 * Activity that lists five statistics choices and acts on the one tapped. The map choice starts
 * StatisticsMap. The other four call a getStatBy method, which fills the shared title, label and
 * data fields, and then pass those fields to ChartDroidIntentIntegrator.showGraph. Each getStatBy
 * method reads all wines. It builds its labels in first-seen order, sums each row's bottle count
 * into data at the matching label's index, and on an exception leaves both arrays empty. The
 * fields are overwritten on every tap, so showGraph must follow its getStatBy call directly.
 */
package com.solritro.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class Statistics extends Activity {
	/**
	 * Set by every getStatBy method and read by showGraph right after; title is set before the
	 * try, so it survives a failed read.
	 */
	String title;
	private int[] data;
	private int[] colors;
	private String[] label;
	private ListView maListViewPerso;
	/**
	 * Used as list-row identifiers, not as menu items; the five values are consecutive and
	 * distinct, and each is stored as text under "identifiant".
	 */
	private static final int COLOR_STAT_ACTIVITY = Menu.FIRST;
	private static final int YEAR_STAT_ACTIVITY = Menu.FIRST + 1;
	private static final int COUNTRY_STAT_ACTIVITY = Menu.FIRST + 2;
	private static final int REGION_STAT_ACTIVITY = Menu.FIRST + 3;
	private static final int MAP_STAT_ACTIVITY = Menu.FIRST + 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
			// Window features must be requested before setContentView, hence its place at the top.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		    super.onCreate(savedInstanceState);
		    setContentView(R.layout.main);
		    maListViewPerso = (ListView) findViewById(R.id.mainListView);
		        //Création de la ArrayList qui nous permettra de remplir la listView
		        ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();		         
		      //On déclare la HashMap qui contiendra les informations pour un item
		        HashMap<String, String> map = new HashMap<String, String>();
		        //Color
			    map.put("titre", getString(R.string.statColorLabel));
			    map.put("description", getString(R.string.statColorDescLabel));
			    // SimpleAdapter treats a numeric string bound to an ImageView as a drawable
			    // resource id.
			    map.put("img", String.valueOf(R.drawable.krita_kra));
			    map.put("identifiant", String.valueOf(COLOR_STAT_ACTIVITY));
			    //enregistrement de la map dans la liste
			    listItem.add(map);
			    
			    // Each row needs its own map; reusing one would make every row show the last
			    // values put.
			    map = new HashMap<String, String>();
			    map.put("titre", getString(R.string.statYearLabel));
			    map.put("description", getString(R.string.statYearDescLabel));
			    map.put("img", String.valueOf(R.drawable.ooo_calc));
			    map.put("identifiant", String.valueOf(YEAR_STAT_ACTIVITY));
			    listItem.add(map);
			    
			    map = new HashMap<String, String>();
			    map.put("titre", getString(R.string.statCountryLabel));
			    map.put("description", getString(R.string.statCountryDescLabel));
			    map.put("img", String.valueOf(R.drawable.kivio_flw));
			    map.put("identifiant", String.valueOf(COUNTRY_STAT_ACTIVITY));			    
			    listItem.add(map);
			    
			    map = new HashMap<String, String>();
			    map.put("titre", getString(R.string.statRegionLabel));
			    map.put("description", getString(R.string.statRegionDescLabel));
			    map.put("img", String.valueOf(R.drawable.spreadsheet));
			    map.put("identifiant", String.valueOf(REGION_STAT_ACTIVITY));				    
			    listItem.add(map);	
			    
			    map = new HashMap<String, String>();
			    map.put("titre", getString(R.string.RepartitionMap));
			    map.put("description", getString(R.string.RepartitionMapDescription));
			    map.put("img", String.valueOf(R.drawable.earth));
			    map.put("identifiant", String.valueOf(MAP_STAT_ACTIVITY));
			    listItem.add(map);	
			    
			    //On crée un adapteur SimpleAdapter
			    SimpleAdapter mSchedule = new SimpleAdapter (this.getBaseContext(), listItem, R.layout.itemicontextview,
			               new String[] {"img", "titre", "description"}, new int[] {R.id.img, R.id.titre, R.id.description});         
			        //On lie notre adaptater à notre ListView
			    maListViewPerso.setAdapter(mSchedule);
			    
			    
			      //Enfin on met un écouteur d'évènement sur notre listView
			      maListViewPerso.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			         @Override
			         public void onItemClick(AdapterView<?> a, View v, int position, long id) {
			            //on récupère la HashMap contenant les infos de notre item (titre, description, img)
			            HashMap<String, String> map = (HashMap<String, String>) maListViewPerso.getItemAtPosition(position);
			            new ChartDroidIntentIntegrator();
			            // Turns the stored text back into one of the *_STAT_ACTIVITY constants; a
			            // row with no matching case does nothing.
			            int titleIdentifiant = Integer.parseInt(map.get("identifiant"));
			            switch(titleIdentifiant){
				            case MAP_STAT_ACTIVITY:{
				            	Intent intent = new Intent(Statistics.this,StatisticsMap.class);
				            	startActivity(intent);
				            }
				            break;
							case COLOR_STAT_ACTIVITY:{
								getStatByColor();
								ChartDroidIntentIntegrator.showGraph(Statistics.this,data,label,title);
							}
							break;
				            case YEAR_STAT_ACTIVITY:{
				            	getStatByYear();
				            	ChartDroidIntentIntegrator.showGraph(Statistics.this,data,label,title);
				            }		
				            break;
				            case COUNTRY_STAT_ACTIVITY:{
				            	getStatByCountry();
				            	ChartDroidIntentIntegrator.showGraph(Statistics.this,data,label,title);
				            }
				            break;
				            case REGION_STAT_ACTIVITY:{
				            	getStatByRegion();
				            	ChartDroidIntentIntegrator.showGraph(Statistics.this,data,label,title);
				            }
				            break;
			            }
			         }    	  
			      });

	}
	
	/**
	 * Sums bottles per colour, in the order of the labels from Utils.getConcacPrefAndArray. Rows
	 * whose colour matches no label are not counted. After an exception, label and data are
	 * emptied, so no values from an earlier choice or half a count are shown.
	 */
	private void getStatByColor()
	  {
		   // get title
		   title = new String(getResources().getString(R.string.statColorLabel));
		   VinDatabase db = null;
		   WineCursor cur = null;
		   try
		   {

		      db = new VinDatabase(this);
		      cur = db.getWines(WineCursor.SortBy.couleur);
		      // get label and value
		      ArrayList<String> color = Utils.getConcacPrefAndArray(this, R.array.couleur, "Couleur");
		      label = new String[color.size()];
		      color.toArray(label);
		      // data[j] is the bottle total for label[j].
		      data = new int[label.length];
		      colors = new int[label.length];
		      //Initialiseation
		      for (int i=0;i<data.length;i++){
		    	  data[i]=0;
		    	  // Each entry steps by 50 from pure red: 0xFF0000, 0xFF0032, 0xFF0064, and so on.
		    	  colors[i]=0xFF0000+50*i;
		      }
		      for(int i=0;i<cur.getCount();i++)
		      {
			     for (int j=0;j<label.length;j++){
				     // Stops at the first equal label, so each row is counted at most once.
				     if (cur.getColCouleur().equals(label[j])){
					     data[j]+=cur.getColNbEnCave();
					     break;
				     }
			     }
			     cur.moveToNext();
		      }
		   }
		   catch (Exception e)
		   {
			   label = new String[0];
			   data = new int[0];
		   }
		   finally
		   {
	      	   if (cur != null)
		         cur.close();
		       if (db != null)
			     db.close();  		   
	       }

	  }
	
	/**
	 * Sums bottles per vintage year, using each year's decimal text as its label.
	 */
	private void getStatByYear()
	  {
		   // get title
		   title = new String(getResources().getString(R.string.statYearLabel));
		   VinDatabase db = null;
		   WineCursor cur = null;
		   try
		   {

		      db = new VinDatabase(this);
		      cur = db.getWines(WineCursor.SortBy.annee);
		      // get label and value
		      ArrayList<String> listOfLabel = new ArrayList<String>();
		      int counter=0;
		      for(int i=0;i<cur.getCount();i++)
		      {
		    	 // Years are compared as text, so the string in label and the string matched in
		    	 // the second pass are built the same way.
		    	 String cState = String.format("%d", cur.getColAnnee());  
			     if (!listOfLabel.contains(cState)){
				   listOfLabel.add(cState);
				   counter+=1;
			     }
			     cur.moveToNext();
		      }
		      // counter equals listOfLabel.size(), so toArray fills label exactly without
		      // allocating a new array.
		      label = new String[counter];
			  listOfLabel.toArray(label);
		      data = new int[label.length];
		      colors = new int[label.length];
		      //Initialiseation
		      for (int i=0;i<data.length;i++){
		    	  data[i]=0;
		      }
		      // Rewinds the cursor, which the first pass left past its last row.
		      cur.moveToFirst();
		      for(int i=0;i<cur.getCount();i++)
		      {
			     for (int j=0;j<label.length;j++){
			    	 String annee = String.format("%d", cur.getColAnnee());
				     if (annee.equals(label[j])){
					     data[j]+=cur.getColNbEnCave();
					     break;
				     }
			     }
			     cur.moveToNext();
		      }

		   }
		   catch (Exception e)
		   {
			   label = new String[0];
			   data = new int[0];
		   }
		   finally
		   {
	      	   if (cur != null)
		         cur.close();
		       if (db != null)
			     db.close();  		   
	       }

	  }
	
	/**
	 * Sums bottles per country, with each distinct country value as a label.
	 */
	private void getStatByCountry()
	  {
		   // get title
		   title = new String(getResources().getString(R.string.statCountryLabel));
		   VinDatabase db = null;
		   WineCursor cur = null;
		   try
		   {

		      db = new VinDatabase(this);
		      // Row order only sets label order, since labels are kept in the order rows first
		      // show them.
		      cur = db.getWines(WineCursor.SortBy.annee);
		      // get label and value
		      ArrayList<String> listOfLabel = new ArrayList<String>();
		      int counter=0;
		      for(int i=0;i<cur.getCount();i++)
		      {
			     // contains is a linear search, so collecting labels takes rows times labels
			     // comparisons.
			     if (!listOfLabel.contains(cur.getColPays())){
				   listOfLabel.add(cur.getColPays());
				   counter+=1;
			     }
			     cur.moveToNext();
		      }
		      label = new String[counter];
			  listOfLabel.toArray(label);
		      data = new int[label.length];
		      colors = new int[label.length];
		      //Initialiseation
		      for (int i=0;i<data.length;i++){
		    	  data[i]=0;
		      }
		      cur.moveToFirst();
		      for(int i=0;i<cur.getCount();i++)
		      {
			     for (int j=0;j<label.length;j++){
				     if (cur.getColPays().equals(label[j])){
					     data[j]+=cur.getColNbEnCave();
					     break;
				     }
			     }
			     cur.moveToNext();
		      }

		   }
		   catch (Exception e)
		   {
			   label = new String[0];
			   data = new int[0];
		   }
		   finally
		   {
	      	   if (cur != null)
		         cur.close();
		       if (db != null)
			     db.close();  		   
	       }

	  }
	
	/**
	 * Sums bottles per raw region value. It uses no replacement table, so "Sans" becomes a label
	 * of its own, and "Champagne" stays as stored.
	 */
	private void getStatByRegion()
	  {
		   // get title
		   title = new String(getResources().getString(R.string.statRegionLabel));
		   VinDatabase db = null;
		   WineCursor cur = null;
		   try
		   {

		      db = new VinDatabase(this);
		      cur = db.getWines(WineCursor.SortBy.annee);		     
		      // get label and value
			  ArrayList<String> listOfLabel = new ArrayList<String>();
		      int counter=0;
			  for(int i=0;i<cur.getCount();i++)
			  {
				 // Calls equals on the region value, so a row whose region is null would throw;
				 // the catch then leaves label and data empty.
				 if (!listOfLabel.contains(cur.getColRegion())){
				   listOfLabel.add(cur.getColRegion());
				   counter+=1;
				 }
				 cur.moveToNext();
			  }
			  label = new String[counter];
			  listOfLabel.toArray(label);
		      data = new int[label.length];
		      colors = new int[label.length];
		      //Initialiseation
		      for (int i=0;i<data.length;i++){
		    	  data[i]=0;
		      }
		      cur.moveToFirst();
		      for(int i=0;i<cur.getCount();i++)
		      {
			     for (int j=0;j<label.length;j++){
				     if (cur.getColRegion().equals(label[j])){
					     data[j]+=cur.getColNbEnCave();
					     break;
				     }
			     }
			     cur.moveToNext();
		      }

		   }
		   catch (Exception e)
		   {
			   // The empty arrays make showGraph receive zero entries rather than values from an
			   // earlier choice.
			   label = new String[0];
			   data = new int[0];
		   }
		   finally
		   {
	      	   if (cur != null)
		         cur.close();
		       if (db != null)
			     db.close();  		   
	       }

	  }

}
