/*
 * Stand-in for Google Mobile Ads' request (not the real SDK).
 */
package com.google.android.gms.ads;

import android.content.Context;

import standin.StandIn;

public final class AdRequest {
	public static final int ERROR_CODE_NETWORK_ERROR = 2;

	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}

	/** Loads for a listener: it hears onAdLoaded when online, else the network error, later. */
	static void load(Context context, final AdListener listener, final Runnable onLoaded) {
		final boolean online = StandIn.online(context);
		StandIn.later(new Runnable() {
			public void run() {
				if (online && onLoaded != null)
					onLoaded.run();
				if (listener == null)
					return;
				if (online)
					listener.onAdLoaded();
				else
					listener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
			}
		});
	}
}
