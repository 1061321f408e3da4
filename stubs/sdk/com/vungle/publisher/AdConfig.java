/*
 * Stand-in for Vungle's ad configuration (not the real SDK).
 */
package com.vungle.publisher;

public class AdConfig {
	boolean mIncentivized = false;
	boolean mSoundEnabled = true;

	public void setIncentivized(boolean incentivized) {
		mIncentivized = incentivized;
	}

	public void setSoundEnabled(boolean soundEnabled) {
		mSoundEnabled = soundEnabled;
	}
}
