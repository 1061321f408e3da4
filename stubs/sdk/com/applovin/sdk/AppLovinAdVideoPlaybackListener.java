/*
 * Stand-in for AppLovin's video playback listener (not the real SDK).
 */
package com.applovin.sdk;

public interface AppLovinAdVideoPlaybackListener {
	void videoPlaybackBegan(AppLovinAd ad);
	void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched);
}
