/*
 * Stand-in for Google Play services' connection result (not the real library). A result with a
 * resolution starts it for a result; the client that failed hears that it was started.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public final class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SIGN_IN_REQUIRED = 4;
	public static final int NETWORK_ERROR = 7;

	private final int mStatusCode;
	private final PendingIntent mResolution;
	private final Runnable mOnResolutionStarted;

	public ConnectionResult(int statusCode, PendingIntent resolution, Runnable onResolutionStarted) {
		mStatusCode = statusCode;
		mResolution = resolution;
		mOnResolutionStarted = onResolutionStarted;
	}

	public int getErrorCode() {
		return mStatusCode;
	}

	public boolean hasResolution() {
		return mResolution != null;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		if (!hasResolution())
			return;
		activity.startIntentSenderForResult(mResolution.getIntentSender(), requestCode, null, 0, 0, 0);
		if (mOnResolutionStarted != null)
			mOnResolutionStarted.run();
	}

	@Override
	public String toString() {
		return "ConnectionResult{statusCode=" + mStatusCode + ", resolution=" + mResolution + "}";
	}
}
