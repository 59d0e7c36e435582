package com.solritro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.text.format.Time;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** AddBootle's cascade: every pays names its Region array and every region its Appelation array; an absent value is at -1. */
	@Test
	public void namesFindRegionAndAppellationArrays() {
		for (String pays : context.getResources().getStringArray(R.array.pays)) {
			int regions = array(Utils.RemoveSpaceFromString(pays) + "Region");
			assertNotEquals(pays, 0, regions);
			for (String region : context.getResources().getStringArray(regions))
				assertNotEquals(pays + region, 0, array(Utils.RemoveSpaceFromString(pays + region + "Appelation")));
		}
		assertEquals(R.array.SpainCValencianaAppelation, array(Utils.RemoveSpaceFromString("Spain" + "C. Valenciana" + "Appelation")));
		assertEquals(R.array.SpainCatalunaAppelation, array(Utils.RemoveSpaceFromString("Spain" + "Cataluña" + "Appelation")));
		assertEquals(-1, Utils.getPositionInArrayRessource(context, R.array.pays, "Atlantis"));
	}

	/** The last-update dates: a format2445 text reads back; an empty or unreadable one gives the epoch, so all counts as new. */
	@Test
	public void timeReadsStoredTextElseEpoch() {
		Time stored = new Time();
		stored.set(0, 30, 12, 14, 6, 2011);
		Time read = new Time();
		Utils.getTimeFromString(read, stored.format2445());
		assertEquals(stored.toMillis(false), read.toMillis(false));
		for (String text : new String[] { "", "not a date" }) {
			Utils.getTimeFromString(read, text);
			assertEquals(0L, read.toMillis(false));
		}
	}

	private int array(String name) {
		return context.getResources().getIdentifier(name, "array", context.getPackageName());
	}
}
