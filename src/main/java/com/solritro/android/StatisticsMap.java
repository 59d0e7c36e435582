package com.solritro.android;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;

import java.util.List;

/**
 * Map of the cellar: a StatOverlay marks each country with its bottle count, and the menu
 * switches to a StatRegionOverlay and back. With an "adresse" extra (AddBootle's map button) the
 * map is also centred on that address.
 */
public class StatisticsMap extends MapActivity {
	private MapView map;
	private StatOverlay paysOverlay = null;
	/** Built on the first switch to regions, then kept like paysOverlay. */
	private StatRegionOverlay regionOverlay = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statsmap);
		
		map = (MapView) findViewById(R.id.statmap);
		
		// Both overlays stay on the map once built; setVisible shows one and hides the other,
		// and a hidden overlay ignores taps.
		paysOverlay = new StatOverlay(this, getResources().getDrawable(R.drawable.address_blue), map);
		map.getOverlays().add(paysOverlay);
		
		Bundle objetbunble = this.getIntent().getExtras();
		if (objetbunble != null && objetbunble.getString("adresse") != null) {
			showAdresse(objetbunble.getString("adresse"));
		}
	}
	
	/**
	 * Centres the map on the geocoder's first answer for the address. An address it can't find
	 * leaves the map as it is.
	 */
	private void showAdresse(String adresse) {
		try {
			List<Address> lsAdresse = new Geocoder(this).getFromLocationName(adresse, 1);
			if (lsAdresse.size() == 1) {
				Address add = lsAdresse.get(0);
				map.getController().setCenter(new GeoPoint((int) (add.getLatitude() * 1E6), (int) (add.getLongitude() * 1E6)));
				map.getController().setZoom(15);
			}
		} catch (Exception e) {
			Log.e("showAdresse exception", e.toString());
		}
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mapmenu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retour = true;
		switch (item.getItemId()) {
		case R.id.repartitionPays:
			if (regionOverlay != null)
				regionOverlay.setVisible(false);
			paysOverlay.setVisible(true);
			break;
		case R.id.repartitionRegion:
			paysOverlay.setVisible(false);
			if (regionOverlay == null) {
				regionOverlay = new StatRegionOverlay(this, getResources().getDrawable(R.drawable.address_blue), map);
				map.getOverlays().add(regionOverlay);
			} else {
				regionOverlay.setVisible(true);
			}
			break;
		default:
			retour = super.onOptionsItemSelected(item);
		}
		return retour;
	}

}
