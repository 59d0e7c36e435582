package com.solritro.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import com.solritro.server.StandInServer;

/**
 * The host's part for the tests: the stand-in server, started once for the tests that share a
 * Robolectric sandbox (Help keeps the address in a static field), with Utils.getBaseAdresse()
 * pointed at it; and the main looper idled until the app's AsyncTasks have delivered.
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
