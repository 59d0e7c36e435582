/*
 * Drives the AddBootle form under Robolectric, one user scenario per test: opened from the main
 * menu, from ShowBootle's edit item, or with a BOOTLE_ID extra. Each test then checks spinner
 * contents and selections, dialogs, started intents, the stored row and, for the first test, the
 * server's copy. Rows are created through insert, which opens its own VinDatabase and closes it
 * with try-with-resources; later checks read back through fresh VinDatabase instances. Listener
 * work posted to the main looper only shows up after idle() or TestHost.idleUntil, so assertions
 * come after one of them. Geocoder lookups go to GeocoderShadow through @Config.
 */
package com.solritro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

/**
 * Native graphics mode makes Bitmap and Canvas hold real pixels and sizes, which the photo test
 * relies on when it compares scaled widths and heights.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddBootleTest.GeocoderShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddBootleTest {

	/** Stands in for the geocoding service: every address is at 45.5, 4.75. */
	@Implements(Geocoder.class)
	public static class GeocoderShadow {
		/**
		 * StatisticsMap.showAdresse only centres the map when exactly one Address comes back, so
		 * this always returns a one-element list and ignores maxResults.
		 */
		@Implementation
		protected List<Address> getFromLocationName(String locationName, int maxResults) {
			Address a = new Address(Locale.US);
			// 45.5 and 4.75 times 1E6 give 45500000 and 4750000, the E6 values
			// mapButtonCentresOnAddress asserts.
			a.setLatitude(45.5);
			a.setLongitude(4.75);
			return Arrays.asList(a);
		}
	}

	@Before
	public void server() throws Exception {
		// As a @Before method, this runs before every test method.
		TestHost.startServer();
	}

	private static AddBootle open(Intent intent) {
		// setup() takes the activity through create, start, resume and visible, so its views and
		// spinner adapters exist before a test reads them.
		return Robolectric.buildActivity(AddBootle.class, intent).setup().get();
	}

	private static void idle() {
		// Runs the main-looper tasks that are due now; spinner selection callbacks posted by
		// setSelection only run here.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	private static List<String> items(Activity a, int spinnerId) {
		// Reads the adapter's items rather than the drawn rows, so an empty list gives an empty
		// result.
		SpinnerAdapter ad = ((Spinner) a.findViewById(spinnerId)).getAdapter();
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < ad.getCount(); i++)
			l.add(ad.getItem(i).toString());
		return l;
	}

	/** Selects the value as a user does and lets the listeners run. */
	private static void select(Activity a, int spinnerId, String value) {
		((Spinner) a.findViewById(spinnerId)).setSelection(items(a, spinnerId).indexOf(value));
		// The value must be among the spinner's items, since its position comes from indexOf on
		// them.
		idle();
	}

	/**
	 * Joins each spinner's selected item with one space, then trims the leading space. Spinners
	 * showing France, Alsace and 75 cl give "France Alsace 75 cl"; a spinner with no selection
	 * adds the word null.
	 */
	private static String selected(Activity a, int... spinnerIds) {
		String s = "";
		for (int id : spinnerIds)
			s += " " + ((Spinner) a.findViewById(id)).getSelectedItem();
		return s.trim();
	}

	private static List<String> array(Activity a, String name) {
		// Finds the array resource by its name at run time; an unknown name gives identifier 0,
		// and getStringArray then throws Resources.NotFoundException.
		return Arrays.asList(a.getResources().getStringArray(a.getResources().getIdentifier(name, "array", a.getPackageName())));
	}

	private static int insert(String pays, String couleur, String region, String appellation, String nom, String code) {
		try (VinDatabase db = new VinDatabase(RuntimeEnvironment.getApplication())) {
			// addWine returns a long, and the cast gives the int that tests pass as "identifiant"
			// or "BOOTLE_ID". The last argument is the classification.
			return (int) db.addWine(pays, couleur, region, appellation, "", code, 2015, "75 cl", 3, 2, null, 5, 0, "", "", "", "2020-01-01", "", "##", nom, "AOC");
		}
	}

	/** Types the value in a + button's dialog, presses OK, finds it stored under prefName and listed. */
	private static void addValue(AddBootle a, int buttonId, String prefName, int spinnerId, String value) {
		a.findViewById(buttonId).performClick();
		// Only valid right after the click, because it returns the most recently shown alert
		// dialog.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) d.findViewById(R.id.addapppellationtext)).setText(value);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The value is stored with itself as key, the same layout SuppItemFromPref reads back.
		assertEquals(value, a.getSharedPreferences(prefName, 0).getString(value, null));
		assertTrue(items(a, spinnerId).contains(value));
	}

	/** Main menu, add: defaults and chained lists; save writes the row, sends it to the server, offers bon plan / coup de coeur. */
	@Test
	public void addFromMainMenuSavesLocallyAndOnline() throws Exception {
		MyCellar main = Robolectric.buildActivity(MyCellar.class).setup().get();
		// The menu list only appears after the splash, so the looper is driven until it exists.
		TestHost.idleUntil(() -> main.findViewById(R.id.mainListView) != null);
		ListView menu = (ListView) main.findViewById(R.id.mainListView);
		// Row 0 of the main menu is the entry that starts AddBootle; its intent is then replayed
		// by open.
		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
		AddBootle a = open(shadowOf(main).getNextStartedActivity());
		assertEquals("France Alsace 75 cl", selected(a, R.id.spinnerpays, R.id.spinnerregion, R.id.spinnercontenance));
		assertEquals(array(a, "FranceAlsaceAppelation"), items(a, R.id.spinnerappelation));
		// The year picker defaults to the year before the current one; a run during year Y expects
		// Y - 1.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 1, ((NumberPicker) a.findViewById(R.id.yearNumberPicker)).value);
		select(a, R.id.spinnerpays, "Spain");
		// Picking a country refills the region list from the array named after it, and a region
		// refills the appellations.
		assertEquals(array(a, "SpainRegion"), items(a, R.id.spinnerregion));
		select(a, R.id.spinnerregion, "Rioja");
		assertEquals(array(a, "SpainRiojaAppelation"), items(a, R.id.spinnerappelation));

		type(a, R.id.autocompletetextviewnom, "Vina J2");
		type(a, R.id.codebar, "J2-0001");
		a.findViewById(R.id.suivantbutton).performClick();
		// ProgressDialog is an AlertDialog too, so the latest dialog is only the offer once the
		// progress dialog is no longer the latest.
		TestHost.idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.addbonplanorsugestion), shadowOf(offer).getMessage().toString());
		assertEquals(a.getString(R.string.goodplan) + a.getString(R.string.coupdecoeur),
				offer.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "" + offer.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
		// GetWine with a barcode gives the row id, and GetWine with that id gives the WineCursor.
		WineCursor c = new VinDatabase(a).GetWine(new VinDatabase(a).GetWine("J2-0001"));
		assertEquals("Spain Rioja Vina J2", c.getColPays() + " " + c.getColRegion() + " " + c.getColNom());
		// Reads the bottle back from the server by barcode, decoded as ISO-8859-1, RestClient's
		// default when no charset is named.
		String kept = new String(new URL(Utils.getBaseAdresse() + "/WineDBGet.php?codebarre=J2-0001").openStream().readAllBytes(), "ISO-8859-1");
		assertTrue(kept, kept.contains("<nom>Vina J2</nom>") && kept.contains("<region>Rioja</region>"));

		// Declining both offers still ends the form with RESULT_OK.
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	/** ShowBootle's edit fills the form from the row; save updates it and ShowBootle redraws. */
	@Test
	public void editFromShowBootleUpdatesTheRow() {
		int id = insert("Spain", "White", "Rioja", "Rioja", "Vina J3", "J3-0001");
		// ShowBootle takes the row id as "identifiant"; AddBootle takes it as "BOOTLE_ID".
		ShowBootle show = Robolectric.buildActivity(ShowBootle.class, new Intent().putExtra("identifiant", id)).setup().get();
		shadowOf(show).clickMenuItem(R.id.editBootle);
		Intent edit = shadowOf(show).getNextStartedActivity();
		AddBootle a = open(edit);
		// In edit mode the save button carries the edit label instead of its add label.
		assertEquals(a.getString(R.string.edit), text(a, R.id.suivantbutton));
		assertEquals("Spain White Rioja Rioja", selected(a, R.id.spinnerpays, R.id.spinnercouleur, R.id.spinnerregion, R.id.spinnerappelation));
		assertEquals("Vina J3", text(a, R.id.autocompletetextviewnom));

		type(a, R.id.descriptionText, "Edited J3");
		a.findViewById(R.id.suivantbutton).performClick();
		TestHost.idleUntil(a::isFinishing);
		assertEquals("Edited J3", new VinDatabase(a).GetWine(id).getColDescription());
		// Hands AddBootle's result code back to ShowBootle, whose redraw is checked on
		// commentaire_fiche.
		shadowOf(show).receiveResult(edit, shadowOf(a).getResultCode(), null);
		assertEquals("Edited J3", text(show, R.id.commentaire_fiche));

		// A bottle without a classification: its list keeps its first entry, whatever the colour.
		int bare;
		try (VinDatabase db = new VinDatabase(RuntimeEnvironment.getApplication())) {
			// Here the classification is null instead of "AOC".
			bare = (int) db.addWine("Spain", "White", "Rioja", "Rioja", "", "J3-0002", 2015, "75 cl", 3, 2, null, 5, 0, "", "", "", "", "", "##", "", null);
		}
		AddBootle b = open(new Intent().putExtra("BOOTLE_ID", bare));
		assertEquals("White -", selected(b, R.id.spinnercouleur, R.id.spinnerclassification));
	}

	/** A + button stores the value in the preference file its list reads; the list shows it, whatever was selected before. */
	@Test
	public void plusButtonsAddListValues() {
		AddBootle a = open(new Intent());
		// Preference files follow AddBootle's naming: "Couleur", "Pays", the country name for
		// regions, country plus region for appellations.
		addValue(a, R.id.addcouleurbutton, "Couleur", R.id.spinnercouleur, "Orange");
		addValue(a, R.id.addregionbutton, "France", R.id.spinnerregion, "Lorraine");
		addValue(a, R.id.addappelationbutton, "FranceAlsace", R.id.spinnerappelation, "Edelzwicker");
		addValue(a, R.id.addpaysbutton, "Pays", R.id.spinnerpays, "Chile");

		// A region added under another country than the one whose third region was selected.
		select(a, R.id.spinnerregion, array(a, "FranceRegion").get(2));
		select(a, R.id.spinnerpays, "Chile");
		addValue(a, R.id.addregionbutton, "Chile", R.id.spinnerregion, "Maipo");
		assertEquals("Chile Maipo", selected(a, R.id.spinnerpays, R.id.spinnerregion));
		// Any value added while a country without regions is selected.
		addValue(a, R.id.addpaysbutton, "Pays", R.id.spinnerpays, "Hungary");
		select(a, R.id.spinnerpays, "Hungary");
		addValue(a, R.id.addcouleurbutton, "Couleur", R.id.spinnercouleur, "Clairet");
		assertEquals("Hungary", selected(a, R.id.spinnerpays));
		// Adding a colour under a country with no regions leaves the region and appellation lists
		// empty.
		assertTrue(items(a, R.id.spinnerregion).isEmpty() && items(a, R.id.spinnerappelation).isEmpty());
	}

	/** Camera and picked pictures show scaled and rotate; the photo is saved; ShowBootle shows it full screen on a tap. */
	@Test
	public void photoIsShownRotatedAndSaved() throws Exception {
		AddBootle a = open(new Intent());
		ImageView image = (ImageView) a.findViewById(R.id.bootleImage);
		// The placeholder's intrinsic height is the height the photo is scaled to.
		int height = image.getDrawable().getIntrinsicHeight();
		a.findViewById(R.id.takePicture).performClick();
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888)));
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// The 40x80 camera bitmap is scaled to the placeholder height with its 1:2 ratio kept: a
		// 200-pixel placeholder gives 100x200.
		assertEquals(height / 2 + "x" + height, shown.getWidth() + "x" + shown.getHeight());
		shadowOf(a).clickMenuItem(R.id.rotatepicture);
		assertEquals(height / 2, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
		// The tag keeps the unscaled bitmap; rotating 40x80 makes it 80 wide.
		assertEquals(80, ((Bitmap) image.getTag()).getWidth());

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/external/images/media/5");
		// The content resolver serves these PNG bytes when the form opens the picked Uri.
		shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		image.performClick();
		Intent gallery = shadowOf(a).getNextStartedActivity();
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
		int screen = a.getWindowManager().getDefaultDisplay().getWidth();
		// The picked 300x100 image is kept at screen width; after rotation, its height is the
		// screen width.
		assertEquals(screen, ((Bitmap) image.getTag()).getWidth());
		shadowOf(a).clickMenuItem(R.id.rotatepicture);
		assertEquals(screen, ((Bitmap) image.getTag()).getHeight());

		type(a, R.id.codebar, "J5-0001");
		a.findViewById(R.id.suivantbutton).performClick();
		int id = new VinDatabase(a).GetWine("J5-0001");
		// The stored image is the rotated one, so its height is the screen width.
		assertEquals(screen, new VinDatabase(a).GetWine(id).getBootleImage().getHeight());
		ShowBootle show = Robolectric.buildActivity(ShowBootle.class, new Intent().putExtra("identifiant", id)).setup().get();
		show.findViewById(R.id.image_fiche).performClick();
		assertEquals(screen, ((BitmapDrawable) ((ImageView) show.findViewById(R.id.fullimage)).getDrawable()).getBitmap().getHeight());
	}

	/** The scan button starts the Barcode Scanner; its result fills the barcode field. */
	@Test
	public void scanFillsBarcode() {
		AddBootle a = open(new Intent());
		String action = "com.google.zxing.client.android.SCAN";
		// Registers an activity for the scan action, so the button's intent resolves instead of
		// failing.
		TestHost.installBarcodeScanner(a, "CaptureActivity", action);
		a.findViewById(R.id.scanbarcodebutton).performClick();
		Intent scan = shadowOf(a).getNextStartedActivity();
		assertEquals(action, scan.getAction());
		shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "3760001230006").putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
		assertEquals("3760001230006", text(a, R.id.codebar));
		// A cancelled scan keeps the field.
		a.findViewById(R.id.scanbarcodebutton).performClick();
		// A RESULT_CANCELED answer with no data leaves the barcode field as it was.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals("3760001230006", text(a, R.id.codebar));
	}

	/** The date button's picker writes the picked date as yyyy-MM-dd. */
	@Test
	public void pickedDateShowsAsIsoDate() {
		AddBootle a = open(new Intent());
		shadowOf(a).clickMenuItem(R.id.addmagasin);
		a.findViewById(R.id.pickDate).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 1 is February and the field reads 2021-02-03.
		d.updateDate(2021, 1, 3);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("2021-02-03", text(a, R.id.dateAchat));
	}

	/** The map button opens StatisticsMap centred on the geocoded address. */
	@Test
	public void mapButtonCentresOnAddress() {
		AddBootle a = open(new Intent());
		shadowOf(a).clickMenuItem(R.id.addvigneron);
		type(a, R.id.adresse, "1 rue du Vin, Tain");
		a.findViewById(R.id.localisation).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals("1 rue du Vin, Tain", intent.getStringExtra("adresse"));
		MapView view = (MapView) Robolectric.buildActivity(StatisticsMap.class, intent).setup().get().findViewById(R.id.statmap);
		// The map's centre is read back by projecting its middle pixel.
		GeoPoint centre = view.getProjection().fromPixels(view.getWidth() / 2, view.getHeight() / 2);
		assertEquals(45500000, centre.getLatitudeE6());
		assertEquals(4750000, centre.getLongitudeE6());
	}

	/** The name field suggests the cellar's names, then the fixed list's, that contain the text; an empty cellar the fixed list's. */
	@Test
	public void nameFieldSuggestsCellarThenFixedNames() {
		AddBootle a = open(new Intent());
		AutoCompleteTextView nom = (AutoCompleteTextView) a.findViewById(R.id.autocompletetextviewnom);
		nom.requestFocus();
		nom.setText("vaill");
		// AutoCompleteTextView filters on a worker thread, so the looper is driven until
		// suggestions arrive.
		TestHost.idleUntil(() -> nom.getAdapter().getCount() > 0);
		// Matching ignores case and accepts the text anywhere in a name, so "vaill" matches
		// Clavaillon as well as Vaillons.
		assertEquals("Clavaillon Vaillons", nom.getAdapter().getItem(0) + " " + nom.getAdapter().getItem(1));
		insert("France", "Red", "Bourgogne", "Chablis", "Cuvee Vaillons J9", "J9-0001");
		nom.setText("vaillons");
		TestHost.idleUntil(() -> "Cuvee Vaillons J9".equals(nom.getAdapter().getItem(0)));
		// With "vaillons", Clavaillon no longer matches; the cellar's name comes first, then the
		// fixed list's Vaillons.
		assertEquals(2, nom.getAdapter().getCount());
		assertEquals("Cuvee Vaillons J9", nom.getAdapter().getItem(0));
		assertEquals("Vaillons", nom.getAdapter().getItem(1));
	}

	/** A country without arrays has empty region and appellation lists, plus the values added under it. */
	@Test
	public void countryWithoutArraysListsOnlyAddedValues() {
		// Chile and Peru are in the country list only through the "Pays" file, and Maipo only
		// through the "Chile" file.
		RuntimeEnvironment.getApplication().getSharedPreferences("Pays", 0).edit().putString("Chile", "Chile").putString("Peru", "Peru").commit();
		RuntimeEnvironment.getApplication().getSharedPreferences("Chile", 0).edit().putString("Maipo", "Maipo").commit();
		AddBootle a = open(new Intent());
		select(a, R.id.spinnerpays, "Peru");
		assertTrue(items(a, R.id.spinnerregion).isEmpty());
		assertTrue(items(a, R.id.spinnerappelation).isEmpty());
		select(a, R.id.spinnerpays, "Chile");
		assertEquals(Arrays.asList("Maipo"), items(a, R.id.spinnerregion));
		assertTrue(items(a, R.id.spinnerappelation).isEmpty());
	}

	/** Editing: pays, region and appellation in no list are added to their spinners; an unknown colour closes the form. */
	@Test
	public void editAddsStoredValuesMissingFromLists() {
		// The stored country, region and appellation appear in no array, yet editing selects them.
		AddBootle a = open(new Intent().putExtra("BOOTLE_ID", insert("Chile", "Red", "Maipo", "Alto Maipo", "Vina R1", "R1-0001")));
		assertEquals("Chile Maipo Alto Maipo", selected(a, R.id.spinnerpays, R.id.spinnerregion, R.id.spinnerappelation));
		assertFalse(a.isFinishing());

		// Robolectric gives each test a fresh application, so the Orange added in
		// plusButtonsAddListValues is not a known colour here, and the form finishes with
		// RESULT_CANCELED.
		AddBootle b = open(new Intent().putExtra("BOOTLE_ID", insert("France", "Orange", "Alsace", "Alsace", "Vina R2", "R1-0002")));
		assertTrue(b.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
	}
}
