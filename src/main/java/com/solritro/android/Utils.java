package com.solritro.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;
import android.view.View;
import android.widget.SpinnerAdapter;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
 * Static helpers shared by the screens.
 */
public class Utils {

	/**
	 * The server's address, without a trailing slash since callers append "/page.php". Set by the
	 * system property mycellar.server.
	 */
	public static String getBaseAdresse() {
		return System.getProperty("mycellar.server", "http://localhost:8080");
	}

	/**
	 * Loads an ad into the screen's banner, when its layout has one.
	 */
	public static void updatePub(Activity activity) {
		View ad = activity.findViewById(R.id.ad);
		if (ad instanceof AdView)
			((AdView) ad).loadAd(new AdRequest());
	}

	/**
	 * Keeps letters and digits only, accents dropped: "Vallée du Rhône" gives "ValleeduRhone".
	 * Resource and preference names are built from it.
	 */
	public static String RemoveSpaceFromString(String s) {
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("[^A-Za-z0-9]", "");
	}

	/**
	 * The entries of the array (none when arrayId is 0), then the values of the preference file
	 * prefName, in key order.
	 */
	public static ArrayList<String> getConcacPrefAndArray(Context context, int arrayId, String prefName) {
		ArrayList<String> list = new ArrayList<String>();
		if (arrayId != 0)
			list.addAll(Arrays.asList(context.getResources().getStringArray(arrayId)));

		SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(pref.getAll()).entrySet())
			list.add(entry.getValue().toString());
		return list;
	}

	/**
	 * Position of value in the array resource, -1 when absent.
	 */
	public static int getPositionInArrayRessource(Context context, int arrayId, String value) {
		return Arrays.asList(context.getResources().getStringArray(arrayId)).indexOf(value);
	}

	/**
	 * Position of value among the adapter's items, -1 when absent.
	 */
	public static int getPositionInSpinnerRessource(Context context, SpinnerAdapter adapter, String value) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).toString().equals(value))
				return i;
		}
		return -1;
	}

	/**
	 * Sets time from text written by Time.format2445. An empty or unreadable text leaves the
	 * epoch.
	 */
	public static void getTimeFromString(Time time, String value) {
		time.set(0L);
		try {
			if (value.length() > 0)
				time.parse(value);
		} catch (Exception e) {
			time.set(0L);
		}
	}

	/**
	 * The colour icon's drawable id, as text, for a red, white, rosé or sparkling colour name in
	 * English, French, German, Spanish or Italian; the generic wine icon otherwise.
	 */
	public static String getWineImgFromColorString(String couleur) {
		String c = RemoveSpaceFromString(couleur.replace("ß", "ss")).toLowerCase();
		if (Arrays.asList("red", "rouge", "rot", "rotwein", "tinto", "rojo", "rosso").contains(c))
			return String.valueOf(R.drawable.vinrouge);
		if (Arrays.asList("white", "blanc", "weiss", "weisswein", "blanco", "bianco").contains(c))
			return String.valueOf(R.drawable.vinblanc);
		if (Arrays.asList("rose", "rosado", "rosato", "rosewein").contains(c))
			return String.valueOf(R.drawable.vinrosee);
		if (Arrays.asList("sparkling", "petillant", "mousseux", "schaumwein", "sekt", "espumoso", "spumante").contains(c))
			return String.valueOf(R.drawable.vinpetillant);
		return String.valueOf(R.drawable.vin);
	}

	/**
	 * The flag drawable for a country name of the pays arrays, in any of their languages;
	 * R.drawable.others otherwise.
	 */
	public static int getResourceDrapeauFromName(Context context, String pays) {
		String p = RemoveSpaceFromString(pays).toLowerCase();
		if (Arrays.asList("france", "frankreich", "francia").contains(p))
			return R.drawable.france;
		if (Arrays.asList("italy", "italia", "italie", "italien").contains(p))
			return R.drawable.italy;
		if (Arrays.asList("spain", "espagne", "espana", "spanien").contains(p))
			return R.drawable.spain;
		if (Arrays.asList("switzerland", "suisse", "schweiz", "suiza", "svizzera").contains(p))
			return R.drawable.switzerland;
		if (Arrays.asList("argentina", "argentine", "argentinien").contains(p))
			return R.drawable.argentina;
		if (Arrays.asList("unitedstates", "etatsunis", "estadosunidos", "usa").contains(p))
			return R.drawable.etat_unis;
		if (Arrays.asList("morocco", "maroco", "maroc", "marokko", "marruecos", "marocco").contains(p))
			return R.drawable.marocco;
		if (Arrays.asList("algeria", "algerie", "algerien", "argelia").contains(p))
			return R.drawable.algeria;
		return R.drawable.others;
	}
}
