/*
 * Stand-in for Google Play services' status (not the real library).
 */
package com.google.android.gms.common.api;

public final class Status implements Result {
	private final int mStatusCode;

	public Status(int statusCode) {
		mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	public Status getStatus() {
		return this;
	}
}
