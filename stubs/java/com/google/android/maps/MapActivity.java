// Stand-in for the Google Maps add-on (com.google.android.maps.MapActivity): the activity that
// holds a MapView.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
