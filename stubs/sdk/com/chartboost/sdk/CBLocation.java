/*
 * Stand-in for Chartboost's locations (not the real SDK).
 */
package com.chartboost.sdk;

public final class CBLocation {
	public static final String LOCATION_DEFAULT = "Default";
}
