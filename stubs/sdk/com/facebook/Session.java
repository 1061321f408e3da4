/*
 * Stand-in for the Facebook SDK 3 session (not the real SDK). Opening first moves to OPENING, then
 * succeeds when online and fails with CLOSED_LOGIN_FAILED when not. On each change the open
 * request's callback hears it first, then the callbacks that follow the active session
 * (UiLifecycleHelper's). Changes are posted to the main looper.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import standin.StandIn;

public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		StatusCallback mCallback;

		public OpenRequest(Activity activity) {
		}

		/**
		 * The permissions are dropped here, while the real OpenRequest asks the user to grant them
		 * at login.
		 */
		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			mCallback = callback;
			return this;
		}
	}

	private static Session sActive;
	static final List<StatusCallback> sActiveCallbacks = new ArrayList<StatusCallback>();

	private final Context mContext;
	private SessionState mState = SessionState.CREATED;
	private String mToken;

	Session(Context context) {
		mContext = context.getApplicationContext();
	}

	public static Session getActiveSession() {
		return sActive;
	}

	static void setActiveSession(Session session) {
		sActive = session;
	}

	/**
	 * allowLoginUI is ignored and no login screen ever appears, while the real SDK can show one
	 * when it is allowed.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions, StatusCallback callback) {
		Session session = new Session(activity);
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setPermissions(permissions).setCallback(callback));
		return session;
	}

	public final SessionState getState() {
		return mState;
	}

	public final boolean isOpened() {
		return mState.isOpened();
	}

	public final boolean isClosed() {
		return mState.isClosed();
	}

	public final String getAccessToken() {
		return mToken;
	}

	public final void openForRead(OpenRequest request) {
		if (mState != SessionState.CREATED && mState != SessionState.CREATED_TOKEN_LOADED)
			throw new UnsupportedOperationException("Session: an attempt was made to open a session that is " + mState);
		final StatusCallback callback = request == null ? null : request.mCallback;
		final boolean online = StandIn.online(mContext);
		StandIn.later(new Runnable() {
			public void run() {
				change(SessionState.OPENING, null, callback);
				if (online) {
					// The token is a random UUID, not one obtained from a Facebook login.
					mToken = UUID.randomUUID().toString();
					change(SessionState.OPENED, null, callback);
				} else {
					change(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("network is unavailable"), callback);
				}
			}
		});
	}

	public final void closeAndClearTokenInformation() {
		mToken = null;
		StandIn.later(new Runnable() {
			public void run() {
				change(SessionState.CLOSED, null, null);
			}
		});
	}

	private void change(SessionState state, Exception exception, StatusCallback callback) {
		mState = state;
		if (callback != null)
			callback.call(this, state, exception);
		if (this == sActive)
			for (StatusCallback c : new ArrayList<StatusCallback>(sActiveCallbacks))
				c.call(this, state, exception);
	}
}
