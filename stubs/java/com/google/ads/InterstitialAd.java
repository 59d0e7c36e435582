// Stand-in for the Google AdMob Ads library (com.google.ads.InterstitialAd): a full-screen ad
// that shows nothing.
package com.google.ads;

public class InterstitialAd implements Ad {
	public void show() {
	}
}
