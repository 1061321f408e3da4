/*
 * Stand-in for Chartboost's logging levels (not the real SDK).
 */
package com.chartboost.sdk.Libraries;

public final class CBLogging {
	public enum Level {
		ALL
	}
}
