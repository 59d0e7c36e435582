/*
 * Tests the daily alarm that counts new server entries and posts notification 1, and the boot-time
 * scheduling of that alarm. Before each test a server of its own is started and seeded with three
 * entries; after each test it is stopped. alarm stores the two last-update dates, broadcasts
 * MyCellarService's action, runs the main looper, and returns whatever notification 1 now is.
 */
package com.solritro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotification;

import com.solritro.server.StandInServer;

/** The alarm counts what is new on the server, so it gets a server of its own with two bons plans and a coup de coeur. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	/**
	 * Stored as a last-update date, this is later than every entry the seeded server holds, so
	 * nothing is counted as new since it.
	 */
	private static final String LATER = "20991231T000000";
	private final Application app = RuntimeEnvironment.getApplication();
	private StandInServer server;

	@Before
	public void server() throws Exception {
		server = TestHost.startOwnServer();
		// Two bons plans and one coup de coeur, matching the counts 2 and 1 the first test
		// expects.
		for (String call : new String[] { "/WineDBAddBonPlan.php", "/WineDBAddBonPlan.php", "/WineDBAddCoupDeCoeur.php" })
			TestHost.post(call);
	}

	@After
	public void restore() throws Exception {
		TestHost.stopOwnServer(server);
	}

	private Notification alarm(String lastBonPlan, String lastCoupDeCoeur) {
		app.getSharedPreferences("MyCellarService", Context.MODE_PRIVATE).edit().putString("LAST_UPDATE_BONPLAN", lastBonPlan)
				.putString("LAST_UPDATE_COUPDECOEUR", lastCoupDeCoeur).commit();
		// The broadcast is only delivered and handled once the main looper runs. The result is
		// read from notification id 1, and null means nothing was posted.
		app.sendBroadcast(new Intent(MyCellarService.CUSTOM_INTENT));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	/** The alarm: what is new since the stored dates is counted and notified; the notification opens the bons plans. */
	@Test
	public void alarmNotifiesNewBonsPlansAndCoupsDeCoeur() {
		Notification notification = alarm("", "");
		ShadowNotification shown = shadowOf(notification);
		assertEquals(app.getString(R.string.nofication_desc), shown.getContentTitle().toString());
		// One line per kind in the form count, " : ", label, with bons plans first.
		assertEquals("2 : " + app.getString(R.string.goodplan) + "\n1 : " + app.getString(R.string.coupdecoeur), shown.getContentText().toString());
		assertEquals(R.drawable.wineicon, notification.icon);
		// When bons plans are new, tapping the notification opens ShowBonPlan.
		assertEquals(ShowBonPlan.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/** Only coups de coeur new: the notification opens them; nothing new: no notification. */
	@Test
	public void alarmNotifiesOnlyWhatIsNew() {
		Notification notification = alarm(LATER, "");
		// With the bons plans date set to LATER, the first line counts 0 and the tap opens
		// ShowCoupDeCoeur instead.
		assertTrue(shadowOf(notification).getContentText().toString().startsWith("0 : "));
		assertEquals(ShowCoupDeCoeur.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		assertNull(alarm(LATER, LATER));
	}

	/** At boot: the daily alarm at 20:50 that sends MyCellarService its action; none when notifications are off. */
	@Test
	public void bootSchedulesAlarmUnlessNotificationsOff() {
		// No "Notification" preference is stored yet here, and boot still schedules the alarm.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		// 20 * 60 + 50 is 1250 minutes after midnight, compared in local time.
		assertEquals(20 * 60 + 50, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
		Intent sent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(MyCellarService.CUSTOM_INTENT, sent.getAction());
		assertEquals(MyCellarService.class.getName(), sent.getComponent().getClassName());

		// Cancelling the first alarm makes the null below show that the second boot added none.
		alarms.cancel(alarm.operation);
		app.getSharedPreferences("MyCellarService", Context.MODE_PRIVATE).edit().putBoolean("Notification", false).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
	}
}
