/*
 * Stand-in for the AdColony SDK (not the real SDK): configuring starts afresh and fetches a video
 * for each zone when online, and a shown video is fetched again afterwards. Availability changes
 * and the video's callbacks are posted to the main looper.
 */
package com.jirbo.adcolony;

import android.app.Activity;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.StandIn;

public final class AdColony {
	private static Activity sActivity;
	private static boolean sPaused = false;
	private static final Set<String> sReadyZones = new HashSet<String>();
	static final List<AdColonyV4VCListener> sRewardListeners = new ArrayList<AdColonyV4VCListener>();
	private static final List<AdColonyAdAvailabilityListener> sAvailabilityListeners = new ArrayList<AdColonyAdAvailabilityListener>();

	public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
		sActivity = activity;
		sPaused = false;
		sReadyZones.clear();
		sRewardListeners.clear();
		sAvailabilityListeners.clear();
		for (String zone : zoneIds)
			fetch(zone);
	}

	public static boolean isTablet() {
		return sActivity != null && sActivity.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	public static void addV4VCListener(AdColonyV4VCListener listener) {
		sRewardListeners.add(listener);
	}

	public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
		sAvailabilityListeners.add(listener);
	}

	public static void resume(Activity activity) {
		sActivity = activity;
		sPaused = false;
	}

	public static void pause() {
		sPaused = true;
	}

	static boolean isReady(String zone) {
		return !sPaused && sReadyZones.contains(zone);
	}

	static void setReady(String zone, boolean ready) {
		if (ready ? sReadyZones.add(zone) : sReadyZones.remove(zone))
			for (AdColonyAdAvailabilityListener l : sAvailabilityListeners)
				l.onAdColonyAdAvailabilityChange(ready, zone);
	}

	static void fetch(final String zone) {
		if (sActivity == null || !StandIn.online(sActivity))
			return;
		StandIn.later(new Runnable() {
			public void run() {
				setReady(zone, true);
			}
		});
	}
}
