/*
 * Stand-in for Amazon Mobile Ads' registration (not the real SDK).
 */
package com.amazon.device.ads;

import android.util.Log;

public final class AdRegistration {
	private static boolean sLogging = false;

	public static void setAppKey(String appKey) {
		if (sLogging)
			Log.i("AmazonAds", "app key " + appKey);
	}

	public static void enableLogging(boolean enable) {
		sLogging = enable;
	}
}
