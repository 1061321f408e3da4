/*
 * Wraps a GoogleApiClient for Play Games sign-in and turns its connection callbacks into success
 * or failure calls on one listener. setup must run before onStart, beginUserInitiatedSignIn,
 * signOut or reconnectClient, since those use mClient directly. The host activity must forward its
 * results to onActivityResult, which clears mResolving and then either connects again or records
 * the failure. The latest failure stays in mSignInFailureReason until a new user sign-in or a
 * successful connection clears it.
 */
package com.calreto.google;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Connects the Play Games client and tells its listener whether sign-in succeeded. A failure
 * with a resolution is resolved once through RC_RESOLVE; a RESULT_OK answer connects again.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	static final String TAG = "GameHelper";

	/**
	 * Bit flags for the clientsToUse argument; setup checks only the GAMES and SNAPSHOT bits.
	 */
	public static final int CLIENT_NONE = 0x00;
	public static final int CLIENT_GAMES = 0x01;
	public static final int CLIENT_SNAPSHOT = 0x08;

	/**
	 * Request code passed to startResolutionForResult; onActivityResult ignores results with any
	 * other code.
	 */
	static final int RC_RESOLVE = 9001;

	public interface GameHelperListener {
		void onSignInFailed();
		void onSignInSucceeded();
	}

	/**
	 * Why sign-in failed: the Play services error code and, when a resolution was tried, the
	 * activity result it ended with.
	 */
	public static class SignInFailureReason {
		/**
		 * Stored as the activity result code when no resolution activity ran, as
		 * onConnectionFailed does.
		 */
		public static final int NO_ACTIVITY_RESULT_CODE = -100;
		final int mServiceErrorCode;
		final int mActivityResultCode;

		public SignInFailureReason(int serviceErrorCode, int activityResultCode) {
			mServiceErrorCode = serviceErrorCode;
			mActivityResultCode = activityResultCode;
		}

		@Override
		public String toString() {
			return "SignInFailureReason(serviceErrorCode:" + mServiceErrorCode + ", activityResultCode:" + mActivityResultCode + ")";
		}
	}

	private final Activity mActivity;
	private final int mRequestedClients;
	private boolean mDebugLog = false;
	private GameHelperListener mListener = null;
	private GoogleApiClient mClient = null;
	/**
	 * True from launching a resolution until onActivityResult sees RC_RESOLVE; while true, further
	 * failures are reported instead of opening a second resolution.
	 */
	private boolean mResolving = false;
	private SignInFailureReason mSignInFailureReason = null;
	/**
	 * Taken from each connection hint; null when the hint is null or has no invitation_id entry.
	 */
	private String mInvitationId = null;

	public GameHelper(Activity activity, int clientsToUse) {
		mActivity = activity;
		mRequestedClients = clientsToUse;
	}

	public void enableDebugLog(boolean enabled) {
		mDebugLog = enabled;
	}

	private void debugLog(String message) {
		if (mDebugLog)
			Log.d(TAG, message);
	}

	/** Builds the client for the requested clients; sign-in results go to listener. */
	public void setup(GameHelperListener listener) {
		mListener = listener;
		// This helper serves as both the connection callback and the failure listener of the built
		// client.
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity, this, this);
		// Example: clientsToUse of CLIENT_SNAPSHOT alone (0x08) still adds Games.API, because 0x08
		// & 0x09 is nonzero; CLIENT_NONE builds a client without it.
		if ((mRequestedClients & (CLIENT_GAMES | CLIENT_SNAPSHOT)) != 0)
			builder.addApi(Games.API);
		mClient = builder.build();
	}

	public GoogleApiClient getApiClient() {
		return mClient;
	}

	public boolean isSignedIn() {
		return mClient != null && mClient.isConnected();
	}

	/** Reconnects a player who signed in before. */
	public void onStart(Activity activity) {
		// Requires setup to have run, since mClient is null before it.
		if (!mClient.isConnected())
			mClient.connect();
	}

	public void beginUserInitiatedSignIn() {
		// Clears any earlier failure so hasSignInError reflects only this attempt.
		mSignInFailureReason = null;
		// An already connected client reports success at once, without a new connect.
		if (mClient.isConnected())
			notifyListener(true);
		else
			mClient.connect();
	}

	public void signOut() {
		if (mClient.isConnected())
			mClient.disconnect();
	}

	public void reconnectClient() {
		if (mClient.isConnected())
			mClient.reconnect();
		else
			mClient.connect();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		debugLog("onConnected");
		mInvitationId = connectionHint == null ? null : connectionHint.getString("invitation_id");
		mSignInFailureReason = null;
		notifyListener(true);
	}

	@Override
	public void onConnectionSuspended(int cause) {
		debugLog("onConnectionSuspended " + cause);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		debugLog("onConnectionFailed " + result);
		// Only a failure that has a resolution, arriving while no resolution is open, launches
		// one; every other case falls through to report failure.
		if (result.hasResolution() && !mResolving) {
			try {
				mResolving = true;
				// On a successful launch nothing is reported yet; the outcome arrives later
				// through onActivityResult.
				result.startResolutionForResult(mActivity, RC_RESOLVE);
				return;
			} catch (IntentSender.SendIntentException e) {
				// If the resolution intent cannot be sent, the failure is reported like one
				// without a resolution.
				mResolving = false;
			}
		}
		mSignInFailureReason = new SignInFailureReason(result.getErrorCode(), SignInFailureReason.NO_ACTIVITY_RESULT_CODE);
		notifyListener(false);
	}

	public void onActivityResult(int requestCode, int responseCode, Intent data) {
		if (requestCode != RC_RESOLVE)
			return;
		mResolving = false;
		// RESULT_OK means the resolution finished, so the client connects again and onConnected or
		// onConnectionFailed reports the outcome.
		if (responseCode == Activity.RESULT_OK) {
			mClient.connect();
		} else {
			// Any other result, such as a cancel, is recorded as SIGN_IN_REQUIRED together with
			// that activity result code.
			mSignInFailureReason = new SignInFailureReason(ConnectionResult.SIGN_IN_REQUIRED, responseCode);
			notifyListener(false);
		}
	}

	private void notifyListener(boolean success) {
		// Before setup sets a listener, outcomes are dropped without notice.
		if (mListener == null)
			return;
		if (success)
			mListener.onSignInSucceeded();
		else
			mListener.onSignInFailed();
	}

	public String getInvitationId() {
		return mInvitationId;
	}

	public boolean hasSignInError() {
		return mSignInFailureReason != null;
	}

	public SignInFailureReason getSignInError() {
		return mSignInFailureReason;
	}

	public Dialog makeSimpleDialog(String text) {
		return new AlertDialog.Builder(mActivity).setMessage(text).setNeutralButton(android.R.string.ok, null).create();
	}

	public Dialog makeSimpleDialog(String title, String text) {
		return new AlertDialog.Builder(mActivity).setTitle(title).setMessage(text).setNeutralButton(android.R.string.ok, null).create();
	}
}
