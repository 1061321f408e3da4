/*
 * Stand-in for AppLovin's ad service (not the real SDK): a load succeeds when online and fails
 * with NO_NETWORK when not, posted to the main looper.
 */
package com.applovin.sdk;

import android.content.Context;

import standin.StandIn;

public final class AppLovinAdService {
	public static final int NO_NETWORK = -103;

	private final Context mContext;

	AppLovinAdService(Context context) {
		mContext = context;
	}

	public void loadNextAd(final AppLovinAdSize size, final AppLovinAdLoadListener listener) {
		final boolean online = StandIn.online(mContext);
		StandIn.later(new Runnable() {
			public void run() {
				if (online)
					listener.adReceived(new AppLovinAd(size));
				else
					listener.failedToReceiveAd(NO_NETWORK);
			}
		});
	}
}
