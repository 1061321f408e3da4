/*
 * Stand-in for Chartboost's errors (not the real SDK).
 */
package com.chartboost.sdk.Model;

public final class CBError {
	public enum CBImpressionError {
		INTERNET_UNAVAILABLE
	}
}
