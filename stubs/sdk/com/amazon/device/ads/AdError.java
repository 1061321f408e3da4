/*
 * Stand-in for Amazon Mobile Ads' error (not the real SDK).
 */
package com.amazon.device.ads;

public final class AdError {
	public enum ErrorCode {
		NETWORK_ERROR
	}

	private final ErrorCode mCode;
	private final String mMessage;

	AdError(ErrorCode code, String message) {
		mCode = code;
		mMessage = message;
	}

	@Override
	public String toString() {
		return mCode + ": " + mMessage;
	}
}
