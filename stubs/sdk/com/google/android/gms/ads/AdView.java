/*
 * Stand-in for Google Mobile Ads' banner view (not the real SDK): an empty view whose load
 * succeeds when online and fails with the network error when not.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private AdSize mAdSize;
	private String mAdUnitId;
	private AdListener mListener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		mAdSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void loadAd(AdRequest request) {
		AdRequest.load(getContext(), mListener, null);
	}

	@Override
	public String toString() {
		return "AdView " + mAdSize + " " + mAdUnitId + " visibility " + getVisibility();
	}
}
