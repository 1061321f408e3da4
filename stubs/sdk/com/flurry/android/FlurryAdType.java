/*
 * Stand-in for Flurry's ad types (not the real SDK).
 */
package com.flurry.android;

public enum FlurryAdType {
	VIDEO_TAKEOVER
}
