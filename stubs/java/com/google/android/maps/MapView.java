// Stand-in for the Google Maps add-on (com.google.android.maps.MapView): a map without tiles.
// It draws its overlays on a plain equirectangular projection around its centre, 256 pixels
// for the whole world at zoom 0, doubling with each zoom level, and hands a tap to them.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return new Projection() {
			private final double pixelsPerMicrodegree = 256.0 * (1 << zoom) / 360E6;

			public Point toPixels(GeoPoint in, Point out) {
				if (out == null)
					out = new Point();
				out.x = getWidth() / 2 + (int) Math.round((in.getLongitudeE6() - center.getLongitudeE6()) * pixelsPerMicrodegree);
				out.y = getHeight() / 2 - (int) Math.round((in.getLatitudeE6() - center.getLatitudeE6()) * pixelsPerMicrodegree);
				return out;
			}

			public GeoPoint fromPixels(int x, int y) {
				return new GeoPoint(center.getLatitudeE6() - (int) Math.round((y - getHeight() / 2) / pixelsPerMicrodegree),
						center.getLongitudeE6() + (int) Math.round((x - getWidth() / 2) / pixelsPerMicrodegree));
			}
		};
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Overlay overlay : overlays)
			overlay.draw(canvas, this, false);
	}

	/** A tap (the finger lifted) goes to the overlays, the topmost first, until one takes it. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint p = getProjection().fromPixels((int) event.getX(), (int) event.getY());
			for (int i = overlays.size() - 1; i >= 0; i--)
				if (overlays.get(i).onTap(p, this))
					break;
		}
		return true;
	}
}
