/*
 * Stand-in for Flurry analytics (not the real SDK): open sessions are counted in memory, and each
 * session change and event is logged under the tag "FlurryAgent". Nothing is sent anywhere.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";
	private static boolean sLogEvents = true;
	private static int sSessions = 0;

	public static void setVersionName(String version) {
		Log.i(TAG, "version " + version);
	}

	public static void setLogEvents(boolean logEvents) {
		sLogEvents = logEvents;
	}

	public static void setCaptureUncaughtExceptions(boolean capture) {
		Log.i(TAG, "capture exceptions " + capture);
	}

	public static void onStartSession(Context context, String apiKey) {
		sSessions++;
		Log.i(TAG, "session start " + apiKey + " (" + sSessions + " open)");
	}

	public static void onEndSession(Context context) {
		if (sSessions > 0)
			sSessions--;
		Log.i(TAG, "session end (" + sSessions + " open)");
	}

	public static void setUserId(String userId) {
		Log.i(TAG, "user " + userId);
	}

	public static void logEvent(String eventName, Map<String, String> parameters, boolean timed) {
		if (!sLogEvents)
			return;
		String event = eventName + " " + new HashMap<String, String>(parameters) + (timed ? " timed" : "");
		Log.i(TAG, "event " + event);
	}

	public static void endTimedEvent(String eventName) {
		Log.i(TAG, "end " + eventName);
	}

	public static void onPageView() {
		Log.i(TAG, "page view");
	}
}
