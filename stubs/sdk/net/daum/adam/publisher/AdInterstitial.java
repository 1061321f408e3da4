/*
 * Stand-in for Daum AdAm's interstitial (not the real SDK): loadAd loads and shows the ad when
 * online, then it closes; offline it fails with a network error. Callbacks are posted to the
 * main looper.
 */
package net.daum.adam.publisher;

import android.app.Activity;

import net.daum.adam.publisher.impl.AdError;
import standin.StandIn;

public class AdInterstitial {
	private final Activity mActivity;
	private String mClientId;
	private AdView.OnAdLoadedListener mLoaded;
	private AdView.OnAdFailedListener mFailed;
	private AdView.OnAdClosedListener mClosed;

	public AdInterstitial(Activity activity) {
		mActivity = activity;
	}

	public void setClientId(String clientId) {
		mClientId = clientId;
	}

	public void setOnAdLoadedListener(AdView.OnAdLoadedListener listener) {
		mLoaded = listener;
	}

	public void setOnAdFailedListener(AdView.OnAdFailedListener listener) {
		mFailed = listener;
	}

	public void setOnAdClosedListener(AdView.OnAdClosedListener listener) {
		mClosed = listener;
	}

	public void loadAd() {
		final boolean online = StandIn.online(mActivity);
		StandIn.later(new Runnable() {
			public void run() {
				if (!online) {
					if (mFailed != null)
						mFailed.OnAdFailed(AdError.AD_DOWNLOAD_ERROR_NETWORK, "network is unavailable for " + mClientId);
					return;
				}
				if (mLoaded != null)
					mLoaded.OnAdLoaded();
				if (mClosed != null)
					mClosed.OnAdClosed();
			}
		});
	}
}
