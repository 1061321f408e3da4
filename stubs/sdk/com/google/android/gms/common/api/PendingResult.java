/*
 * Stand-in for Google Play services' pending result (not the real library): the work is done when
 * the call is made, so await() answers at once. Like the real one, it refuses to block the UI
 * thread.
 */
package com.google.android.gms.common.api;

import android.os.Looper;

public final class PendingResult<R extends Result> {
	private final R mResult;

	public PendingResult(R result) {
		mResult = result;
	}

	public R await() {
		if (Looper.myLooper() == Looper.getMainLooper())
			throw new IllegalStateException("await must not be called on the UI thread");
		return mResult;
	}
}
