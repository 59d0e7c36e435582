/*
 * Shows a list of countries with flag icons and starts the next screen on a tap, in one of two
 * modes chosen from the WHAT extra. In MODE_AUTRE the countries come from VinDatabase plus four
 * fixed entries, and a tap opens ListBootle, or a date picker for one entry. In MODE_SUPP_BOOTLE
 * they come from Utils.getConcacPrefAndArray, and a tap leads to SuppItemFromPref or ChooseRegion.
 * Screens started from that second mode use request code 1, and returning from them finishes this
 * activity too.
 */
package com.solritro.android;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

public class ChooseCountry extends Activity {
	private ListView lv;
	private static final int DIALOG_DATE = 0;
	/**
	 * Set once in onCreate and read later by the click listener, which picks the target screen
	 * from it.
	 */
	private int mode = ChooseCountry.MODE_AUTRE;
	private int autreWhat;
	static final int MODE_AUTRE = 0;
	static final int MODE_SUPP_BOOTLE = 1;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choosecountry);
        
        Utils.updatePub(this);
        
        lv = (ListView)findViewById(R.id.countryListView);
        
        Bundle objetbunble = this.getIntent().getExtras();
        if (objetbunble!= null){
        	// Only WHAT SUPP_REGION or SUPP_APPELATION switches to MODE_SUPP_BOOTLE, and that value is kept so it can be
        	// passed on. Missing extras or any other value keep MODE_AUTRE.
        	if ((objetbunble.getInt("WHAT") == EditPreference.SUPP_APPELATION) 
        			|| (objetbunble.getInt("WHAT") == EditPreference.SUPP_REGION)){
        		mode = ChooseCountry.MODE_SUPP_BOOTLE;
        		autreWhat = objetbunble.getInt("WHAT");
        	}
        }
    	
    	ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
    	// Declared outside the try so the finally block can close it; it stays null in
    	// MODE_SUPP_BOOTLE, where no database is opened.
    	VinDatabase base = null;
		try {
			
	    	String[] paysArray;
	    	
	    	if (mode == ChooseCountry.MODE_SUPP_BOOTLE){
	    		ArrayList<String> arrayAll = Utils.getConcacPrefAndArray(this, R.array.pays, "Pays");
	    		paysArray = arrayAll.toArray(new String[arrayAll.size()]);	
	    	}
	    	else {
	    		base = new VinDatabase(this);
		    	paysArray = base.GetPays();
		    	
		    	// The four extra labels are added after the database countries, so they always sit
		    	// at the bottom of the list.
		    	ArrayList<String> arrayAll = new ArrayList<String>(Arrays.asList(paysArray));
		    	arrayAll.add(getResources().getString(R.string.tousLesPays));
		    	arrayAll.add(getResources().getString(R.string.aconsommer));
		    	arrayAll.add(getResources().getString(R.string.aconsommeren));
		    	arrayAll.add(getResources().getString(R.string.iwant));
		    	paysArray = arrayAll.toArray(new String[arrayAll.size()]);
	    	}
	    	
	    	HashMap<String, String> map;
	    	for (String unPays : paysArray) {
	    		map = new HashMap<String, String>();
	        	map.put("titre", String.format("%s", unPays));
	        	// The flag is stored as its resource id in string form; SimpleAdapter treats a
	        	// numeric string bound to an ImageView as a drawable resource id. No "description"
	        	// value is put, so that text view shows empty text.
	        	int resid = Utils.getResourceDrapeauFromName(this, unPays);
	        	map.put("img", String.valueOf(resid));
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
	    			
	    			Intent intent= null;
	    			Bundle objetbunble = new Bundle();
	    	        objetbunble.putString("pays", map.get("titre"));
	    	        // Each mode below overwrites this: 0 marks plain browsing and 1 marks the
	    	        // removal flow that onActivityResult ends with finish().
	    	        int request_code = 1;
	    	        
	    	        switch (mode){
	    			case MODE_AUTRE:
	    				request_code = 0;
	    				// This entry needs a year first, so it opens the date picker and starts
	    				// nothing here; onDateSet starts ListBootle later.
	    				if (map.get("titre").contentEquals(getString(R.string.aconsommeren))){
	    					showDialog(DIALOG_DATE);
			    			return;
			    		}
	    				intent = new Intent(ChooseCountry.this, ListBootle.class);
	    				break;
	    			case MODE_SUPP_BOOTLE:
	    				request_code = 1;
	    				// SUPP_REGION goes straight to SuppItemFromPref. SUPP_APPELATION first picks a
	    				// region in ChooseRegion.
	    				if (autreWhat == EditPreference.SUPP_REGION){
	    					objetbunble.putInt("WHAT", autreWhat);	
		    		        intent = new Intent(ChooseCountry.this, SuppItemFromPref.class);
	    				}
	    				else {
	    					objetbunble.putInt("WHAT", autreWhat);	
		    		        intent = new Intent(ChooseCountry.this, ChooseRegion.class);
	    				}
	    				break;
	    			}
	    	        intent.putExtras(objetbunble);
	    	        startActivityForResult(intent, request_code);
	    		}
			 });
	    	
		} catch (Exception e) {
		}
    	finally {
    		if (base != null)
    			base.close();
    	}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_DATE: {
			Calendar today = Calendar.getInstance();
			// Opens on today's date; Calendar.MONTH is zero-based, as DatePickerDialog expects,
			// and Calendar.DATE is the day of the month.
			dialog = new DatePickerDialog(this, getDateSetListener, today.get(Calendar.YEAR),today.get(Calendar.MONTH),today.get(Calendar.DATE));
			return dialog; } }
		return dialog;
	}
	private DatePickerDialog.OnDateSetListener getDateSetListener = new DatePickerDialog.OnDateSetListener() {
		
		// Only the chosen year is passed on, under "years", along with the same "pays" label the
		// list entry had; month and day are dropped.
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
			Intent intent= null;
			int request_code = 0;
			Bundle objetbunble = new Bundle();
	        objetbunble.putString("pays", getString(R.string.aconsommeren));
	        objetbunble.putInt("years", year);
	        intent = new Intent(ChooseCountry.this, ListBootle.class);
	        intent.putExtras(objetbunble);
	        ChooseCountry.this.startActivityForResult(intent, request_code);
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes only from MODE_SUPP_BOOTLE, so returning from a removal screen also
		// closes this chooser, while after plain browsing (code 0) the list stays. Utils.updatePub
		// runs in both cases.
		if (requestCode == 1){
			//si l'on vien de la saisie d'autre 
			finish();
		}
		Utils.updatePub(this);
	}
}
