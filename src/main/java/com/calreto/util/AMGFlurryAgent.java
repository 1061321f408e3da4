/*
 * Wraps the Flurry analytics agent in static calls that each check mAnalEnabled first. Event calls
 * also check mLogEnabled. Parameters gathered by logEventParam go out with the next logEvent and
 * are then cleared, so callers add them just before that event. onCreate reads the app key from
 * manifest metadata through AMGUtil, so AMGUtil.Init must have run.
 */
package com.calreto.util;

import android.app.Activity;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class AMGFlurryAgent {
	public static String mFlurryAppKey = "YOUR_FLURRY_APP_KEY";
	
	public static boolean mAnalEnabled = true;			// analytics 사용 여부
	public static boolean mLogEnabled = true;			// logEvent 설정 여부
	
	/**
	 * Pending parameters for the next event, shared by every caller.
	 */
	static Map<String,String> mParams = new HashMap<String,String>();
	
	static public void onCreate() {
		String appid = AMGUtil.getMetaData("FLURRY_APP_ID");
		// A missing or empty metadata value keeps the current key.
		if(appid != null && !appid.equals(""))
			mFlurryAppKey = appid;
	}

	static public void setAppKey(String appKey) {
		mFlurryAppKey = appKey;
	}
	
	static public void setVersionName(String version) {
		if(mAnalEnabled)
			FlurryAgent.setVersionName(version);
	}
	
	static public void onStartSession(Activity act) {
		if(mAnalEnabled)
		{
			FlurryAgent.setLogEvents(mLogEnabled);
			FlurryAgent.setCaptureUncaughtExceptions(true);
			FlurryAgent.onStartSession(act, mFlurryAppKey);
		}
	}
	
	static public void onEndSession(Activity act) {
		if(mAnalEnabled)
			FlurryAgent.onEndSession(act);
	}
	
	static public void setUserId(String userNick) {
		if(mAnalEnabled && userNick!=null && !userNick.equals(""))
			FlurryAgent.setUserId(userNick);
	}
	
	static public void logEvent(String eventName,boolean timeed) {
		if(mAnalEnabled && mLogEnabled)
		{
			// Timed when timeed is true; clearing afterwards keeps these parameters off later
			// events, and endlogEvent clears them too.
			FlurryAgent.logEvent(eventName, mParams, timeed);
			mParams.clear();
		}
	}

	static public void endlogEvent(String eventName) {
		if(mAnalEnabled && mLogEnabled)
		{
			FlurryAgent.endTimedEvent(eventName);
			mParams.clear();
		}
	}

	static public void logEventParam(String key, String val) {
		if(mAnalEnabled && mLogEnabled)
			mParams.put(key, val);
	}
	
	static public void clearLogEventParam() {
		mParams.clear();
	}
	
	static public void onPageView() {
		if(mAnalEnabled)
			FlurryAgent.onPageView();
	}
}
