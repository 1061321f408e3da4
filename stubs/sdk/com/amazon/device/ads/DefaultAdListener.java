/*
 * Stand-in for Amazon Mobile Ads' listener (not the real SDK).
 */
package com.amazon.device.ads;

public class DefaultAdListener {
	public void onAdLoaded(Ad ad, AdProperties adProperties) {
	}

	public void onAdFailedToLoad(Ad ad, AdError error) {
	}

	public void onAdDismissed(Ad ad) {
	}
}
