// Stand-in for the Google Analytics for Android library (GoogleAnalyticsTracker): it accepts
// the tracking calls the app makes and sends nothing anywhere.
package com.google.android.apps.analytics;

import android.content.Context;

public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	public void start(String accountId, Context context) {
	}

	public void trackPageView(String pageUrl) {
	}

	public void dispatch() {
	}

	public void stop() {
	}
}
