/*
 * Manages rewarded video ads from several networks, each identified by an index that is also its
 * bit in integer masks. initAdProviders creates the networks named in a mask on the UI thread.
 * Their listeners update static readiness flags and call updateVideoAdReadyMask, which sends
 * native code a mask of the providers ready to play. showAdVideo and showAdVideoRoundRobin
 * dispatch on the UI thread to showAdVideoInternal, and playback start and end return to native
 * code through nativeVideoAdStarted and nativeVideoAdCompleted. onCreate must run first, because
 * every create and show path reads the static activity mAct.
 */
package com.calreto.ad;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.Log;
import android.widget.FrameLayout;

import com.calreto.util.AMGNativeWrapper;
import com.calreto.util.AMGUtil;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.util.Map;
import java.util.Random;

public class AMGVideoAdManager implements
AdColonyAdListener,
AdColonyV4VCListener,
AdColonyAdAvailabilityListener
{
	/**
	 * Shared instance: get() creates it lazily, and onCreate replaces it with the instance that
	 * onCreate is called on.
	 */
	public static AMGVideoAdManager mAdMgr = null;
	
	/**
	 * Provider i occupies bit 1 << i in every mask, so VIDEOAD_FLURRY (3) is 8 and
	 * VIDEOAD_CHARTBOOST (7) is 128. MEZZO (4) and MMEDIA (6) have no create or show branch, so
	 * their bits have no effect.
	 */
	public static final int	VIDEOAD_ADCOLONY	= 0;
	public static final int	VIDEOAD_VUNGLE		= 1;
	public static final int	VIDEOAD_APPLOVIN	= 2;
	public static final int	VIDEOAD_FLURRY		= 3;
	public static final int	VIDEOAD_MEZZO		= 4;
	public static final int	VIDEOAD_TAPJOY		= 5;
	public static final int VIDEOAD_MMEDIA		= 6;
	public static final int	VIDEOAD_CHARTBOOST	= 7;
	public static final int	VIDEOAD_COUNT		= 8;
	
	/**
	 * The rewarded flag is AdColony's reward.success(), Vungle's isCompletedView, AppLovin's
	 * fullyWatched, or, for Flurry and Chartboost, a flag that their completion callback sets.
	 */
	public static native void nativeVideoAdCompleted(int adProvider, boolean rewarded);
	public static native void nativeVideoAdStarted(int adProvider);
	public static native void nativeVideoAdReadyMask(int readyMask);
	
	static final String ADCOLONY_APP_ID = "YOUR_ADCOLONY_APP_ID";
	static final String ADCOLONY_ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";
	static final String VUNGLE_APP_ID = "YOUR_VUNGLE_APP_ID";
	/**
	 * The same ad-space string is used for the ready check, fetch, display and removal, so all
	 * these calls refer to one Flurry space.
	 */
	static final String FLURRY_ADSPACE	= "Jelly Bricks Saga (Android)";
	
	private static Activity mAct = null;
	/**
	 * Start index for round-robin selection; after each attempt it is set to the provider after
	 * the one just tried.
	 */
	private static int mVideoAdOrder = 0;
	private static boolean adVisible = false;
	
	public static AMGVideoAdManager get()
	{
		if (null == mAdMgr)
		{
			mAdMgr = new AMGVideoAdManager();
		}
		
		return mAdMgr;
	}
	
	public void onCreate(Activity act)
	{
		mAct = act;
		mAdMgr = this;

		Random rand = new Random();
		// nextInt(2) yields 0 or 1, so the first round-robin starts at AdColony or Vungle.
		mVideoAdOrder = rand.nextInt(2);
	}
	
	public void onStart()
	{
		
	}
	
	/**
	 * Only networks that have already been created are resumed or paused; a null check stands in
	 * for "created".
	 */
	public void onResume()
	{
		if (AMGVideoAdManager.mAct != null)
		{
			if (adColonyVideo != null)
			AdColony.resume(mAct);
			if (vunglePub != null)
			vunglePub.onResume();
		}
	}
	
	public void onPause()
	{
		if (mAct != null)
		{
			if (adColonyVideo != null)
			AdColony.pause();
			if (vunglePub != null)
			vunglePub.onPause();
		}
	}
	
	/**
	 * Detaches any Flurry ad from its layout when the activity stops.
	 */
	public void onStop()
	{
		if (null != mAct) {
			if (flurryAdLayout != null) FlurryAds.removeAd(mAct, FLURRY_ADSPACE, flurryAdLayout);
		}
	}
	
	public void shutdown()
	{

	}
	
	/**
	 * Holds the last availability that AdColony reported. The mask itself checks
	 * adColonyVideo.isReady(), so this flag only filters out repeated notifications.
	 */
	static boolean bAdColonyReady = false;
	static AdColonyV4VCAd adColonyVideo = null;
	
	public void createAdColony()
	{
		if (adColonyVideo == null)
		{
			// configure runs once, because adColonyVideo stays non-null after the first call.
			AdColony.configure(mAct, "version:1.0,store:google", ADCOLONY_APP_ID, ADCOLONY_ZONE_ID);
			
			// On devices that AdColony does not report as tablets, the activity is locked to
			// portrait.
			if (!AdColony.isTablet()) {
	              mAct.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			
			AdColony.addV4VCListener(this);
			AdColony.addAdAvailabilityListener(this);
			adColonyVideo = new AdColonyV4VCAd(ADCOLONY_ZONE_ID).withListener(mAdMgr);
		}
	}
	
	/**
	 * Returns true as soon as the ad object exists and show() is called; readiness reaches native
	 * code separately through the mask.
	 */
	public boolean showAdColony()
	{
		boolean result = false;
		if (adColonyVideo != null) {
			adColonyVideo.show();
			Log.d("JBSAd", "showAdColony");
			result = true;
		}
		return result;
	}
	
	@Override
	public void onAdColonyAdAvailabilityChange(boolean availability, String zoneId) {
		// The mask is refreshed only when availability changes, with bUpdate false, so this
		// callback never starts fetches.
		if (bAdColonyReady != availability) {
			bAdColonyReady = availability;
			updateVideoAdReadyMask(false);
		}
	}
	
	@Override
	public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
		Log.d("AdColony", "onAdColonyV4VCReward " + reward.success());
		nativeVideoAdCompleted(VIDEOAD_ADCOLONY, reward.success());
	}

	@Override
	public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
		Log.d("AdColony", "onAdColonyAdAttemptFinished");
	}
	
	@Override
	public void onAdColonyAdStarted(AdColonyAd ad) {
		nativeVideoAdStarted(VIDEOAD_ADCOLONY);
	}
	
	static VunglePub vunglePub = null;
	static boolean bVungleReady = false;
	void createVungle()
	{
		if (vunglePub == null)
		{
			vunglePub = VunglePub.getInstance();
			vunglePub.init(mAct, VUNGLE_APP_ID);
			vunglePub.setEventListener(vungleListener);
		}
	}
	
	public boolean showVungle()
	{
		boolean result = false;
		if (vunglePub != null) {
			// Each play uses a fresh config with incentivized playback and sound on.
			AdConfig overrideConfig = new AdConfig();
			overrideConfig.setIncentivized(true);
			overrideConfig.setSoundEnabled(true);
			vunglePub.playAd(overrideConfig);
			result = true;
		}
		return result;
	}

	private final EventListener vungleListener = new EventListener(){
		@Override
		public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
			AMGUtil.PrintLog("onVideoView: " + isCompletedView);
			// Only a completed view counts as rewarded; watched time is ignored.
			nativeVideoAdCompleted(VIDEOAD_VUNGLE, isCompletedView);
		}
		
		@Override
		public void onAdStart() { 
			nativeVideoAdStarted(VIDEOAD_VUNGLE);
		}
	
		@Override
		public void onAdEnd() {}
	
		@Override
		public void onCachedAdAvailable() {
			AMGUtil.PrintLog("vungle: cachedAdAvail");
			bVungleReady = true;
			updateVideoAdReadyMask(false);
		}
	
		@Override
		public void onAdUnavailable(String reason)
		{
			AMGUtil.PrintLog("vungle: onAdUnavailable");
			bVungleReady = false;
			updateVideoAdReadyMask(false);
		}
	};
	
	/**
	 * Created guards one-time setup, Ready follows the cache and fail callbacks, and FullyWatched
	 * is reset per show, set on completion and read on dismiss.
	 */
	static boolean bChartBoostVideoAdCreated = false;
	static boolean bChartBoostReady = false;
	static boolean bChartBoostFullyWatched = false;
	
	void createChartBoost()
	{
		if( bChartBoostVideoAdCreated == false ) {
			bChartBoostVideoAdCreated = true;
			
			AMGChartBoost.create(mAct);
			AMGChartBoost.setVideoAdDelegate(new ChartboostDelegate() {

				@Override
				public boolean shouldDisplayRewardedVideo(String location) {
					return true;
				}

				@Override
				public void willDisplayVideo(String location) {
					
				}

				@Override
				public void didCacheRewardedVideo(String location) {
					AMGVideoAdManager.bChartBoostReady = true;
					updateVideoAdReadyMask(false);
				}

				@Override
				public void didFailToLoadRewardedVideo(String location,
						CBError.CBImpressionError error) {
					AMGVideoAdManager.bChartBoostReady = false;
					updateVideoAdReadyMask(false);
				}

				@Override
				public void didDismissRewardedVideo(String location) {
					// Completion is reported on dismiss rather than on complete, so a skipped
					// video reaches native code as not rewarded because showChartBoost cleared the
					// flag.
					nativeVideoAdCompleted(VIDEOAD_CHARTBOOST, bChartBoostFullyWatched);
				}

				@Override
				public void didCloseRewardedVideo(String location) {
					
				}

				@Override
				public void didClickRewardedVideo(String location) {
					
				}

				@Override
				public void didCompleteRewardedVideo(String location, int reward) {
					bChartBoostFullyWatched = true;
				}

				@Override
				public void didDisplayRewardedVideo(String location) {
					nativeVideoAdStarted(VIDEOAD_CHARTBOOST);
				}
				
			});
		}
	}
	
	public static boolean showChartBoost()
	{
		// Clears the watched flag before showing, so the result of an earlier play cannot carry
		// over.
		bChartBoostFullyWatched = false;
		return AMGChartBoost.showVideoAd();
	}

	public static void prepareChartBoost()
	{
		AMGChartBoost.prepareVideoAd();
	}
	
	static AppLovinIncentivizedInterstitial myIncentInter = null;

	void createAppLovin()
	{
		if (myIncentInter == null)
		{
			// The SDK is initialized before the ad object is created, and a preload follows right
			// away so an ad can become ready.
			AppLovinSdk.initializeSdk(mAct);
			myIncentInter = AppLovinIncentivizedInterstitial.create(mAct);
			prepareAppLovin();
		}
	}
	
	static void prepareAppLovin()
	{
		if (myIncentInter != null) {
			Log.d("JBSAd", "prepareAppLovin: preload ");
			// The load listener only logs; readiness is polled later through isAdReadyToDisplay in
			// the show and mask paths.
			myIncentInter.preload(new AppLovinAdLoadListener() {
				@Override
				public void adReceived(AppLovinAd appLovinAd) {
					Log.d("JBSAd", "AppLovin: ad received");
				}
				
				@Override
				public void failedToReceiveAd(int errCode) {
					Log.d("JBSAd", "AppLovin: no ad");
				}
			});
		}
	}
	
	public boolean showAppLovin()
	{
		boolean result = false;

		if (myIncentInter != null && myIncentInter.isAdReadyToDisplay()) {
			Log.d("JBSAd", "showAppLovin: show ad");
			// The reward callbacks are empty; the rewarded flag comes only from the playback
			// listener's fullyWatched.
			myIncentInter.show(mAct, new AppLovinAdRewardListener() {
				public void userDeclinedToViewAd(AppLovinAd ad) { }
				public void userOverQuota(AppLovinAd ad, Map response) { }
				public void userRewardRejected(AppLovinAd ad, Map response) { }
				public void validationRequestFailed(AppLovinAd ad, int responseCode) { }
				public void userRewardVerified(AppLovinAd ad, Map response) { }
			},
			new AppLovinAdVideoPlaybackListener() {
				@Override public void videoPlaybackBegan(AppLovinAd ad) { nativeVideoAdStarted(VIDEOAD_APPLOVIN); }

				@Override public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
					nativeVideoAdCompleted(VIDEOAD_APPLOVIN, fullyWatched);
				}
			}, null, null);
			
			result = true;
		}
		else {
			// Not created or not ready: returns false, and a created ad is preloaded for a later
			// call.
			prepareAppLovin();
			Log.d("JBSAd", "showAppLovin: no ad, requested");
		}
				
		return result;
	}
	
	/**
	 * A non-null layout marks Flurry as created and is the container its full-screen ads are
	 * fetched into and displayed in.
	 */
	static FrameLayout flurryAdLayout = null;
	static boolean bFlurryAdWatched = false;
	
	public void createFlurryAd()
	{
		if (flurryAdLayout == null) {
			FlurryAds.initializeAds(mAct);
			bFlurryAdWatched = false;
			flurryAdLayout = new FrameLayout(mAct);
			FlurryAds.setAdListener(flurryAdListener);
		}
	}

	public boolean showFlurryAd()
	{
		boolean result = false;
		if (flurryAdLayout != null) {
			// When no ad is ready, a fetch is started and false is returned, so a later call may
			// succeed.
			if (!FlurryAds.isAdReady(FLURRY_ADSPACE)){
				Log.d("JBSAd", "showFlurryAd: ad not ready");
				fetchFlurryAd();
			}
			else {
				Log.d("JBSAd", "showFlurryAd: show ad");
				bFlurryAdWatched = false;
				FlurryAds.displayAd(mAct, FLURRY_ADSPACE, flurryAdLayout);
				result = true;
			}
		}
			
		return result;
	}

	public void fetchFlurryAd()
	{
		if (flurryAdLayout != null) {
			Log.d("JBSAd", "fetchFlurryAd: fetching ad");
			FlurryAds.fetchAd(mAct, FLURRY_ADSPACE, flurryAdLayout, FlurryAdSize.FULLSCREEN);
		}
	}
	
    FlurryAdListener flurryAdListener = new FlurryAdListener() {
		@Override
		public void spaceDidFailToReceiveAd(String adSpace) {
			Log.d("JBSAd", "spaceDidFailToReceiveAd: "+adSpace);
		}
		@Override
		public void spaceDidReceiveAd(String adSpace) {
			Log.d("JBSAd", "spaceDidReceiveAd: "+adSpace);
		}
		@Override
		public void onRendered(String adSpace) {}
		@Override
		public void onAdClicked(String adSpace) {}
		@Override
		public void onAdClosed(String adSpace) {
			Log.d("JBSAd", "onAdClosed: "+adSpace);
			// The watched flag passed here is set by onVideoCompleted and cleared before each
			// display.
			nativeVideoAdCompleted(VIDEOAD_FLURRY, bFlurryAdWatched);
		}
		@Override
		public void onAdOpened(String adSpace) {
			nativeVideoAdStarted(VIDEOAD_FLURRY);
		}
		@Override
		public void onApplicationExit(String adSpace) {}
		@Override
		public void onRenderFailed(String adSpace) {
			Log.d("JBSAd", "onRenderFailed: "+adSpace);
		}
		@Override
		public void onVideoCompleted(String adSpace) {
			bFlurryAdWatched = true;
		}
		@Override
		public boolean shouldDisplayAd(String adSpace, FlurryAdType adType) {
			Log.d("JBSAd", "shouldDisplayAd: "+adSpace);
			return true;
		}
    };
    
    /**
     * The TapJoy methods do nothing and showTapJoyAd always returns false, so the TapJoy bit never
     * shows an ad and never appears in the ready mask.
     */
    public void createTapJoy() {
    }
    
    static boolean bTapJoyReady = false;
	static boolean bTapJoyFullyWatched = false;
	
	public static boolean showTapJoyAd() {
		return false;
	}
	
	public static void prepareTapJoyAd() {
	}
	
    /**
     * The no-argument form passes true, so providers that are not ready are asked to load;
     * listener callbacks pass false to report only.
     */
    public static void updateVideoAdReadyMask()
    {
    	updateVideoAdReadyMask(true);
    }

    /**
     * Example: with Vungle and Chartboost ready and the rest not, the mask is 2 | 128 = 130. Only
     * Flurry, AppLovin and Chartboost are refetched when bUpdate is true; Vungle and AdColony rely
     * on their own callbacks. Without an activity, 0 is still sent.
     */
    public static void updateVideoAdReadyMask(boolean bUpdate)
    {
    	int adMask = 0;
    	
    	if (null != mAct) {
	    	if (flurryAdLayout != null) { //flurry
	    		if (FlurryAds.isAdReady(FLURRY_ADSPACE)) {
	    			adMask |= (1 << VIDEOAD_FLURRY);
	    		} else if (bUpdate) {
	    			get().fetchFlurryAd();
	    		}
	    	}
	    	
	    	if (vunglePub != null) { //vungle
	    		if (bVungleReady) {
	    			adMask |= (1 << VIDEOAD_VUNGLE);
	    		}
	    	}
	    	
			if (myIncentInter != null) { //applovin
				if (myIncentInter.isAdReadyToDisplay()) {
					adMask |= (1 << VIDEOAD_APPLOVIN);
				} else if (bUpdate) {
					prepareAppLovin();
				}
			}
			
			if (adColonyVideo != null) { //adcolony
				if (adColonyVideo.isReady()) {
					adMask |= (1 << VIDEOAD_ADCOLONY);
				}
			}
			
			if( bChartBoostVideoAdCreated ) //chartboost
			{
				if ( bChartBoostReady ) {
					adMask |= (1 << VIDEOAD_CHARTBOOST);
				} else if(bUpdate) {
					AMGVideoAdManager.prepareChartBoost();
				}
			}

			Log.d("JBSAd", "updateVideoAdReadyMask: "+ adMask);
    	}
    	
		nativeVideoAdReadyMask(adMask);
    }
	 
	/**
	 * The show result is discarded; native code learns the outcome only through the started and
	 * completed callbacks.
	 */
	public static void showAdVideo(final int adProv)
	{
		if (mAct != null) {
			mAct.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showAdVideoInternal(adProv);
				}
			});
		}
	}
	
	/**
	 * Any index without a branch, such as MEZZO, MMEDIA or one outside 0–7, returns false.
	 */
	public static boolean showAdVideoInternal(final int adProv)
	{
		boolean adShown = false;
		
		if (null != mAct) {
			Log.d("JBSAd", "showAdVideo: "+adProv);
			if (adProv == VIDEOAD_ADCOLONY) {
				adShown = get().showAdColony();
			} else if (adProv == VIDEOAD_VUNGLE) {
				adShown = get().showVungle();
			} else if (adProv == VIDEOAD_APPLOVIN) {
				adShown = get().showAppLovin();
			} else if (adProv == VIDEOAD_FLURRY) {
				adShown = get().showFlurryAd();
			} else if (adProv == VIDEOAD_TAPJOY) {
				adShown = get().showTapJoyAd();
			} else if (adProv == VIDEOAD_CHARTBOOST) {
				adShown = get().showChartBoost();
			}
		}
		return adShown;
	}
	
	/**
	 * Example: mVideoAdOrder 1 and mask 9 (AdColony and Flurry) give the order 1..7,0. Flurry is
	 * tried first; if it shows, the order becomes 4, so the next call reaches AdColony first. Bits
	 * 8 and above are never tested.
	 */
	public static void showAdVideoRoundRobin(final int adProvMask)
	{
		if (mAct != null) {
	         mAct.runOnUiThread(new Runnable() {
	             @Override public void run() {
	            	 
	            	 int[] adOrder = new int[VIDEOAD_COUNT];
	            	 
	            	 for (int i = 0; i < VIDEOAD_COUNT; i++)
	            	 {
	            		 adOrder[i] = (i + mVideoAdOrder) % VIDEOAD_COUNT;
	            	 }
	            	 
	            	 boolean result = false;
	            	 
	            	 for (int i = 0; i < VIDEOAD_COUNT; i++)
	            	 {
	            		if ((adProvMask & (1 << adOrder[i])) != 0)
	            		{
		            		result = showAdVideoInternal(adOrder[i]);
		            		// The order advances even when the attempt fails, so the next call
		            		// starts after the last provider tried, whatever the outcome.
		            		mVideoAdOrder = (adOrder[i] + 1) % VIDEOAD_COUNT;
		            		if (result) break;
	            		}
	            	 }
	            		 
	                 Log.d("JBSAd", "showAdVideoRoundRobin: result " + result + ", order "+mVideoAdOrder+ ", adProvMask " + adProvMask);
	             }
	         });
		}
	}
 
	/**
	 * The network is created in index order inside one try, so an exception from one create skips
	 * every create after it. mAct and mAdMgr must already be set by onCreate.
	 */
	public static void initAdProviders(final int adprovmask)
	{
		if (AMGNativeWrapper.CheckNetworkIsOn()) {
			mAct.runOnUiThread(new Runnable() {
				@Override public void run() {
					try
					{
						if ((adprovmask & (1 << VIDEOAD_ADCOLONY)) != 0) mAdMgr.createAdColony();
						if ((adprovmask & (1 << VIDEOAD_VUNGLE)) != 0) mAdMgr.createVungle();
						if ((adprovmask & (1 << VIDEOAD_APPLOVIN)) != 0) mAdMgr.createAppLovin();
						if ((adprovmask & (1 << VIDEOAD_FLURRY)) != 0) mAdMgr.createFlurryAd();
						if ((adprovmask & (1 << VIDEOAD_TAPJOY)) != 0) mAdMgr.createTapJoy();
						if ((adprovmask & (1 << VIDEOAD_CHARTBOOST)) != 0) mAdMgr.createChartBoost();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

				}
			});
		} else {
			// With no network, nothing is created and the mask stays 0 for these providers until
			// this is called again.
			AMGUtil.PrintLogError("initAdProviders: network is down");
		}
		
	}
}
