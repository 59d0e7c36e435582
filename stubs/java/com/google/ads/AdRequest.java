// Stand-in for the Google AdMob Ads library (com.google.ads.AdRequest): a request for an ad,
// which this stand-in never fills.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		NO_FILL
	}
}
