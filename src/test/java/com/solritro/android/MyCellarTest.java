/*
 * Tests MyCellar's start sequence against the test server. After create alone the splash shows a
 * publicity image whose tap opens the site. The main list appears only once the activity is
 * started, resumed and made visible and the looper has run, with its seven rows in a fixed order.
 */
package com.solritro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyCellarTest {

	@Before
	public void server() throws Exception {
		TestHost.startServer();
	}

	/** The publicity's splash, its link on a tap, then the main menu's seven rows in order. */
	@Test
	public void startShowsSplashThenMainMenu() {
		// Only create has run, so the activity is still on its splash screen.
		ActivityController<MyCellar> controller = Robolectric.buildActivity(MyCellar.class).create();
		MyCellar activity = controller.get();
		ImageView pub = (ImageView) activity.findViewById(R.id.pub);
		assertNotNull(pub.getDrawable());
		pub.performClick();
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(Utils.getBaseAdresse() + "/index.php", link.getDataString());
		assertNull(activity.findViewById(R.id.mainListView));

		// The remaining lifecycle steps let the splash give way to the menu; idleUntil then waits
		// for the list to appear.
		controller.start().resume().visible();
		TestHost.idleUntil(() -> activity.findViewById(R.id.mainListView) != null);
		ListView menu = (ListView) activity.findViewById(R.id.mainListView);
		int[] titles = { R.string.approvisionnerLabel, R.string.RechercheCodeBarre, R.string.coupdecoeur, R.string.goodplan,
				R.string.ConsulterLabel, R.string.Statistics, R.string.aide };
		assertEquals(titles.length, menu.getCount());
		for (int i = 0; i < titles.length; i++)
			assertEquals(activity.getString(titles[i]), ((Map<?, ?>) menu.getItemAtPosition(i)).get("titre").toString().replaceAll(" \\(\\d+\\)$", ""));
	}
}
