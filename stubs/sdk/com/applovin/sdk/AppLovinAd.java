/*
 * Stand-in for an AppLovin ad (not the real SDK).
 */
package com.applovin.sdk;

public final class AppLovinAd {
	private final AppLovinAdSize mSize;

	public AppLovinAd(AppLovinAdSize size) {
		mSize = size;
	}

	@Override
	public String toString() {
		return "AppLovinAd " + mSize;
	}
}
