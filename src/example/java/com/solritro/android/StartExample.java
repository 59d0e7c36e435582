package com.solritro.android;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import com.solritro.server.StandInServer;

/**
 * Starts MyCellar the way a user does, with Robolectric as the host and the stand-in server of
 * stubs/server as the app's web service: the splash with the server's publicity, then the main
 * menu after 4 s. Prints the menu's rows and writes screenshots to target/. Not a test: run it with
 * mvn test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void start() throws Exception {
		StandInServer server = new StandInServer();
		server.start();
		System.setProperty("mycellar.server", server.getBaseAdresse());
		try {
			ActivityController<MyCellar> controller = Robolectric.buildActivity(MyCellar.class).create();
			MyCellar activity = controller.get();
			System.out.println("Splash with the publicity: " + (activity.findViewById(R.id.pub) != null));
			screenshot(activity.findViewById(android.R.id.content), "target/start-splash.png");
			controller.start().resume().visible();
			for (int i = 0; i < 50 && activity.findViewById(R.id.mainListView) == null; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			}
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
			ListView menu = (ListView) activity.findViewById(R.id.mainListView);
			System.out.println("MyCellar main menu:");
			for (int i = 0; i < menu.getCount(); i++) {
				Map<?, ?> row = (Map<?, ?>) menu.getItemAtPosition(i);
				System.out.println("  " + (i + 1) + ". " + row.get("titre") + " - " + row.get("description"));
			}
			screenshot(activity.getWindow().getDecorView(), "target/start-menu.png");
			System.out.println("Screenshots: target/start-splash.png, target/start-menu.png");
		} finally {
			server.stop();
		}
	}

	/** The splash's content, drawn before the window is shown; the menu's whole window, as the user sees it. */
	private static void screenshot(View root, String path) throws Exception {
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(new File(path))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
