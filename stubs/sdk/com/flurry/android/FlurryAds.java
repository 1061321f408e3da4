/*
 * Stand-in for Flurry's ad SDK (not the real SDK): a fetch succeeds when online and fails when
 * not; displaying a fetched ad opens it, plays the video to the end and closes it. Callbacks are
 * posted to the main looper.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

import standin.StandIn;

public final class FlurryAds {
	private static FlurryAdListener sListener;
	private static final Set<String> sReady = new HashSet<String>();

	public static void initializeAds(Context context) {
		sReady.clear();
	}

	public static void setAdListener(FlurryAdListener listener) {
		sListener = listener;
	}

	public static boolean isAdReady(String adSpace) {
		return sReady.contains(adSpace);
	}

	public static void fetchAd(Context context, final String adSpace, ViewGroup layout, FlurryAdSize size) {
		final boolean online = StandIn.online(context);
		StandIn.later(new Runnable() {
			public void run() {
				if (online)
					sReady.add(adSpace);
				if (sListener == null)
					return;
				if (online)
					sListener.spaceDidReceiveAd(adSpace);
				else
					sListener.spaceDidFailToReceiveAd(adSpace);
			}
		});
	}

	public static void displayAd(Context context, final String adSpace, ViewGroup layout) {
		if (!sReady.remove(adSpace)) {
			Log.w("FlurryAds", "displayAd: no ad fetched for " + adSpace);
			return;
		}
		StandIn.later(new Runnable() {
			public void run() {
				if (sListener == null || !sListener.shouldDisplayAd(adSpace, FlurryAdType.VIDEO_TAKEOVER))
					return;
				sListener.onAdOpened(adSpace);
				sListener.onRendered(adSpace);
				sListener.onVideoCompleted(adSpace);
				sListener.onAdClosed(adSpace);
			}
		});
	}

	public static void removeAd(Context context, String adSpace, ViewGroup layout) {
		layout.removeAllViews();
	}
}
