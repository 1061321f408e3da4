/*
 * Stand-in for InMobi's interstitial (not the real SDK): a load succeeds when online and fails
 * with NETWORK_UNREACHABLE when not; a shown ad is dismissed afterwards. Callbacks are posted to
 * the main looper.
 */
package com.inmobi.monetization;

import android.app.Activity;
import android.util.Log;

import standin.StandIn;

public class IMInterstitial {
	public enum State {
		INIT, LOADING, READY, ACTIVE
	}

	private final Activity mActivity;
	private IMInterstitialListener mListener;
	private State mState = State.INIT;

	public IMInterstitial(Activity activity, String appId) {
		mActivity = activity;
	}

	public void setIMInterstitialListener(IMInterstitialListener listener) {
		mListener = listener;
	}

	public State getState() {
		return mState;
	}

	public void loadInterstitial() {
		Log.d("InMobi", "loadInterstitial");
		final boolean online = StandIn.online(mActivity);
		mState = State.LOADING;
		StandIn.later(new Runnable() {
			public void run() {
				mState = online ? State.READY : State.INIT;
				if (mListener == null)
					return;
				if (online)
					mListener.onInterstitialLoaded(IMInterstitial.this);
				else
					mListener.onInterstitialFailed(IMInterstitial.this, IMErrorCode.NETWORK_UNREACHABLE);
			}
		});
	}

	public void show() {
		if (mState != State.READY) {
			Log.w("InMobi", "show: interstitial is not ready");
			return;
		}
		mState = State.ACTIVE;
		StandIn.later(new Runnable() {
			public void run() {
				mState = State.INIT;
				if (mListener != null) {
					mListener.onShowInterstitialScreen(IMInterstitial.this);
					mListener.onDismissInterstitialScreen(IMInterstitial.this);
				}
			}
		});
	}
}
