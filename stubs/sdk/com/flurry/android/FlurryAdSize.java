/*
 * Stand-in for Flurry's ad sizes (not the real SDK).
 */
package com.flurry.android;

public enum FlurryAdSize {
	FULLSCREEN
}
