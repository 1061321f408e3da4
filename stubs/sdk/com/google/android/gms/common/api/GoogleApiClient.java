/*
 * Stand-in for Google Play services' API client (not the real library): connecting succeeds when
 * online and fails with NETWORK_ERROR when not, posted to the main looper.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

import standin.StandIn;

public final class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final Context mContext;
		private final ConnectionCallbacks mCallbacks;
		private final OnConnectionFailedListener mFailedListener;
		private final List<Api> mApis = new ArrayList<Api>();

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
			mContext = context;
			mCallbacks = callbacks;
			mFailedListener = failedListener;
		}

		public Builder addApi(Api api) {
			mApis.add(api);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	private final Builder mBuilder;
	private boolean mConnected = false;

	private GoogleApiClient(Builder builder) {
		mBuilder = builder;
	}

	/**
	 * Success here depends only on network state, and onConnectionSuspended is never called; the
	 * real client also binds to the service and can need sign-in, so it can fail for other
	 * reasons.
	 */
	public void connect() {
		final boolean online = StandIn.online(mBuilder.mContext);
		StandIn.later(new Runnable() {
			public void run() {
				mConnected = online;
				if (online)
					mBuilder.mCallbacks.onConnected(null);
				else
					mBuilder.mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.NETWORK_ERROR, null, null));
			}
		});
	}

	public void disconnect() {
		mConnected = false;
	}

	public void reconnect() {
		disconnect();
		connect();
	}

	public boolean isConnected() {
		return mConnected;
	}

	/** Throws as the real client does when a call needs a connection. */
	public void requireConnected() {
		if (!mConnected)
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
	}

	@Override
	public String toString() {
		return "GoogleApiClient" + mBuilder.mApis;
	}
}
