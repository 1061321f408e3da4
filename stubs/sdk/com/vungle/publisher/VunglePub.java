/*
 * Stand-in for the Vungle SDK (not the real SDK): init caches an ad when online and reports it
 * unavailable when not; a played ad is watched to the end, then the next one is cached.
 * Callbacks are posted to the main looper.
 */
package com.vungle.publisher;

import android.content.Context;

import standin.StandIn;

public final class VunglePub {
	private static final int VIDEO_MILLIS = 15000;
	private static VunglePub sInstance;

	private Context mContext;
	private EventListener mListener;
	private boolean mCached = false;
	private boolean mPaused = false;

	public static synchronized VunglePub getInstance() {
		if (sInstance == null)
			sInstance = new VunglePub();
		return sInstance;
	}

	public void init(Context context, String appId) {
		mContext = context;
		mPaused = false;
		cache();
	}

	public void setEventListener(EventListener listener) {
		mListener = listener;
	}

	public void onResume() {
		mPaused = false;
	}

	public void onPause() {
		mPaused = true;
	}

	public void playAd(AdConfig config) {
		final boolean play = mCached && !mPaused;
		mCached = mCached && !play;
		StandIn.later(new Runnable() {
			public void run() {
				if (mListener == null)
					return;
				if (!play) {
					mListener.onAdUnavailable("no ad cached");
					return;
				}
				mListener.onAdStart();
				mListener.onVideoView(true, VIDEO_MILLIS, VIDEO_MILLIS);
				mListener.onAdEnd();
				cache();
			}
		});
	}

	private void cache() {
		final boolean online = mContext != null && StandIn.online(mContext);
		StandIn.later(new Runnable() {
			public void run() {
				mCached = online;
				if (mListener == null)
					return;
				if (online)
					mListener.onCachedAdAvailable();
				else
					mListener.onAdUnavailable("network is unavailable");
			}
		});
	}
}
