/*
 * Stand-in for the InMobi SDK's entry point (not the real SDK).
 */
package com.inmobi.commons;

import android.app.Activity;
import android.util.Log;

public final class InMobi {
	public static void initialize(Activity activity, String appId) {
		Log.i("InMobi", "initialized " + appId);
	}
}
