/*
 * Tests that the main menu's help row and the options menu both open Help. Help loads its first
 * page from the test server started before each test, and a gallery offers ten topics that each
 * load their own page. A smaller test checks only that Fiche shows its layout text.
 */
package com.solritro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	@Before
	public void server() throws Exception {
		// Help loads its pages from this server, so it runs before any activity is built.
		TestHost.startServer();
	}

	/** The main menu's help row and the options menu's help open Help on page 1; a topic loads its page. */
	@Test
	public void helpShowsServerPagesAndTopics() throws Exception {
		MyCellar main = Robolectric.buildActivity(MyCellar.class).setup().get();
		// The main list appears only after the splash, so the test waits for it before clicking.
		TestHost.idleUntil(() -> main.findViewById(R.id.mainListView) != null);
		ListView menu = (ListView) main.findViewById(R.id.mainListView);
		// Position 6 is the seventh and last row, the help entry in the order MyCellarTest checks.
		menu.performItemClick(null, 6, 6);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Help.class.getName(), intent.getComponent().getClassName());
		shadowOf(main).clickMenuItem(R.id.aidemenu);
		assertEquals(Help.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		Help help = Robolectric.buildActivity(Help.class, intent).setup().get();
		WebView web = (WebView) help.findViewById(R.id.webview);
		String page1 = shadowOf(web).getLastLoadedUrl();
		assertEquals(Utils.getBaseAdresse() + "/Aide/Page1.html", page1);
		// Fetches the loaded address over HTTP to check that the server really serves page 1 and
		// not just that Help asked for it.
		try (InputStream in = new URL(page1).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1).contains("Help page 1 of 10"));
		}

		Gallery gallery = (Gallery) help.findViewById(R.id.gallery);
		assertEquals(10, gallery.getCount());
		// Topic positions start at 0 while page numbers start at 1, so topic 2 is help_gest and
		// loads Page3.
		TextView topic = (TextView) gallery.getAdapter().getView(2, null, gallery).findViewById(R.id.text);
		assertEquals(help.getString(R.string.help_gest), topic.getText().toString());
		gallery.performItemClick(null, 2, 2);
		assertEquals(Utils.getBaseAdresse() + "/Aide/Page3.html", shadowOf(web).getLastLoadedUrl());
	}

	/** Fiche shows its layout. */
	@Test
	public void ficheShowsItsLayout() {
		Fiche fiche = Robolectric.buildActivity(Fiche.class).setup().get();
		ArrayList<View> shown = new ArrayList<View>();
		// Exactly one view in Fiche's content must show the fiche text.
		shadowOf(fiche).getContentView().findViewsWithText(shown, fiche.getString(R.string.fiche), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, shown.size());
	}
}
