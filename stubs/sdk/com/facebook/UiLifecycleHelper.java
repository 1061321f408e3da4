/*
 * Stand-in for the Facebook SDK 3 lifecycle helper (not the real SDK): it makes the active session
 * and lets its callback follow that session until onDestroy. Activity results it is handed are
 * logged under the tag "UiLifecycleHelper".
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
	private final Activity mActivity;
	private final Session.StatusCallback mCallback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		mActivity = activity;
		mCallback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		if (Session.getActiveSession() == null)
			Session.setActiveSession(new Session(mActivity));
		if (mCallback != null)
			Session.sActiveCallbacks.add(mCallback);
	}

	public void onResume() {
		Log.v("UiLifecycleHelper", "onResume");
	}

	public void onPause() {
		Log.v("UiLifecycleHelper", "onPause");
	}

	public void onDestroy() {
		Session.sActiveCallbacks.remove(mCallback);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("UiLifecycleHelper", "onActivityResult " + requestCode + " " + resultCode);
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
	}
}
