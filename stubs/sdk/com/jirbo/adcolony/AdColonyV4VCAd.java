/*
 * Stand-in for AdColony's rewarded video (not the real SDK): showing a ready video starts it,
 * plays it to the end with a successful reward, and fetches the next one.
 */
package com.jirbo.adcolony;

import android.util.Log;

import standin.StandIn;

public final class AdColonyV4VCAd extends AdColonyAd {
	private final String mZone;
	private AdColonyAdListener mListener;

	public AdColonyV4VCAd(String zoneId) {
		mZone = zoneId;
	}

	public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
		mListener = listener;
		return this;
	}

	public boolean isReady() {
		return AdColony.isReady(mZone);
	}

	public void show() {
		if (!isReady()) {
			Log.w("AdColony", "show: no video ready in zone " + mZone);
			return;
		}
		AdColony.setReady(mZone, false);
		StandIn.later(new Runnable() {
			public void run() {
				if (mListener != null)
					mListener.onAdColonyAdStarted(AdColonyV4VCAd.this);
				for (AdColonyV4VCListener l : AdColony.sRewardListeners)
					l.onAdColonyV4VCReward(new AdColonyV4VCReward(true));
				if (mListener != null)
					mListener.onAdColonyAdAttemptFinished(AdColonyV4VCAd.this);
				AdColony.fetch(mZone);
			}
		});
	}
}
