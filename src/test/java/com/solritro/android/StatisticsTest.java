/*
 * Exercises the statistics screens under Robolectric against five wine rows written before each
 * test through VinDatabase, while the Geocoder shadow answers place lookups from a fixed table and
 * records every name asked. statistics() opens the main menu, clicks its statistics row and builds
 * Statistics from the intent that click started. choose() then clicks a row and returns the intent
 * it started: assertChart checks it as a pie-chart plot request, and statisticsMap builds the map
 * activity from it. The map tests draw the MapView onto bitmaps and match drawn text to the
 * projected x of each asked place. They also tap markers and read the toast that results.
 */
package com.solritro.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

/**
 * Registering the shadow here makes every Geocoder used during these tests answer from PLACES.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StatisticsTest.GeocodingService.class)
public class StatisticsTest {

	/** The platform's geocoding service: known places answer with their coordinates. */
	@Implements(Geocoder.class)
	public static class GeocodingService {
		/**
		 * Keys are a country alone or "country,region" joined by a comma; values are latitude then
		 * longitude in degrees, scaled by 1E6 in at().
		 */
		static final Map<String, double[]> PLACES = new HashMap<String, double[]>();
		/**
		 * Read by drawnLabels while lookups may still be adding to it, hence the synchronized list
		 * and the copy taken there before iterating.
		 */
		static final List<String> asked = Collections.synchronizedList(new ArrayList<String>());
		static {
			PLACES.put("France", new double[] { 46.23, 2.21 });
			PLACES.put("Chile", new double[] { -35.68, -71.54 });
			// Italy and Piemonte have no entry, so looking them up gets an empty list.
			PLACES.put("France,Bordeaux", new double[] { 44.84, -0.58 });
			PLACES.put("France,Champagne-Ardenne", new double[] { 48.96, 4.36 });
			PLACES.put("France,Landes", new double[] { 43.94, -0.75 });
			PLACES.put("France,Macon", new double[] { 46.31, 4.83 });
		}

		@Implementation
		protected List<Address> getFromLocationName(String name, int maxResults) {
			// Every name is recorded, whether found or not.
			asked.add(name);
			List<Address> found = new ArrayList<Address>();
			// At most one Address comes back and maxResults is not consulted; an unknown name
			// gives an empty list.
			if (PLACES.containsKey(name)) {
				Address address = new Address(Locale.FRANCE);
				address.setLatitude(PLACES.get(name)[0]);
				address.setLongitude(PLACES.get(name)[1]);
				found.add(address);
			}
			return found;
		}
	}

	@Before
	public void cellar() throws Exception {
		// The shared server is started once per sandbox, and its address is set as a system
		// property before any activity is built.
		TestHost.startServer();
		// Cleared so that drawnLabels matches only the places looked up in this test.
		GeocodingService.asked.clear();
		// The cellar totals 10 bottles: France red 4+1, France white 2, Chile red 3; the Italy row
		// has iwant 1, and the charts expect it left out.
		bottle("France", "Red", "Bordeaux", "Pauillac", 2015, 4, 0);
		bottle("France", "Red", "Bordeaux", "Margaux", 2015, 1, 0);
		bottle("France", "White", "Champagne", "Brut", 2016, 2, 0);
		bottle("Chile", "Red", "Sans", "Maipo", 2018, 3, 0);
		bottle("Italy", "Red", "Piemonte", "Barolo", 2012, 6, 1);
	}

	private void bottle(String pays, String couleur, String region, String appellation, long annee, long nb, long iwant) {
		VinDatabase db = new VinDatabase(RuntimeEnvironment.getApplication());
		// The appellation is also passed as the wine's name (second-to-last argument) and
		// conservation is 5; each call opens and closes its own VinDatabase.
		db.addWine(pays, couleur, region, appellation, "", "", annee, "75cl", 3, nb, null, 5, iwant, "", "", "", "", "", "", appellation, "");
		db.close();
	}

	/** The main menu's statistics row, then Statistics built from the intent it started. */
	private Statistics statistics() {
		MyCellar main = Robolectric.buildActivity(MyCellar.class).setup().get();
		// The menu list may only appear after queued work runs, so the looper is idled until it
		// exists.
		TestHost.idleUntil(() -> main.findViewById(R.id.mainListView) != null);
		ListView menu = (ListView) main.findViewById(R.id.mainListView);
		menu.performItemClick(null, 5, 5);
		// getNextStartedActivity removes the intent it returns, so later calls only see intents
		// started afterwards.
		return Robolectric.buildActivity(Statistics.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/**
	 * Returns null when the click started nothing, as when the chart app cannot be resolved.
	 */
	private static Intent choose(Activity activity, int position) {
		((ListView) activity.findViewById(R.id.mainListView)).performItemClick(null, position, position);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void assertChart(Intent chart, String title, String[] labels, int[] totals) {
		assertEquals("com.googlecode.chartdroid.intent.action.PLOT", chart.getAction());
		assertEquals(true, chart.hasCategory("com.googlecode.chartdroid.intent.category.PIE_CHART"));
		assertEquals(title, chart.getStringExtra(Intent.EXTRA_TITLE));
		assertArrayEquals(labels, chart.getStringArrayExtra("com.googlecode.chartdroid.intent.extra.LABELS"));
		assertArrayEquals(totals, chart.getIntArrayExtra("com.googlecode.chartdroid.intent.extra.DATA"));
	}

	/** Each chart carries one label and one total of the cellar's bottles (wish list left out). */
	@Test
	public void chartsCountTheCellarPerColourYearCountryAndRegion() {
		Statistics stats = statistics();
		// The six built-in colours are labels even at zero; Red 8 is 4+1+3, leaving out Italy's
		// wished row.
		assertChart(choose(stats, 0), "By colour", new String[] { "Red", "White", "Rosé", "Sparkling", "Sweet", "Yellow" }, new int[] { 8, 2, 0, 0, 0, 0 });
		// 2015 is 4+1, 2016 is 2, 2018 is 3; 2012 belongs only to the wished Italy row, so it has
		// no label.
		assertChart(choose(stats, 1), "By year", new String[] { "2015", "2016", "2018" }, new int[] { 5, 2, 3 });
		// France is 4+1+2 = 7.
		assertChart(choose(stats, 2), "By country", new String[] { "France", "Chile" }, new int[] { 7, 3 });
		// Bordeaux is 4+1, Champagne 2 and Chile's region Sans 3.
		assertChart(choose(stats, 3), "By region", new String[] { "Bordeaux", "Champagne", "Sans" }, new int[] { 5, 2, 3 });
	}

	/** A colour added in the preferences is a label of its own; a colour known nowhere is not counted. */
	@Test
	public void colourChartAddsPreferenceColoursOnly() {
		// The "Couleur" preference file gains an Orange entry, which the chart expects as a
		// seventh label.
		RuntimeEnvironment.getApplication().getSharedPreferences("Couleur", 0).edit().putString("Orange", "Orange").commit();
		bottle("Italy", "Orange", "Sicilia", "Etna", 2019, 2, 0);
		// Blue is neither a built-in colour nor in the preferences, so its 9 bottles appear in no
		// total.
		bottle("Italy", "Blue", "Sicilia", "Etna", 2019, 9, 0);
		assertChart(choose(statistics(), 0), "By colour", new String[] { "Red", "White", "Rosé", "Sparkling", "Sweet", "Yellow", "Orange" }, new int[] { 8, 2, 0, 0, 0, 0, 2 });
	}

	/** With no chart app, the start fails and an offer to install it shows; yes opens the store. */
	@Test
	public void withoutChartAppOffersToInstallIt() {
		Statistics stats = statistics();
		// With activity checking on, starting an intent that no activity resolves throws, so no
		// chart intent is recorded.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertEquals(null, choose(stats, 2));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Install Chartdroid?", shadowOf(offer).getTitle());
		// Turned off before clicking yes, so the store intent is recorded even though nothing
		// handles it.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs any tasks the click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://search?q=pname:com.googlecode.chartdroid", shadowOf(stats).getNextStartedActivity().getDataString());
	}

	/** Draws the map until the latest loading dialog is gone, then once more: label of each place's marker. */
	private static Map<String, String> drawnLabels(MapView map) {
		// Taken before drawing starts; the labels are only read once this dialog stops showing.
		Dialog loading = ShadowDialog.getLatestDialog();
		Canvas[] canvas = new Canvas[1];
		TestHost.idleUntil(() -> {
			// A fresh bitmap each round keeps the canvas from holding text drawn by earlier
			// passes.
			canvas[0] = new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888));
			map.draw(canvas[0]);
			return !loading.isShowing();
		});
		// One last pass after loading ends, so the canvas holds exactly the markers of the
		// finished data.
		map.draw(canvas[0] = new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
		ShadowLegacyCanvas drawn = Shadow.extract(canvas[0]);
		Map<String, String> labels = new TreeMap<String, String>();
		// A text belongs to a place when its x equals the place's projected pixel x; the TreeMap
		// sorts keys so that whole maps can be compared.
		for (int i = 0; i < drawn.getTextHistoryCount(); i++)
			for (String place : new ArrayList<String>(GeocodingService.asked))
				if (at(map, place).x == (int) drawn.getDrawnTextEvent(i).x)
					labels.put(place, drawn.getDrawnTextEvent(i).text);
		return labels;
	}

	private static Point at(MapView map, String place) {
		double[] c = GeocodingService.PLACES.get(place);
		// Degrees times 1E6, truncated: France 46.23, 2.21 becomes 46230000, 2210000.
		return map.getProjection().toPixels(new GeoPoint((int) (c[0] * 1E6), (int) (c[1] * 1E6)), null);
	}

	/** Taps the marker of the place and returns the toast it shows. */
	private static String tap(MapView map, String place) {
		Point p = at(map, place);
		// The release lands ten pixels above the point, inside a marker whose bounds sit above its
		// point, as boundCenterBottom sets them.
		map.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, p.x, p.y - 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	private static StatisticsMap statisticsMap(Statistics stats) {
		// Row 4 of the statistics list starts the map activity.
		return Robolectric.buildActivity(StatisticsMap.class, choose(stats, 4)).setup().get();
	}

	/** A marker per country with its total, tap: totals by colour; menu: per region, tap: by appellation. */
	@Test
	public void mapMarksCountriesThenRegions() {
		StatisticsMap activity = statisticsMap(statistics());
		MapView map = (MapView) activity.findViewById(R.id.statmap);
		Map<String, String> countries = new TreeMap<String, String>();
		countries.put("Chile", "3");
		countries.put("France", "7");
		// France 7 and Chile 3; the wished Italy row has no marker.
		assertEquals(countries, drawnLabels(map));
		// France's toast gives totals by colour: Red 4+1, White 2.
		assertEquals("Red : 5\nWhite : 2", tap(map, "France"));

		// In region mode, France's regions are asked as "France,region" (Champagne as
		// Champagne-Ardenne) and Chile stays under its own name.
		shadowOf(activity).clickMenuItem(R.id.repartitionRegion);
		Map<String, String> regions = new TreeMap<String, String>();
		regions.put("Chile", "3");
		regions.put("France,Bordeaux", "5");
		regions.put("France,Champagne-Ardenne", "2");
		assertEquals(regions, drawnLabels(map));
		// A region toast names the key, then each appellation with its count.
		assertEquals("Chile\nMaipo : 3", tap(map, "Chile"));

		shadowOf(activity).clickMenuItem(R.id.repartitionPays);
		assertEquals(countries, drawnLabels(map));
	}

	/** Region keys: Sud-ouest and Beaujolais-Maconnais are asked as Landes and Macon; the tap finds their bottles. */
	@Test
	public void regionKeysUseReplacedNames() {
		bottle("France", "Red", "Sud-ouest", "Madiran", 2010, 2, 0);
		bottle("France", "Red", "Sud-ouest", "Cahors", 2011, 1, 0);
		bottle("France", "Red", "Beaujolais-Maconnais", "Fleurie", 2012, 4, 0);
		StatisticsMap activity = statisticsMap(statistics());
		MapView map = (MapView) activity.findViewById(R.id.statmap);
		shadowOf(activity).clickMenuItem(R.id.repartitionRegion);
		// Centre and zoom are set before drawing; at() projects through the same map, so the
		// matched x positions follow this view.
		map.getController().setCenter(new GeoPoint(46000000, 2000000));
		map.getController().setZoom(6);
		Map<String, String> regions = new TreeMap<String, String>();
		regions.put("Chile", "3");
		regions.put("France,Bordeaux", "5");
		regions.put("France,Champagne-Ardenne", "2");
		// Sud-ouest's Madiran 2 and Cahors 1 add up to 3 under Landes.
		regions.put("France,Landes", "3");
		// Fleurie's 4 bottles appear under Macon.
		regions.put("France,Macon", "4");
		assertEquals(regions, drawnLabels(map));
		// Appellations are listed in the order expected here, Madiran before Cahors.
		assertEquals("France,Landes\nMadiran : 2\nCahors : 1", tap(map, "France,Landes"));
	}
}
