/*
 * Working replacement for the GCM client library's base service (not the real library): an
 * IntentService that turns GCM's intents into the callbacks below. A RECEIVE intent is a message;
 * a REGISTRATION intent carries "registration_id", "unregistered" or "error". The registration id
 * is kept in preferences so that unregistering hands back the id that was registered.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public abstract class GCMBaseIntentService extends IntentService {
	private static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + String.join(",", senderIds));
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (ACTION_MESSAGE.equals(action)) {
			onMessage(context, intent);
		} else if (ACTION_REGISTRATION.equals(action)) {
			String regId = intent.getStringExtra("registration_id");
			String unregistered = intent.getStringExtra("unregistered");
			String error = intent.getStringExtra("error");
			SharedPreferences prefs = context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
			if (error != null) {
				onError(context, error);
			} else if (unregistered != null) {
				String oldId = prefs.getString("regId", "");
				prefs.edit().remove("regId").commit();
				onUnregistered(context, oldId);
			} else if (regId != null) {
				prefs.edit().putString("regId", regId).commit();
				onRegistered(context, regId);
			}
		}
	}
}
