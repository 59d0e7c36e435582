/*
 * The region names come from Utils.getConcacPrefAndArray, given an array resource whose name is
 * built from the country. The country is kept in a field so the click listener can send it on with
 * the chosen region.
 */
package com.solritro.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Region list for one country. Choosing a region opens SuppItemFromPref with WHAT SUPP_APPELATION.
 */
public class ChooseRegion extends Activity {

	private ListView lv;
	/**
	 * Holds the country after Utils.RemoveSpaceFromString; this form, not the raw extra, is what
	 * gets sent to SuppItemFromPref.
	 */
	private String pays;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		//on enelve le titre de la fenetre
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chooseregion);
		
		Utils.updatePub(this);
		
		lv = (ListView)findViewById(R.id.regionListView);
		
		Bundle objetbunble = this.getIntent().getExtras();
		if (objetbunble == null){
			try {
				throw new Exception("Pays non précisé");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		pays = Utils.RemoveSpaceFromString(objetbunble.getString("pays"));
    	ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
    	// The resource name is pays plus "Region", e.g. a pays of "France" looks up the array
    	// "FranceRegion"; getIdentifier returns 0 when no such array exists.
    	int idpays = getResources().getIdentifier(pays + "Region", "array", getApplicationContext().getPackageName());
    	ArrayList<String> arrayAll = Utils.getConcacPrefAndArray(this, idpays, pays);
    	String[] paysArray = arrayAll.toArray(new String[arrayAll.size()]);
    	
    	HashMap<String, String> map;
    	// Entries carry only "titre", so the img and description views of the shared row layout
    	// get no values from this list.
    	for (String unPays : paysArray) {
    		map = new HashMap<String, String>();
        	map.put("titre", String.format("%s", unPays));
        	listItem.add(map);
    	}
    	
    	SimpleAdapter mSchedule = new SimpleAdapter (this.getBaseContext(), listItem, R.layout.itemicontextview,
                new String[] {"img", "titre", "description"}, new int[] {R.id.img, R.id.titre, R.id.description});
    	
    	lv.setAdapter(mSchedule);
    	
    	lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
    	@SuppressWarnings("unchecked")
    	@Override
		public void onItemClick(AdapterView<?> a, View v, int position, long id) {
			//on récupère la HashMap contenant les infos de notre item (titre, description, img)
			HashMap<String, String> map = (HashMap<String, String>) lv.getItemAtPosition(position);
			
			Bundle objetbunble = new Bundle();
	        objetbunble.putString("pays", pays);
	        objetbunble.putString("region", map.get("titre"));
	        // SUPP_APPELATION tells SuppItemFromPref that a region was chosen.
	        objetbunble.putInt("WHAT", EditPreference.SUPP_APPELATION);	
	        Intent intent = new Intent(ChooseRegion.this, SuppItemFromPref.class);
	        intent.putExtras(objetbunble);
	        // Started for result with code 0. When ChooseCountry opened this screen with code 1,
	        // ChooseCountry finishes once this screen returns.
	        startActivityForResult(intent, 0);
		}
		 });
	}

}
