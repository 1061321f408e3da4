package com.calreto.jellybricksaga;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class AMGAlarmReceiver extends BroadcastReceiver {

	/**
	 * Vibration defaults to on unless the intent's "vibrate" extra overrides it.
	 */
	private AMGNotificationBase notiObj = new AMGNotificationBase(true);
	 
	/**
	 * The message may need a picture downloaded, which from API 11 must not run on the main
	 * thread, so there it is processed on a thread of its own while the broadcast is kept open.
	 */
	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			notiObj.processMessage(context, intent);
			return;
		}
		final PendingResult result = goAsync();
		new Thread(new Runnable() {
			@Override
			public void run() {
				notiObj.processMessage(context, intent);
				result.finish();
			}
		}).start();
	}

}
