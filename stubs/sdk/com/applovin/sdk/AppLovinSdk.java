/*
 * Stand-in for the AppLovin SDK's entry point (not the real SDK).
 */
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdk {
	private static AppLovinSdk sInstance;
	private final AppLovinAdService mAdService;

	private AppLovinSdk(Context context) {
		// Unlike the real SDK, no SDK key is read or checked.
		mAdService = new AppLovinAdService(context.getApplicationContext());
	}

	public static synchronized void initializeSdk(Context context) {
		sInstance = new AppLovinSdk(context);
	}

	public static synchronized AppLovinSdk getInstance(Context context) {
		if (sInstance == null)
			sInstance = new AppLovinSdk(context);
		return sInstance;
	}

	public AppLovinAdService getAdService() {
		return mAdService;
	}
}
