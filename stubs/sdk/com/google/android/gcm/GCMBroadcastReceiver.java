/*
 * Working replacement for the GCM client library's broadcast receiver (not the real library):
 * declared in the manifest for GCM's RECEIVE and REGISTRATION broadcasts, it starts the app's
 * <package>.GCMIntentService with the received intent.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		context.startService(new Intent(intent).setClassName(context, context.getPackageName() + ".GCMIntentService"));
	}
}
