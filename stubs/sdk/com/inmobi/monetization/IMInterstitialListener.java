/*
 * Stand-in for InMobi's interstitial listener (not the real SDK).
 */
package com.inmobi.monetization;

import java.util.Map;

public interface IMInterstitialListener {
	void onShowInterstitialScreen(IMInterstitial interstitial);
	void onLeaveApplication(IMInterstitial interstitial);
	void onInterstitialLoaded(IMInterstitial interstitial);
	void onInterstitialInteraction(IMInterstitial interstitial, Map<String, String> params);
	void onInterstitialFailed(IMInterstitial interstitial, IMErrorCode code);
	void onDismissInterstitialScreen(IMInterstitial interstitial);
}
