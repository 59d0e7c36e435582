// Stand-in for the Google Maps add-on (com.google.android.maps.Projection): turns a GeoPoint
// into the pixels of its MapView and back.
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}
