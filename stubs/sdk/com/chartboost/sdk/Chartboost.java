/*
 * Stand-in for the Chartboost SDK (not the real SDK). Caching succeeds when online and fails with
 * INTERNET_UNAVAILABLE when not. A shown interstitial or more-apps page stays on screen until
 * onBackPressed closes it; a rewarded video plays to the end and closes by itself. After showing
 * an impression it caches that kind and location again, as the SDK's auto-cache does. Callbacks
 * are posted to the main looper.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

import standin.StandIn;

public final class Chartboost {
	private static final String TAG = "Chartboost";
	private static final int INTERSTITIAL = 0, MORE_APPS = 1, REWARDED = 2;

	private static Activity sActivity;
	private static ChartboostDelegate sDelegate;
	private static final Set<String> sCached = new HashSet<String>();
	/** The impression on screen, as kind + location, or null. */
	private static String sOnScreen;

	/**
	 * The app ID and signature are ignored here, while the real SDK uses them to start its session
	 * with Chartboost.
	 */
	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		sActivity = activity;
		sCached.clear();
		sOnScreen = null;
	}

	public static void setLoggingLevel(CBLogging.Level level) {
		Log.i(TAG, "logging " + level);
	}

	public static void setDelegate(ChartboostDelegate delegate) {
		sDelegate = delegate;
	}

	public static void onCreate(Activity activity) { sActivity = activity; }
	public static void onStart(Activity activity) { lifecycle("onStart", activity); }
	public static void onResume(Activity activity) { lifecycle("onResume", activity); }
	public static void onPause(Activity activity) { lifecycle("onPause", activity); }
	public static void onStop(Activity activity) { lifecycle("onStop", activity); }

	private static void lifecycle(String event, Activity activity) {
		Log.v(TAG, event + " " + activity.getLocalClassName());
	}

	public static void cacheInterstitial(String location) { cache(INTERSTITIAL, location); }
	public static boolean hasInterstitial(String location) { return sCached.contains(INTERSTITIAL + location); }
	public static void showInterstitial(String location) { show(INTERSTITIAL, location); }

	public static void cacheMoreApps(String location) { cache(MORE_APPS, location); }
	public static boolean hasMoreApps(String location) { return sCached.contains(MORE_APPS + location); }
	public static void showMoreApps(String location) { show(MORE_APPS, location); }

	public static void cacheRewardedVideo(String location) { cache(REWARDED, location); }
	public static boolean hasRewardedVideo(String location) { return sCached.contains(REWARDED + location); }
	public static void showRewardedVideo(String location) { show(REWARDED, location); }

	/** True when an impression was on screen; it is closed. */
	public static boolean onBackPressed() {
		final String shown = sOnScreen;
		if (shown == null)
			return false;
		sOnScreen = null;
		final String location = shown.substring(1);
		StandIn.later(new Runnable() {
			public void run() {
				if (sDelegate == null)
					return;
				if (shown.charAt(0) - '0' == INTERSTITIAL) {
					sDelegate.didDismissInterstitial(location);
					sDelegate.didCloseInterstitial(location);
				} else {
					sDelegate.didDismissMoreApps(location);
					sDelegate.didCloseMoreApps(location);
				}
			}
		});
		return true;
	}

	private static void cache(final int kind, final String location) {
		// Only the network state decides the result here, and every failure is
		// INTERNET_UNAVAILABLE, while the real SDK reports many other impression errors.
		final boolean online = sActivity != null && StandIn.online(sActivity);
		StandIn.later(new Runnable() {
			public void run() {
				if (online)
					sCached.add(kind + location);
				if (sDelegate == null)
					return;
				CBError.CBImpressionError error = CBError.CBImpressionError.INTERNET_UNAVAILABLE;
				if (kind == INTERSTITIAL) {
					if (online) sDelegate.didCacheInterstitial(location);
					else sDelegate.didFailToLoadInterstitial(location, error);
				} else if (kind == MORE_APPS) {
					if (online) sDelegate.didCacheMoreApps(location);
					else sDelegate.didFailToLoadMoreApps(location, error);
				} else {
					if (online) sDelegate.didCacheRewardedVideo(location);
					else sDelegate.didFailToLoadRewardedVideo(location, error);
				}
			}
		});
	}

	private static void show(final int kind, final String location) {
		if (!sCached.remove(kind + location)) {
			Log.w(TAG, "show: nothing cached for " + location);
			return;
		}
		if (kind != REWARDED)
			sOnScreen = kind + location;
		StandIn.later(new Runnable() {
			public void run() {
				if (sDelegate == null)
					return;
				if (kind == INTERSTITIAL) {
					sDelegate.didDisplayInterstitial(location);
				} else if (kind == MORE_APPS) {
					sDelegate.didDisplayMoreApps(location);
				} else if (sDelegate.shouldDisplayRewardedVideo(location)) {
					sDelegate.willDisplayVideo(location);
					sDelegate.didDisplayRewardedVideo(location);
					// The reward is always 1 here, while the real SDK passes the reward set for
					// the campaign.
					sDelegate.didCompleteRewardedVideo(location, 1);
					sDelegate.didDismissRewardedVideo(location);
					sDelegate.didCloseRewardedVideo(location);
				}
			}
		});
		cache(kind, location);
	}
}
