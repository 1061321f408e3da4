/*
 * Stand-in for AppLovin's rewarded video (not the real SDK): a preload succeeds when online; a
 * shown video plays to the end and is verified for its reward. Callbacks are posted to the main
 * looper.
 */
package com.applovin.adview;

import android.app.Activity;
import android.util.Log;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;

public final class AppLovinIncentivizedInterstitial {
	private final AppLovinSdk mSdk;
	private AppLovinAd mReadyAd;

	private AppLovinIncentivizedInterstitial(AppLovinSdk sdk) {
		mSdk = sdk;
	}

	public static AppLovinIncentivizedInterstitial create(Activity activity) {
		return new AppLovinIncentivizedInterstitial(AppLovinSdk.getInstance(activity));
	}

	public void preload(final AppLovinAdLoadListener listener) {
		mSdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
			public void adReceived(AppLovinAd ad) {
				mReadyAd = ad;
				if (listener != null)
					listener.adReceived(ad);
			}

			public void failedToReceiveAd(int errorCode) {
				if (listener != null)
					listener.failedToReceiveAd(errorCode);
			}
		});
	}

	public boolean isAdReadyToDisplay() {
		return mReadyAd != null;
	}

	/**
	 * The activity and the display and click listeners are ignored here, and every shown video is
	 * verified with an empty response, while the real SDK checks the reward with its server.
	 */
	public void show(Activity activity, final AppLovinAdRewardListener rewardListener,
			final AppLovinAdVideoPlaybackListener playbackListener, Object displayListener, Object clickListener) {
		final AppLovinAd ad = mReadyAd;
		if (ad == null) {
			Log.w("AppLovin", "show: no ad ready");
			return;
		}
		mReadyAd = null;
		standin.StandIn.later(new Runnable() {
			public void run() {
				if (playbackListener != null)
					playbackListener.videoPlaybackBegan(ad);
				if (rewardListener != null)
					rewardListener.userRewardVerified(ad, new HashMap<String, String>());
				if (playbackListener != null)
					playbackListener.videoPlaybackEnded(ad, 100.0, true);
			}
		});
	}
}
