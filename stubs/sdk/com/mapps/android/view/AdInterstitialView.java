/*
 * Stand-in for Mezzo Media's interstitial view (not the real SDK): ShowInterstitialView requests
 * an ad, received when online and failed with NETWORK_ERROR when not, posted to the main looper.
 */
package com.mapps.android.view;

import android.content.Context;
import android.widget.FrameLayout;

import standin.StandIn;

public class AdInterstitialView extends FrameLayout {
	public static final int RECEIVED = 0;
	public static final int NETWORK_ERROR = -1;

	private String mMediaCode;
	private ManAdListner mAdListener;
	private ManInterstitalListener mInterstitialListener;

	public AdInterstitialView(Context context) {
		super(context);
	}

	public void initalize(String mediaCode) {
		mMediaCode = mediaCode;
	}

	public void setManAdListner(ManAdListner listener) {
		mAdListener = listener;
	}

	public void setInterstitalListener(ManInterstitalListener listener) {
		mInterstitialListener = listener;
	}

	public void ShowInterstitialView() {
		final boolean online = mMediaCode != null && StandIn.online(getContext());
		StandIn.later(new Runnable() {
			public void run() {
				if (online && mInterstitialListener != null)
					mInterstitialListener.onInterstitalToReceive(AdInterstitialView.this, RECEIVED);
				else if (!online && mAdListener != null)
					mAdListener.onFailedToReceive(AdInterstitialView.this, NETWORK_ERROR);
			}
		});
	}
}
