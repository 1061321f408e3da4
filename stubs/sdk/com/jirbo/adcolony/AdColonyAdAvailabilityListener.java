/*
 * Stand-in for AdColony's availability listener (not the real SDK).
 */
package com.jirbo.adcolony;

public interface AdColonyAdAvailabilityListener {
	void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
