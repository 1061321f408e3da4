/*
 * Stand-in for Google Mobile Ads' interstitial (not the real SDK): a load succeeds when online;
 * showing a loaded ad opens it and then closes it, each callback posted to the main looper.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import standin.StandIn;

public final class InterstitialAd {
	private final Context mContext;
	private String mAdUnitId;
	private AdListener mListener;
	private boolean mLoaded = false;

	public InterstitialAd(Context context) {
		mContext = context;
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void loadAd(AdRequest request) {
		Log.d("Ads", "interstitial loadAd " + mAdUnitId);
		AdRequest.load(mContext, mListener, new Runnable() {
			public void run() {
				mLoaded = true;
			}
		});
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	public void show() {
		if (!mLoaded) {
			Log.w("Ads", "The interstitial has not loaded.");
			return;
		}
		mLoaded = false;
		StandIn.later(new Runnable() {
			public void run() {
				if (mListener != null) {
					mListener.onAdOpened();
					mListener.onAdClosed();
				}
			}
		});
	}
}
