/*
 * Stand-in for Google Mobile Ads' banner sizes (not the real SDK).
 */
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize SMART_BANNER = new AdSize(-1, -2);
	public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

	private final int mWidth;
	private final int mHeight;

	private AdSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	@Override
	public String toString() {
		return mWidth + "x" + mHeight;
	}
}
