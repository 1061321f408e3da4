/*
 * Stand-in for Google Play services' pending result (not the real library): the work is done when
 * the call is made, so await() answers at once.
 */
package com.google.android.gms.common.api;

public final class PendingResult<R extends Result> {
	private final R mResult;

	public PendingResult(R result) {
		mResult = result;
	}

	public R await() {
		return mResult;
	}
}
