/*
 * Stand-in for Vungle's event listener (not the real SDK).
 */
package com.vungle.publisher;

public interface EventListener {
	void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);
	void onAdStart();
	void onAdEnd();
	void onCachedAdAvailable();
	void onAdUnavailable(String reason);
}
