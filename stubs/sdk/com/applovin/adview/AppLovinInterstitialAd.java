/*
 * Stand-in for AppLovin's interstitial (not the real SDK): the dialog it makes renders nothing and
 * logs the ad it was asked to show.
 */
package com.applovin.adview;

import android.app.Activity;
import android.util.Log;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinSdk;

public final class AppLovinInterstitialAd {
	public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Activity activity) {
		return new AppLovinInterstitialAdDialog() {
			public void showAndRender(AppLovinAd ad) {
				Log.i("AppLovin", "showAndRender " + ad);
			}
		};
	}
}
