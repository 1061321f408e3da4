/*
 * Wraps the Chartboost SDK behind static calls for interstitials, rewarded video and the more-apps
 * page, all at the default location. create starts the SDK once and registers a single instance as
 * its delegate; that instance forwards each callback to an optional per-type delegate set through
 * the setter methods, dropping it when none is set. The lifecycle methods pass the stored activity
 * to the SDK and do nothing before create has run.
 */
package com.calreto.ad;

import android.app.Activity;

import com.calreto.util.AMGUtil;
import com.chartboost.sdk.CBLocation;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

public class AMGChartBoost extends ChartboostDelegate
{ 
	/**
	 * Non-null once create has run; several methods check it to skip SDK calls before startup.
	 */
	private static AMGChartBoost amgCB						= null;
	private static Activity mAct								= null;
	/**
	 * The three delegates receive forwarded callbacks by ad type; each may be null and can be
	 * replaced at any time.
	 */
	private static ChartboostDelegate mVideoAdDelegate		= null;
	private static ChartboostDelegate mInterstitialDelegate	= null;
	private static ChartboostDelegate mMoreAppsDelegate		= null;

	static String CHARTBOOST_APP_ID			= "YOUR_CHARTBOOST_APP_ID";
	static String CHARTBOOST_APP_SIGNATURE	= "YOUR_CHARTBOOST_APP_SIGNATURE";
	/**
	 * Repeat calls do nothing because amgCB is already set. Non-empty manifest metadata values
	 * override the built-in id and signature before the SDK is started.
	 */
	public static void create(Activity act)
	{
		if(amgCB == null)
		{
			amgCB = new AMGChartBoost();

			// Check if there are MetaData values passed.
			String appid = AMGUtil.getMetaData("CHARTBOOST_APP_ID");
			String appsignature = AMGUtil.getMetaData("CHARTBOOST_APP_SIGNATURE");

			if(appid.equals("") == false)
				CHARTBOOST_APP_ID = appid;
			if(appsignature.equals("") == false)
				CHARTBOOST_APP_SIGNATURE = appsignature;


			mAct = act;
			// Start Chartboost and cache more apps
			Chartboost.startWithAppId(act, CHARTBOOST_APP_ID, CHARTBOOST_APP_SIGNATURE);
			Chartboost.setLoggingLevel(CBLogging.Level.ALL);
			Chartboost.setDelegate(amgCB);

			Chartboost.onCreate(act);
			Chartboost.onStart(act);

			// Starts caching the more-apps page so a later hasMoreApps can succeed.
			Chartboost.cacheMoreApps(CBLocation.LOCATION_DEFAULT);
		}
	}

	public static void setMoreAppsDelegate(ChartboostDelegate del)
	{
		mMoreAppsDelegate = del;
	}

	public static void cacheMoreApps()
	{
		if(amgCB != null)
			Chartboost.cacheMoreApps(CBLocation.LOCATION_DEFAULT);
	}
	
	/**
	 * Not a pure query: when nothing is cached it starts caching, so repeated polling can later
	 * return true. Returns false before create.
	 */
	public static boolean hasMoreApps()
	{
		if(amgCB != null)
		{
			if(Chartboost.hasMoreApps(CBLocation.LOCATION_DEFAULT))
				return true;
			else
				Chartboost.cacheMoreApps(CBLocation.LOCATION_DEFAULT);

		}
		return false;
	}
	
	/**
	 * Returns true as soon as display is posted to the UI thread, before the page appears;
	 * otherwise it starts caching and returns false.
	 */
	public static boolean showMoreApps()
	{
		if(amgCB != null)
		{
			if(Chartboost.hasMoreApps(CBLocation.LOCATION_DEFAULT))
			{
				mAct.runOnUiThread(new Runnable()
				{
					@Override public void run() 	{
						Chartboost.showMoreApps(CBLocation.LOCATION_DEFAULT);
					}
				});
				return true;
			}
			else
				Chartboost.cacheMoreApps(CBLocation.LOCATION_DEFAULT);
		}
		return false;
	}
	
	public static void setVideoAdDelegate(ChartboostDelegate del)
	{
		mVideoAdDelegate = del;
	}

	public static boolean hasVideoAd()
	{
		return Chartboost.hasRewardedVideo(CBLocation.LOCATION_DEFAULT);
	}
	/**
	 * Displays only a video already cached by prepareVideoAd; a false result means none was ready,
	 * and no new caching is started here.
	 */
	public static boolean showVideoAd()
	{
		if(hasVideoAd())
		{
			Chartboost.showRewardedVideo(CBLocation.LOCATION_DEFAULT);
			return true;
		}
		return false;
	}
	public static void prepareVideoAd()
	{
		Chartboost.cacheRewardedVideo(CBLocation.LOCATION_DEFAULT);
	}
	public static void setInterstitialDelegate(ChartboostDelegate del)
	{
		mInterstitialDelegate = del;
	}

	public static boolean hasInterstitial()
	{
		return Chartboost.hasInterstitial(CBLocation.LOCATION_DEFAULT);
	}
	/**
	 * Same pattern as showVideoAd: false when no interstitial is cached, with no caching started
	 * here.
	 */
	public static boolean showInterstitial()
	{
		if(hasInterstitial())
		{
			Chartboost.showInterstitial(CBLocation.LOCATION_DEFAULT);
			return true;
		}
		return false;
	}
	public static void prepareInterstitial()
	{
		Chartboost.cacheInterstitial(CBLocation.LOCATION_DEFAULT);
	}

	/**
	 * Lifecycle forwarding: each call is skipped until create has stored the activity.
	 */
	public static void onStart()
	{
		if(mAct != null)
			Chartboost.onStart(mAct);
	}
	public static void onStop()
	{
		if(mAct != null)
			Chartboost.onStop(mAct);
	}
	public static void onPause()
	{
		if(mAct != null)
			Chartboost.onPause(mAct);
	}
	public static void onResume()
	{
		if(mAct != null)
			Chartboost.onResume(mAct);
	}
	public static void onDestroy()
	{
	}
	/**
	 * True when the SDK handled the back press, so the caller should skip its own handling; false
	 * before create.
	 */
	public static boolean onBackPressed()
	{
		if(mAct != null && Chartboost.onBackPressed())
			return true;
		return false;
	}

	/**
	 * Interstitials may always be requested and displayed; no delegate is consulted.
	 */
	@Override
	public boolean shouldDisplayInterstitial(String location) {
		return true;
	}

	@Override
	public boolean shouldRequestInterstitial(String location) {
		return true;
	};
	
	
	/**
	 * Interstitial callbacks below go to mInterstitialDelegate and are dropped when it is null.
	 */
	@Override
	public void didCacheInterstitial(String location)
	{
		if(mInterstitialDelegate != null)
			mInterstitialDelegate.didCacheInterstitial(location);
	}
	@Override
	public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
		if(mInterstitialDelegate != null)
			mInterstitialDelegate.didFailToLoadInterstitial(location, error);
	}
	/**
	 * Uses the callback's own location, so the re-cache targets the same place the dismissed ad
	 * came from.
	 */
	@Override
	public void didDismissInterstitial(String location)
	{
		// Cache Next Ad when dismissed this time 
		Chartboost.cacheInterstitial(location);
		if(mInterstitialDelegate != null)
			mInterstitialDelegate.didDismissInterstitial(location);
	}
	@Override
	public void didCloseInterstitial(String location)
	{
		if(mInterstitialDelegate != null)
			mInterstitialDelegate.didCloseInterstitial(location);
	}
	@Override
	public void didClickInterstitial(String location)
	{
		if(mInterstitialDelegate != null)
			mInterstitialDelegate.didClickInterstitial(location);
	}
	@Override
	public void didDisplayInterstitial(String location)
	{
		if(mInterstitialDelegate != null)
			mInterstitialDelegate.didDisplayInterstitial(location);
	}
	
	//////////////////// MoreApps
	public boolean shouldDisplayLoadingViewForMoreApps() {
		// More-apps requests, display and the loading view are all allowed unconditionally.
		return true;
	}

	public boolean shouldRequestMoreApps() {
		return true;
	}

	public boolean shouldDisplayMoreApps() {
		return true;
	}
	
	/**
	 * More-apps callbacks go to mMoreAppsDelegate in the same way.
	 */
	@Override
	public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {
		if(mMoreAppsDelegate != null)
			mMoreAppsDelegate.didFailToLoadMoreApps(location, error);
	}
	@Override
	public void didCacheMoreApps(String location)
	{
		if(mMoreAppsDelegate != null)
			mMoreAppsDelegate.didCacheMoreApps(location);
	}
	@Override
	public void didDismissMoreApps(String location)
	{
		if(mMoreAppsDelegate != null)
			mMoreAppsDelegate.didDismissMoreApps(location);
	}
	@Override
	public void didCloseMoreApps(String location)
	{
		if(mMoreAppsDelegate != null)
			mMoreAppsDelegate.didCloseMoreApps(location);
	}
	@Override
	public void didClickMoreApps(String location)
	{
		if(mMoreAppsDelegate != null)
			mMoreAppsDelegate.didClickMoreApps(location);
	}
	@Override
	public void didDisplayMoreApps(String location)
	{
		if(mMoreAppsDelegate != null)
			mMoreAppsDelegate.didDisplayMoreApps(location);
	}

	public boolean shouldRequestInterstitialsInFirstSession() {
		return true;
	}

	public void didFailToRecordClick(String uri) {
	}
	
	/////////////////////////// video
	@Override
	public void willDisplayVideo(String location)
	{
		if(mVideoAdDelegate != null)
			mVideoAdDelegate.willDisplayVideo(location);
	}
	/**
	 * Without a video delegate this returns false, so the SDK is told not to display rewarded
	 * video; setVideoAdDelegate must be called for videos to appear.
	 */
	@Override
	public boolean shouldDisplayRewardedVideo(String location)
	{
		if(mVideoAdDelegate != null)
			return mVideoAdDelegate.shouldDisplayRewardedVideo(location);
		return false;
	}
	@Override
	public void didCacheRewardedVideo(String location)
	{
		if(mVideoAdDelegate != null)
			mVideoAdDelegate.didCacheRewardedVideo(location);
	}
	@Override
	public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error)
	{
		if(mVideoAdDelegate != null)
			mVideoAdDelegate.didFailToLoadRewardedVideo(location, error);
	}
	@Override
	public void didDismissRewardedVideo(String location)
	{
		if(mVideoAdDelegate != null)
			mVideoAdDelegate.didDismissRewardedVideo(location);
	}
	@Override
	public void didCloseRewardedVideo(String location)
	{
		if(mVideoAdDelegate != null)
			mVideoAdDelegate.didCloseRewardedVideo(location);
	}
	@Override
	public void didClickRewardedVideo(String location)
	{
		if(mVideoAdDelegate != null)
			mVideoAdDelegate.didClickRewardedVideo(location);
	}
	/**
	 * The reward is passed through unchanged; granting it is left to the video delegate.
	 */
	@Override
	public void didCompleteRewardedVideo(String location, int reward)
	{
		if(mVideoAdDelegate != null)
			mVideoAdDelegate.didCompleteRewardedVideo(location, reward);
	}
	@Override
	public void didDisplayRewardedVideo(String location)
	{
		if(mVideoAdDelegate != null)
			mVideoAdDelegate.didDisplayRewardedVideo(location);
	}
}
