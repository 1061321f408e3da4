/*
 * Stand-in for the Facebook SDK 3 request error (not the real SDK).
 */
package com.facebook;

public final class FacebookRequestError {
	private final int mErrorCode;
	private final String mMessage;

	FacebookRequestError(int errorCode, String message) {
		mErrorCode = errorCode;
		mMessage = message;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	@Override
	public String toString() {
		return "{FacebookRequestError: errorCode: " + mErrorCode + ", errorMessage: " + mMessage + "}";
	}
}
