// Stand-in for the Google AdMob Ads library (com.google.ads.Ad): the ad a listener hears about.
package com.google.ads;

public interface Ad {
}
