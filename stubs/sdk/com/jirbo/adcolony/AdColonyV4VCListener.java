/*
 * Stand-in for AdColony's reward listener (not the real SDK).
 */
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {
	void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
