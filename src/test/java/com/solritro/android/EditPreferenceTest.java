/*
 * Robolectric tests that drive EditPreference's settings list the way a user would. Each test
 * finds a row by its "identifiant" through click and clickRow, answers any dialog with press, and
 * hands picked files back with receiveResult. It then checks the outcome in shared preferences,
 * the alarm shadow, the latest toast, files on external storage, or the WineDB rows that cellar()
 * reads back. The helpers addWine and write prepare bottles and input files, and suppress plays
 * one full SuppItemFromPref round. open builds a fresh activity before each test, and every helper
 * works on that one activity.
 */
package com.solritro.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditPreferenceTest {
	/**
	 * The twenty column names of the CSV format, separated by ";" with nothing after the last one.
	 * Export is expected to write exactly this as its first line, and the wrong-header test
	 * derives its refused headers from it by renaming or dropping a column.
	 */
	private static final String HEADER = "pays;couleur;region;appellation;description;codebarre;annee;contenance;note;nbEnCave;conservation;iwant;nomvigneron;adresse;achat;dateAchat;prix;emplacement;nom;classification";
	private EditPreference activity;

	@Before
	public void open() {
		// setupActivity runs the activity through create, start and resume, so the list rows exist
		// before any test clicks them.
		activity = Robolectric.setupActivity(EditPreference.class);
	}

	/** The options menu's preferences opens EditPreference, which lists its ten rows. */
	@Test
	public void preferencesMenuOpensTheSettingsRows() throws Exception {
		TestHost.startServer();
		MyCellar main = Robolectric.buildActivity(MyCellar.class).create().get();
		shadowOf(main).clickMenuItem(R.id.preferencemenu);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(EditPreference.class.getName(), started.getComponent().getClassName());
		// Builds EditPreference from the intent MyCellar actually started, so the rows checked
		// belong to the screen the menu opens and not to a separately built one.
		ListView rows = (ListView) Robolectric.buildActivity(EditPreference.class, started).setup().get().findViewById(R.id.mainListView);
		int[] titles = { R.string.pays, R.string.couleur, R.string.region, R.string.appellation, R.string.notification,
				R.string.CodeBarre, R.string.Export, R.string.Import, R.string.ExportDB, R.string.ImportDB };
		assertEquals(titles.length, rows.getCount());
		for (int i = 0; i < titles.length; i++)
			assertEquals(main.getString(titles[i]), ((Map<?, ?>) rows.getItemAtPosition(i)).get("titre"));
	}

	/** The four rows reach SuppItemFromPref for the file AddBootle stored the values in; only the checked one goes. */
	@Test
	public void removalRowsDeleteTheCheckedAddedValues() {
		// The country and colour rows lead straight to SuppItemFromPref. The region row first asks
		// for a country, and the appellation row asks for a country and then a region.
		suppress(click(EditPreference.SUPP_PAYS), "Pays");
		suppress(click(EditPreference.SUPP_COLOR), "Couleur");
		Intent country = click(EditPreference.SUPP_REGION);
		// The preference file name is built from the chosen label with its spaces dropped, so
		// "United states" becomes "Unitedstates". For the appellation, "France" plus "Vallée du
		// Rhône" becomes "FranceValleeduRhone", with the accent dropped as well.
		suppress(clickRow(Robolectric.buildActivity(ChooseCountry.class, country).setup().get(), R.id.countryListView, "United states"), "Unitedstates");
		country = click(EditPreference.SUPP_APPELATION);
		Intent region = clickRow(Robolectric.buildActivity(ChooseCountry.class, country).setup().get(), R.id.countryListView, "France");
		assertEquals(ChooseRegion.class.getName(), region.getComponent().getClassName());
		suppress(clickRow(Robolectric.buildActivity(ChooseRegion.class, region).setup().get(), R.id.regionListView, "Vallée du Rhône"), "FranceValleeduRhone");
	}

	/** Yes stores the choice and sets the daily alarm; no stores it and cancels the alarm. */
	@Test
	public void notificationChoiceIsStoredAndSetsOrCancelsTheAlarm() {
		// The shadow lets the test read the alarms that EditPreference schedules or cancels
		// through the real AlarmManager service.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		// The "Notification" flag lives in the "MyCellarService" preference file, the same file
		// NotificationTest writes to switch the boot alarm off.
		SharedPreferences pref = activity.getSharedPreferences("MyCellarService", 0);
		click(EditPreference.NOTIFICATION);
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(pref.getBoolean("Notification", false));
		assertEquals(AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().getIntervalMs());
		click(EditPreference.NOTIFICATION);
		press(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(pref.getBoolean("Notification", true));
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		// Off again after a restart of the process, which forgets the alarm's pending intent.
		click(EditPreference.NOTIFICATION);
		press(AlertDialog.BUTTON_POSITIVE);
		// With the static field cleared, turning notifications off must still remove the alarm set
		// just before. The check after the next press fails if cancelling depends on that field
		// still being set.
		MyCellarService.pendingIntent = null;
		click(EditPreference.NOTIFICATION);
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	/** The barcode row hands a bottle id to the Barcode Scanner's share (encode) screen. */
	@Test
	public void barcodeRowSharesABottleIdWithBarcodeScanner() {
		// Registers an activity for the encode action under the scanner's package, so the barcode
		// row finds something to start.
		TestHost.installBarcodeScanner(activity, "com.google.zxing.client.android.encode.EncodeActivity",
				"com.google.zxing.client.android.ENCODE");
		Intent share = click(EditPreference.CODE_BARRE_GEN);
		assertEquals("com.google.zxing.client.android.ENCODE", share.getAction());
		assertEquals("com.google.zxing.client.android", share.getPackage());
		// The id may be negative, which is why the pattern accepts an optional minus sign before
		// the digits.
		assertTrue(share.getStringExtra("ENCODE_DATA").matches("Wine bootle id : -?\\d+"));
	}

	/** Without external storage a toast; with it, the header and the cellar's bottles, offered to send. */
	@Test
	public void csvExportWritesTheCellarAndOffersIt() throws Exception {
		// The second bottle has nothing left in the cellar. The expected file below holds only the
		// header and Margaux, so bottles at 0 are left out of the export.
		addWine("Margaux", 2, "A1");
		addWine("Drunk", 0, "A2");
		// Until the storage state is set to mounted, the export row starts nothing and shows only
		// the NoSDCard toast.
		assertNull(click(EditPreference.EXPORT_CSV));
		assertEquals(activity.getString(R.string.NoSDCard), ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent chooser = click(EditPreference.EXPORT_CSV);
		File csv = new File(Environment.getExternalStorageDirectory(), "VinDatabase.csv");
		// Each of the twenty fields is written followed by " ;". An empty field therefore shows as
		// " ;", the five empty buyer fields appear as five " ;" in a row, and the line ends with
		// the empty classification's " ;".
		assertEquals(Arrays.asList(HEADER, "France ;Red ;Bordeaux ;Pauillac ;Deep ; ;2010 ;75cl ;3.5 ;2 ;2020 ;0 ; ; ; ; ; ;A1 ;Margaux ; ;"),
				Files.readAllLines(csv.toPath()));
		assertSends(chooser, csv);
	}

	/** The picked file's good line is added, the short one counted as failed. */
	@Test
	public void csvImportAddsThePickedLinesAndCountsThem() throws Exception {
		// Choosing the import row starts a file picker; the file is then delivered as that
		// request's result.
		Intent pick = click(EditPreference.IMPORT_CSV);
		assertEquals("org.openintents.action.PICK_FILE", pick.getAction());
		// The file holds the header, one full twenty-field line, and one line with only three
		// fields.
		File csv = write("import.csv", HEADER + "\nItalia ;Rosso ;Toscana ;Chianti ; ; ;2015 ;75cl ;4.0 ;6 ;5 ;0 ; ; ; ; ; ;B2 ;Riserva ; ;\nItalia ;Rosso ;Toscana\n");
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(csv)));
		// The toast joins ImportBootle and the number of lines added, a newline, then ErreurImport
		// and the number that failed: one of each here.
		assertEquals(activity.getString(R.string.ImportBootle) + 1 + "\n" + activity.getString(R.string.ErreurImport) + 1,
				ShadowToast.getTextOfLatestToast());
		// The space before each ";" is gone from the stored values, and the note written as 4.0
		// reads back as 4.
		assertEquals(Arrays.asList("Italia|Rosso|Toscana|Chianti|||2015|75cl|4|6|5|0||||||B2|Riserva|"), cellar());

		// A file the import cannot open is reported.
		pick = click(EditPreference.IMPORT_CSV);
		// The name contains a space, and the URI below is built by plain concatenation without
		// percent-encoding it. The import cannot open that path and must report the failure in a
		// toast.
		File spaced = write("my cellar.csv", HEADER + "\n");
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file://" + spaced.getPath())));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Erreur d'import du fichier : "));
	}

	/** Export copies WineDB and offers it; import, once confirmed, puts the picked copy back in its place. */
	@Test
	public void databaseExportCopiesWineDbAndImportReplacesIt() throws Exception {
		// Links the package's folder under Robolectric's data directory to the app's real data
		// dir. A path built from Environment.getDataDirectory and the package name then reaches
		// the same WineDB file that getDatabasePath returns.
		Path link = Paths.get(Environment.getDataDirectory().getPath(), "data", "com.solritro.android");
		Files.createDirectories(link.getParent());
		// Removing any leftover link first keeps createSymbolicLink from failing because the
		// target already exists.
		Files.deleteIfExists(link);
		Files.createSymbolicLink(link, Paths.get(activity.getApplicationInfo().dataDir));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		addWine("Kept", 1, "A1");
		Intent chooser = click(EditPreference.EXPORT_SQLITE);
		File copy = new File(Environment.getExternalStorageDirectory(), "VinDatabase.db");
		// The export must be a byte-for-byte copy of the live WineDB file.
		assertArrayEquals(Files.readAllBytes(activity.getDatabasePath("WineDB").toPath()), Files.readAllBytes(copy.toPath()));
		assertSends(chooser, copy);

		// This bottle is added after the export, so the restored database must lose it; only
		// "Kept" remaining proves the file was replaced rather than merged.
		addWine("Added later", 1, "A2");
		// Unlike CSV import, this row first asks for confirmation and starts the picker only after
		// the positive button.
		assertNull(click(EditPreference.IMPORT_SQLITE));
		press(AlertDialog.BUTTON_POSITIVE);
		Intent pick = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(copy)));
		assertEquals(activity.getString(R.string.restaurationok), ShadowToast.getTextOfLatestToast());
		List<String> rows = cellar();
		assertEquals(1, rows.size());
		assertTrue(rows.get(0).contains("|Kept|"));

		// A file that cannot be copied in, and a copy that cannot be written, are reported.
		assertNull(click(EditPreference.IMPORT_SQLITE));
		press(AlertDialog.BUTTON_POSITIVE);
		pick = shadowOf(activity).getNextStartedActivity();
		// A content URI from a file manager cannot be copied in, so the import reports the failure
		// in a toast.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://org.openintents.filemanager/VinDatabase.db")));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Erreur d'import de la base de donn\u00e9es : "));
		// Replacing the earlier copy with a directory of the same name makes the next export
		// unable to write its file.
		Files.delete(copy.toPath());
		Files.createDirectory(copy.toPath());
		assertNull(click(EditPreference.EXPORT_SQLITE));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Erreur d'export de la base de donn\u00e9es : "));
	}

	/** A bottle with empty fields and the location "##" comes back from its exported line unchanged. */
	@Test
	public void csvRoundTripKeepsEmptyFieldsAndLocation() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		VinDatabase db = new VinDatabase(activity);
		// Every text field is empty and the location is "##". The count of 1 keeps the bottle in
		// the export, since bottles at 0 are left out.
		db.addWine("", "", "", "", "", "", 0, "", 0, 1, null, 0, 0, "", "", "", "", "", "##", "", "");
		db.close();
		// Export and then import of the same file leave the cellar holding the original bottle
		// plus its re-imported copy.
		click(EditPreference.EXPORT_CSV);
		Intent pick = click(EditPreference.IMPORT_CSV);
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "VinDatabase.csv"))));
		List<String> rows = cellar();
		// Both rows are identical, so empty fields and "##" survive the trip through the CSV
		// format unchanged.
		assertEquals(Arrays.asList("||||||0||0|1|0|0||||||##||", "||||||0||0|1|0|0||||||##||"), rows);
	}

	/** A header with a misnamed or a missing column refuses the file: nothing is added. */
	@Test
	public void csvImportRefusesAWrongHeader() throws Exception {
		// One header renames a column and the other drops the last one; the data line is valid, so
		// only the header can cause the refusal.
		for (String header : new String[] { HEADER.replace("couleur", "color"), HEADER.replace(";classification", "") }) {
			Intent pick = click(EditPreference.IMPORT_CSV);
			File csv = write("wrong.csv", header + "\nItalia ;Rosso ;Toscana ;Chianti ; ; ;2015 ;75cl ;4.0 ;6 ;5 ;0 ; ; ; ; ; ;B2 ;Riserva ; ;\n");
			shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(csv)));
			assertEquals(activity.getString(R.string.ErreurImportCSV), ShadowToast.getTextOfLatestToast());
			assertTrue(cellar().isEmpty());
		}
	}

	/** Clicks the settings row with this identifiant; returns the activity it started, if any. */
	private Intent click(int identifiant) {
		// Row identifiants are compared as strings, so the int constant is converted before
		// matching.
		return clickRow(activity, R.id.mainListView, String.valueOf(identifiant));
	}

	/**
	 * Clicks every row of the list whose "identifiant" or "titre" equals value, not only the first
	 * match. It then returns the next activity the screen started, or null when none was started.
	 */
	private Intent clickRow(Activity screen, int listId, String value) {
		ListView rows = (ListView) screen.findViewById(listId);
		for (int i = 0; i < rows.getCount(); i++) {
			Map<?, ?> row = (Map<?, ?>) rows.getItemAtPosition(i);
			if (value.equals(row.get("identifiant")) || value.equals(row.get("titre")))
				rows.performItemClick(null, i, i);
		}
		// getNextStartedActivity removes the intent it returns, so each call only sees activities
		// started since the previous one.
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Two values added the way AddBootle's + dialogs add them; SuppItemFromPref lists both and deletes the checked one. */
	private void suppress(Intent intent, String prefname) {
		assertEquals(SuppItemFromPref.class.getName(), intent.getComponent().getClassName());
		// Stores two entries whose key equals their value, as the notice above describes. They are
		// written before SuppItemFromPref is built, so its list shows exactly these two.
		activity.getSharedPreferences(prefname, 0).edit().putString("Added one", "Added one").putString("Added two", "Added two").commit();
		SuppItemFromPref supp = Robolectric.buildActivity(SuppItemFromPref.class, intent).setup().get();
		ListView values = (ListView) supp.findViewById(R.id.checkListView);
		assertEquals(2, values.getCount());
		for (int i = 0; i < values.getCount(); i++)
			values.setItemChecked(i, "Added one".equals(values.getItemAtPosition(i)));
		supp.findViewById(R.id.suppbutton).performClick();
		// Only the unchecked key may remain, and the screen must close once the delete button is
		// pressed.
		assertEquals(Arrays.asList("Added two"), new ArrayList<>(activity.getSharedPreferences(prefname, 0).getAll().keySet()));
		assertTrue(supp.isFinishing());
	}

	/** Presses a button of the dialog last shown and lets its handler run. */
	private void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Running the main looper's queued tasks lets work posted by the click handler finish
		// before the test checks its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Checks that the chooser wraps an ACTION_SEND whose stream is the given file's URI.
	 */
	private void assertSends(Intent chooser, File file) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	private void addWine(String nom, long nbEnCave, String emplacement) {
		VinDatabase db = new VinDatabase(activity);
		// Every bottle added here shares the same Bordeaux details; only the count, the location
		// and the name change between calls.
		db.addWine("France", "Red", "Bordeaux", "Pauillac", "Deep", "", 2010, "75cl", 3.5, nbEnCave, null, 2020, 0, "", "", "", "", "", emplacement, nom, "");
		db.close();
	}

	private File write(String name, String text) throws Exception {
		// Input files go in the app's cache dir, which the import then reads through a file URI.
		File file = new File(activity.getCacheDir(), name);
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	/** The cellar's bottles, their columns after _id joined by "|". */
	private List<String> cellar() {
		VinDatabase db = new VinDatabase(activity);
		// The rows come back sorted by name, which gives the round-trip and import assertions a
		// fixed order.
		WineCursor c = db.getWinesWithOutImage(WineCursor.SortBy.nom);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < c.getCount(); i++, c.moveToNext()) {
			// Column 0 is left out and the remaining columns are joined with "|", so the expected
			// strings hold only bottle data.
			StringBuilder row = new StringBuilder(c.getString(1));
			for (int j = 2; j < c.getColumnCount(); j++)
				row.append('|').append(c.getString(j));
			rows.add(row.toString());
		}
		c.close();
		db.close();
		return rows;
	}
}
