package com.calreto.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

/**
 * Java side of the bridge to the native game: lifecycle, network and push state go to libgame
 * through the native methods below.
 */
public class AMGNativeWrapper {
	/**
	 * Sent by NetworkStatusListener through JellyBrickSaga's handler, which passes on every id it
	 * does not handle itself.
	 */
	public static final int HANDLER_NETSTATUS_CHANGE = 1000012;

	private static Activity mAct = null;

	/** handler is the activity's; it passes here every message it does not handle itself. */
	public static void Init(Activity act, Handler handler) {
		mAct = act;
	}

	public static void handleMessage(Message msg) {
		switch (msg.what) {
		case HANDLER_NETSTATUS_CHANGE:
			nativeSetNetworkState(CheckNetworkIsOn());
			break;
		default:
			AMGUtil.PrintLog("AMGNativeWrapper: unhandled message " + msg.what);
			break;
		}
	}

	public static boolean CheckNetworkIsOn() {
		if (mAct == null)
			return false;
		ConnectivityManager cm = (ConnectivityManager) mAct.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void onPause() {
		nativeOnPause();
	}

	public static void onResume() {
		nativeOnResume();
	}

	public static void onStop() {
		nativeOnStop();
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		nativeOnActivityResult(requestCode, resultCode);
	}

	/**
	 * state is 1 once registered for push and 0 once unregistered; regId is GCM's registration id.
	 */
	public static void NotifyPushAlarmState(int state, String regId) {
		nativeNotifyPushAlarmState(state, regId);
	}

	public static native boolean nativeCanQuitOnBackButton();
	public static native void nativeOnKeyBackPressed();
	public static native void nativeSetAndroidType(int type);
	public static native void nativeNotifyCustomUrl(String action, String param, String userkey);
	public static native void nativeWebViewClosed();
	public static native void nativeSetNetworkState(boolean connected);
	public static native void nativeOnPause();
	public static native void nativeOnResume();
	public static native void nativeOnStop();
	public static native void nativeOnActivityResult(int requestCode, int resultCode);
	public static native void nativeNotifyPushAlarmState(int state, String regId);
}
