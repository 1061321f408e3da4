package com.calreto.jellybricksaga;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AMGAlarmReceiver extends BroadcastReceiver {

	/**
	 * Vibration defaults to on unless the intent's "vibrate" extra overrides it.
	 */
	private AMGNotificationBase notiObj = new AMGNotificationBase(true);
	 
	@Override
	public void onReceive(Context context, Intent intent) {
		notiObj.processMessage(context, intent);
	}

}
