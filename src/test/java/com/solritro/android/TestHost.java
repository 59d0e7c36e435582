package com.solritro.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import com.solritro.server.StandInServer;

/**
 * The host's part for the tests: the stand-in server, started once for the tests that share a
 * Robolectric sandbox (Help keeps the address in a static field), with Utils.getBaseAdresse()
 * pointed at it; what other users post to it; the Barcode Scanner app; and the main looper idled
 * until the app's AsyncTasks have delivered.
 */
final class TestHost {
	private static StandInServer server;

	static synchronized StandInServer startServer() throws IOException {
		if (server == null) {
			server = new StandInServer();
			server.start();
		}
		System.setProperty("mycellar.server", server.getBaseAdresse());
		return server;
	}

	/** A server of the test's own, for tests that count everything the server holds. */
	static StandInServer startOwnServer() throws IOException {
		startServer();
		StandInServer own = new StandInServer();
		own.start();
		System.setProperty("mycellar.server", own.getBaseAdresse());
		return own;
	}

	/** Stops the test's own server and points the app back at the shared one. */
	static void stopOwnServer(StandInServer own) throws IOException {
		own.stop();
		startServer();
	}

	/** What another user posts: a call to the server with these name, value pairs. */
	static void post(String call, String... nameValuePairs) throws IOException {
		RestClient client = new RestClient(Utils.getBaseAdresse() + call);
		for (int i = 0; i < nameValuePairs.length; i += 2)
			client.AddParam(nameValuePairs[i], nameValuePairs[i + 1]);
		client.Execute(RestClient.RequestMethod.GET);
	}

	/** MyCellar as recreated: straight to the main menu. */
	static MyCellar mainMenu() {
		Bundle state = new Bundle();
		state.putBoolean("FIRST", false);
		return Robolectric.buildActivity(MyCellar.class).setup(state).get();
	}

	/** Installs a Barcode Scanner activity that takes the action. */
	static void installBarcodeScanner(Context context, String activity, String action) {
		ComponentName scanner = new ComponentName("com.google.zxing.client.android", activity);
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(scanner);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(scanner, filter);
	}

	/** Idles the main looper until the condition holds, for at most 10 s. */
	static void idleUntil(BooleanSupplier condition) {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("condition not reached", condition.getAsBoolean());
	}
}
