/*
 * Stand-in for Amazon Mobile Ads' interstitial (not the real SDK): a load succeeds when online and
 * fails with NETWORK_ERROR when not; a shown ad is dismissed afterwards. Callbacks are posted to
 * the main looper.
 */
package com.amazon.device.ads;

import android.app.Activity;
import android.util.Log;

import standin.StandIn;

public class InterstitialAd implements Ad {
	private final Activity mActivity;
	private DefaultAdListener mListener;
	private boolean mLoaded = false;

	public InterstitialAd(Activity activity) {
		mActivity = activity;
	}

	public void setListener(DefaultAdListener listener) {
		mListener = listener;
	}

	public boolean loadAd() {
		Log.d("AmazonAds", "interstitial loadAd");
		final boolean online = StandIn.online(mActivity);
		StandIn.later(new Runnable() {
			public void run() {
				mLoaded = online;
				if (mListener == null)
					return;
				if (online)
					mListener.onAdLoaded(InterstitialAd.this, new AdProperties());
				else
					mListener.onAdFailedToLoad(InterstitialAd.this, new AdError(AdError.ErrorCode.NETWORK_ERROR, "no network"));
			}
		});
		return true;
	}

	public boolean showAd() {
		if (!mLoaded) {
			Log.w("AmazonAds", "showAd: no ad loaded");
			return false;
		}
		mLoaded = false;
		StandIn.later(new Runnable() {
			public void run() {
				if (mListener != null)
					mListener.onAdDismissed(InterstitialAd.this);
			}
		});
		return true;
	}
}
