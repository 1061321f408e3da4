/*
 * Stand-in for AppLovin's ad sizes (not the real SDK).
 */
package com.applovin.sdk;

public enum AppLovinAdSize {
	INTERSTITIAL
}
