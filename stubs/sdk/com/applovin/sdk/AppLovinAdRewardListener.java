/*
 * Stand-in for AppLovin's reward listener (not the real SDK).
 */
package com.applovin.sdk;

import java.util.Map;

public interface AppLovinAdRewardListener {
	void userRewardVerified(AppLovinAd ad, Map response);
}
