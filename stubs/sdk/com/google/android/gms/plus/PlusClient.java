/*
 * Stand-in for the Google+ client (not the real library). Connecting succeeds when online and
 * fails with NETWORK_ERROR when not. Once the default account is cleared, connecting fails with
 * SIGN_IN_REQUIRED and an account-picker resolution; starting that resolution picks the account
 * again. Callbacks are posted to the main looper.
 */
package com.google.android.gms.plus;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

import standin.StandIn;

public class PlusClient {
	public static class Builder {
		private final Context mContext;
		private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;
		private final GooglePlayServicesClient.OnConnectionFailedListener mFailedListener;

		public Builder(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
				GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
			mContext = context;
			mCallbacks = callbacks;
			mFailedListener = failedListener;
		}

		public Builder setActions(String... actions) {
			return this;
		}

		public PlusClient build() {
			return new PlusClient(this);
		}
	}

	private final Builder mBuilder;
	private boolean mConnected = false;
	private boolean mAccountCleared = false;

	private PlusClient(Builder builder) {
		mBuilder = builder;
	}

	public void connect() {
		final boolean online = StandIn.online(mBuilder.mContext);
		StandIn.later(new Runnable() {
			public void run() {
				if (online && !mAccountCleared) {
					mConnected = true;
					mBuilder.mCallbacks.onConnected(null);
				} else if (online) {
					Intent picker = new Intent("com.google.android.gms.common.account.CHOOSE_ACCOUNT");
					PendingIntent resolution = PendingIntent.getActivity(mBuilder.mContext, 0, picker, PendingIntent.FLAG_IMMUTABLE);
					mBuilder.mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution, new Runnable() {
						public void run() {
							mAccountCleared = false;
						}
					}));
				} else {
					mBuilder.mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.NETWORK_ERROR, null, null));
				}
			}
		});
	}

	public void disconnect() {
		if (mConnected) {
			mConnected = false;
			mBuilder.mCallbacks.onDisconnected();
		}
	}

	public boolean isConnected() {
		return mConnected;
	}

	public void clearDefaultAccount() {
		mAccountCleared = true;
	}

	/** The first Google account on the device, or null when there is none. */
	public String getAccountName() {
		Account[] accounts = AccountManager.get(mBuilder.mContext).getAccountsByType("com.google");
		return accounts.length == 0 ? null : accounts[0].name;
	}
}
