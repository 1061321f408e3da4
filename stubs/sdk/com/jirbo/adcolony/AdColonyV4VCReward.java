/*
 * Stand-in for AdColony's reward (not the real SDK).
 */
package com.jirbo.adcolony;

public final class AdColonyV4VCReward {
	private final boolean mSuccess;

	AdColonyV4VCReward(boolean success) {
		mSuccess = success;
	}

	public boolean success() {
		return mSuccess;
	}
}
