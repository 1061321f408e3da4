/*
 * Stand-in for Daum AdAm's ad view listeners (not the real SDK).
 */
package net.daum.adam.publisher;

import net.daum.adam.publisher.impl.AdError;

public final class AdView {
	public interface OnAdLoadedListener {
		void OnAdLoaded();
	}

	public interface OnAdFailedListener {
		void OnAdFailed(AdError error, String message);
	}

	public interface OnAdClosedListener {
		void OnAdClosed();
	}
}
