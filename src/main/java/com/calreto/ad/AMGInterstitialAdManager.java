/*
 * Manages interstitial ads across several ad SDKs by keeping an ordered list of enabled provider
 * ids and cycling through it to preload and show ads. A comma-separated provider string goes to
 * initAdProviders, whose create methods each build one SDK object and append its id to enabledAds,
 * and loading then starts with the first provider. Load failures chain to the next provider
 * through loadNextAd until each has been tried once, while showInterstitial advances
 * currentAdProvSlot round-robin and shows the first provider that succeeds. When nothing is ready,
 * bShowAdOnLoaded marks a pending show that the next provider's loaded callback fulfils. The
 * static entry points post work to the stored activity's UI thread and report display and hide to
 * native code.
 */
package com.calreto.ad;

import android.app.Activity;
import android.view.View;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DefaultAdListener;
import com.calreto.util.AMGNativeWrapper;
import com.calreto.util.AMGUtil;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitialListener;
import com.mapps.android.view.AdInterstitialView;
import com.mapps.android.view.ManAdListner;
import com.mapps.android.view.ManInterstitalListener;

import java.util.Map;

import net.daum.adam.publisher.AdInterstitial;
import net.daum.adam.publisher.AdView;
import net.daum.adam.publisher.impl.AdError;

public class AMGInterstitialAdManager 
{
    /**
     * Activity captured by onCreate; every SDK object is built against it and every static entry
     * point posts its work through its runOnUiThread.
     */
    private static Activity mAct = null;
    /**
     * Singleton read by the static entry points; they do nothing while it is null.
     */
    public static AMGInterstitialAdManager mAdMgr = null;
    /**
     * Lazily builds the manager but does not set mAct, so onCreate must still run before initAd,
     * show or prepare posts anything.
     */
    public static AMGInterstitialAdManager get()
    {
        if (mAdMgr == null)
        {
            mAdMgr = new AMGInterstitialAdManager();
        }
        return mAdMgr;
    }
    
    public void onCreate(Activity activity)
    {
        mAct = activity;
        // Replaces any instance made earlier by get(), so the static entry points then use this
        // one.
        mAdMgr = this;
    }
 
    public AMGInterstitialAdManager() 
    {    	
	}


	//////////////////////////////////////// Common //////////////////////////////////////////
    private final int AD_ADMOB = 0;
    private final int AD_AMAZON = 1;
    private final int AD_REVMOB = 2;
    private final int AD_INMOBI = 3;
    private final int AD_MEZZO = 4;
    private final int AD_ADAM = 5;
    private final int AD_APPLOVIN = 6;
    private final int AD_CHARTBOOST = 7;
    private final int AD_MAX = 8;
	/**
	 * Provider ids in the order their create methods ran; only indices below enabledAdCount are
	 * meaningful, and the array has AD_MAX-1, that is seven, entries.
	 */
	private int [] enabledAds = new int[AD_MAX-1];
    /**
     * Index into enabledAds of the provider last used for showing; -1 means none yet, and
     * moveToNextAdProvider advances it before each show attempt.
     */
    private int currentAdProvSlot = -1;
    private int enabledAdCount = 0;
    /**
     * Set once showInterstitial finds a ready ad and cleared by hideInterstitial;
     * isCurrentDisplayAd reads it.
     */
    private boolean bIsShowingAd = false;
    /**
     * Pending show request: set when showInterstitial finds nothing ready, and the first provider
     * loaded callback that sees it clears it and shows its own ad.
     */
    private boolean bShowAdOnLoaded = false;
    /**
     * Counts chained load attempts after failures so loadNextAd stops once every enabled provider
     * has failed in a row.
     */
    private int loadNextAdCount = 0;
    /**
     * Static, so the mode set through setRoundRobinMode applies to whichever instance runs
     * loadNextAd.
     */
    private static boolean bIsRoundRobin = true;

    
    /**
     * Names must match exactly and case-sensitively, with no surrounding spaces; unknown names are
     * skipped, and alias pairs such as mezzo/manad or adam/daum map to one create method. The
     * order in the string fixes the order in enabledAds.
     */
    public void initAdProviders(String adproviders)
    {
    	AMGUtil.PrintLog("initAdProviders: " + adproviders);
    	String[] adprovs = adproviders.split(",");
    	for (String ad : adprovs)
    	{
    		if (ad.equals("admob"))
    		{
    			createAdMob();
    		}
    		else if (ad.equals("amazon"))
    		{
    			createAmazonAd();
    		}
    		else if (ad.equals("mezzo") || ad.equals("manad"))
    		{
    			createManAd();
    		}
    		else if (ad.equals("adam") || ad.equals("daum"))
    		{
    			createAdam();
    		}
    		else if (ad.equals("revmob"))
    		{
    			createRevMob();
    		}
    		else if (ad.equals("inmobi") || ad.equals("newinmobi"))
    		{
    			createInMobi();
    		}
    		else if (ad.equals("applovin"))
    		{
    			createAppLovin();
    		}
    		else if (ad.equals("chartboost"))
    		{
    			createChartboost();
    		}
    	}
    	
    	// Starts preloading with a fresh request; with no provider enabled loadNextAd returns at
    	// once.
    	loadNextAd(-1, false);
    }

    /**
     * Returns false only when no provider is enabled; otherwise wraps the slot, e.g. with three
     * providers it goes -1 to 0, 0 to 1, and 2 back to 0.
     */
    private boolean moveToNextAdProvider()
    {
    	boolean result = false;
    	if (enabledAdCount > 0)
    	{ 
    		result = true;
	    	currentAdProvSlot = (currentAdProvSlot + 1) % enabledAdCount;
    	}
    	return result;
    }
    
    /**
     * True only while an ad is showing and the current slot holds adprov; the bounds checks keep
     * the initial -1 slot from indexing the array.
     */
    boolean isCurrentDisplayAd(int adprov)
    {
    	return (bIsShowingAd && currentAdProvSlot >= 0 && currentAdProvSlot < enabledAdCount && enabledAds[currentAdProvSlot] == adprov);
    }
    
    /**
     * curadprov -1 marks a fresh request, and any other value names the provider that just failed;
     * isChainedReq marks calls from failure callbacks, which count toward the retry limit, while
     * fresh requests reset it.
     */
    private void loadNextAd(int curadprov, boolean isChainedReq)
    {
    	if (enabledAdCount == 0)
    	{
    		return;
    	}
    	
    	if (isChainedReq)
    	{
    		loadNextAdCount++;
    	}
    	else
    	{
    		loadNextAdCount = 0;
    	}
    	
    	if (curadprov == -1)
    	{
    		AMGUtil.PrintLog("loadNextAd(interstitial): prepare first ad, current slot = " + currentAdProvSlot);
    		// Outside round-robin mode the slot is reset to -1 on every fresh request, so
    		// preloading always starts from the first provider.
    		if (bIsRoundRobin == false)
    		{
    			currentAdProvSlot = -1;
    		}
    		// With no slot chosen yet, preloading starts at the first enabled provider.
    		if (currentAdProvSlot == -1)
    		{
    			loadInterstitial(enabledAds[0]);
    			return;
    		}
    		else
    		{
    			// The provider in the current slot becomes the starting point, so the loop below
    			// loads the provider that the next moveToNextAdProvider will land on.
    			curadprov = enabledAds[currentAdProvSlot];
    		}
    	}
    	
		// Each failure advances one provider, e.g. with [A, B, C] a fresh request loads A at count
		// 0, A failing loads B at count 1, B failing loads C at count 2, and C failing reaches
		// count 3 and stops, so each provider is tried once.
		if (loadNextAdCount < enabledAdCount)
		{			
    		for (int i = 0; i < enabledAdCount; i++)
    		{
    			if (enabledAds[i] == curadprov)
    			{
    				// Wraps from the last enabled provider back to index 0.
    				int nextadprov = (i + 1) % enabledAdCount;
    				loadInterstitial(enabledAds[nextadprov]);
    				return;
    			}
    		}
		}
		else
		{
			AMGUtil.PrintLog("loadNextAd(interstitial): all providers have no ad");
    		loadNextAdCount = 0;
		}
    }
 
	/**
	 * Only starts a provider's request; success or failure arrives later through that provider's
	 * callbacks, which may call loadNextAd again.
	 */
	private void loadInterstitial(int adprov)
	{
		switch (adprov)
		{
			case AD_ADMOB:
				loadAdmob();
				break;			
			case AD_AMAZON:
				loadAmazon();
				break;
			case AD_REVMOB:
				loadRevmob();
				break;			
			case AD_INMOBI:
				loadInmobi();
				break;
			case AD_MEZZO:
				loadMezzo();
				break;
			case AD_APPLOVIN:
				loadAppLovin();
				break;
			case AD_CHARTBOOST:
				loadChartboost();
				break;
			case AD_ADAM:
				// adam doesn't support load interstitial
				// will be loaded when show ad	
			default:
				// AD_ADAM falls through to here as well, so it is passed over at once as a chained
				// request and the next provider is loaded, which counts toward loadNextAdCount.
				loadNextAd(adprov, true);
				break;				
		}		
	}

	/**
	 * Returns true as soon as any enabled provider reports a loaded ad, checked in enabledAds
	 * order; the Adam branch never counts as ready because its ad is fetched only when shown.
	 */
	private boolean checkAdReady()
	{
		boolean result = false;
		
		for (int i = 0; i < enabledAdCount; i++)
		{
			switch (enabledAds[i])
			{
			case AD_ADMOB:
				if (isAdmobReady())
					return true;
				break;			
			case AD_AMAZON:
				if (isAmazonReady())
					return true;
				break;
			case AD_REVMOB:
				if (isRevmobReady())
					return true;
				break;			
			case AD_INMOBI:
				if (isInmobiReady())
					return true;
				break;
			case AD_MEZZO:
				if (isMezzoReady())
					return true;
				break;
			case AD_ADAM:
				// adam doesn't support load interstitial
				// will be loaded when show ad			
				break;
			case AD_APPLOVIN:
				if (isAppLovinReady())
					return true;
				break;
			case AD_CHARTBOOST:
				if (isChartboostReady())
					return true;
				break;
			}		
		}
		
		return false;
	}
	
    /**
     * Shows one ad if any provider is ready; otherwise marks a pending show and starts loading so
     * the first loaded callback displays it.
     */
    private void showInterstitial(boolean bFirstCall)
    {
    	// Without network nothing is shown or requested; hideInterstitial(false) reports a hide to
    	// native code without a reload.
    	if (AMGNativeWrapper.CheckNetworkIsOn() == false)
    	{
    		AMGUtil.PrintLogError("showInterstitial: network is down");
    		hideInterstitial(false);
    		return;
    	}
    	
    	AMGUtil.PrintLogError("showInterstitial: ad provier count " + enabledAdCount + ", start index " + currentAdProvSlot);
    	if (checkAdReady())
    	{
        	// Marked before the slot moves, so isCurrentDisplayAd matches against the slot chosen
        	// below.
        	bIsShowingAd = true;
    		boolean result = false;
    		// Tries each enabled provider at most once, starting after the current slot, e.g. with
    		// [A, B, C], slot 0 and only C loaded, B is tried and fails, then C shows and the loop
    		// ends with slot 2.
    		for (int i = 0; i < enabledAdCount; i++)
    		{
    			if (result == true)
    				break;
    			
    			if (moveToNextAdProvider() == false)
    			{
    				AMGUtil.PrintLogError("showInterstitial: moveToNextAdProvider failed");
    				hideInterstitial(false);
    				return;
    			}

    			switch (enabledAds[currentAdProvSlot])
    			{
    				case AD_ADMOB:
    					result = showAdmob();
    					break;			
    				case AD_AMAZON:
    					result = showAmazon();
    					break;
    				case AD_REVMOB:
    					result = showRevmob();
    					break;			
    				case AD_INMOBI:
    					result = showInmobi();
    					break;
    				case AD_MEZZO:
    					result = showMezzo();
    					break;
    				case AD_ADAM:
    					// showAdam reports success whenever its object exists, so an Adam slot
    					// reached first ends the loop even if that fetch later fails.
    					result = showAdam();
    					break;
    				case AD_APPLOVIN:
    					result = showAppLovin();
    					break;
    				case AD_CHARTBOOST:
    					result = showChartboost();
    					break;
    			}		
    		}
    		
			// After a successful show the next ad is preloaded at once, which in round-robin mode
			// targets the provider after the slot just used.
			if (result)
			{
				loadNextAd(-1, false);
				nativeSetInterstitialDisplayed();
			}
    	}
    	else
    	{
    		AMGUtil.PrintLogError("showInterstitial: no ad ready, initiate request");
        	bShowAdOnLoaded = true;
        	loadNextAd(-1, false);
    	}    	
    }
    
    /**
     * Clears the pending flag so a loaded callback arriving later does not show an ad after a
     * hide; provider dismiss callbacks pass true to preload the next ad.
     */
    private void hideInterstitial(boolean bLoadNextAd)
    {
    	bIsShowingAd = false;
    	bShowAdOnLoaded = false;
    	if (bLoadNextAd)
    		loadNextAd(-1, false);

    	nativeSetInterstitialHide();
    }

    
    

    ////////////////////////////////////////  Admob  ////////////////////////////////////////
    private static InterstitialAd admobInterstitialAdView = null;
    /**
     * Builds the interstitial once, guarded by the static field, and appends AD_ADMOB only on that
     * first build.
     */
    private void createAdMob()
    {
        if (admobInterstitialAdView == null)
        {
        	String adunitid = AMGUtil.getMetaData("ADMOB_INTERSTITIAL_UNITID");
        	if (adunitid.equals(""))
        		adunitid = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
        	admobInterstitialAdView = new InterstitialAd(mAct);
            admobInterstitialAdView.setAdUnitId(adunitid);

            // A loaded ad is shown only for a pending request, a failure hands over to the next
            // provider, and closing hides and preloads.
            admobInterstitialAdView.setAdListener(new AdListener() {
            	@Override
            	public void onAdLoaded()
            	{
            		if (bShowAdOnLoaded)
	            	{
	            		// The pending flag is cleared before showing, so only one provider's
	            		// callback acts on a single request.
	            		bShowAdOnLoaded = false;
	            		showAdmob();
	            	}
            	}

            	@Override
            	public void onAdFailedToLoad(int errorCode)
            	{
            		loadNextAd(AD_ADMOB, true);
            	}
            	
                @Override
                public void onAdClosed() {
	                hideInterstitial(true);
                }
            });

            enabledAds[enabledAdCount++] = AD_ADMOB;
            
            AMGUtil.PrintLog("Interstitial: admob created");
        }
    }
   
    private void loadAdmob()
    {
        // Posted to the UI thread; the ready check inside skips a new request while an ad is
        // already loaded.
        mAct.runOnUiThread(new Runnable() {
            public void run() 
            {
            	if (admobInterstitialAdView != null && !isAdmobReady())
            	{
	                AdRequest adRequest = new AdRequest.Builder().build();
	                admobInterstitialAdView.loadAd(adRequest);
            	}
            }
        });    	
    }
    
    private boolean isAdmobReady()
    {
        return (admobInterstitialAdView != null && admobInterstitialAdView.isLoaded());
    }
    
    private boolean showAdmob()
    {
    	boolean result = false;
    
    	if (isAdmobReady())
    	{
    		admobInterstitialAdView.show();
    		nativeSetInterstitialDisplayed();
    		AMGUtil.PrintLog("showAdmob: show");
    		result = true;
    	}
    	else
    	{
    		AMGUtil.PrintLog("showAdmob: no ad");
    	}

    	return result;
    }

    
    
///////////////////////////////////////  Mezzo ///////////////////////////////////////    

	AdInterstitialView mManInterView = null;
    /**
     * Set by the interstitial receive callback and cleared only when a receive fails; this
     * branch's readiness rests on this flag alone.
     */
    boolean bMezzoReady = false;
	private void createManAd()
    {
    	// 사용을 위해서 해당 인스턴스를 하나 생성해 놓습니다.
    	mManInterView = new AdInterstitialView(mAct);    	
    	mManInterView.initalize("YOUR_MEZZO_MEDIA_CODE");

        // 초기화 및 기타 처리 ...
    	mManInterView.setManAdListner(new ManAdListner() {

			@Override
			public void onChargeableBannerType(View view, boolean chargeable) {
			}

			@Override
			public void onFailedToReceive(View view, int errorcode) {
				AMGUtil.PrintLog("Mezzo: onFailedToReceive " + errorcode);
				bMezzoReady = false;
        		loadNextAd(AD_MEZZO, true);
			}
        });
    
    	mManInterView.setInterstitalListener(new ManInterstitalListener() {

			@Override
			public void onInterstitalToReceive(View view, int code) {
				bMezzoReady = true;
            	if (bShowAdOnLoaded)
            	{
            		bShowAdOnLoaded = false;
            		// For a pending request the received view is made visible directly rather than
            		// through showMezzo.
            		mManInterView.setVisibility(View.VISIBLE);
            	}
			}        	
        }); 
    	
        enabledAds[enabledAdCount++] = AD_MEZZO;
        
        AMGUtil.PrintLog("Interstitial: mezzo created");
    }
    
    private boolean showMezzo()
    {
    	boolean result = false;
    	if (mManInterView != null && bMezzoReady)
    	{
    		mManInterView.setVisibility(View.VISIBLE);
			result = true;
    	}
    	
    	return result;
    }
    
    /**
     * ShowInterstitialView serves as this branch's request step; the outcome arrives through
     * onInterstitalToReceive or onFailedToReceive.
     */
    private void loadMezzo()
    {
    	if (mManInterView != null)
    		mManInterView.ShowInterstitialView();
    }
    
    private boolean isMezzoReady()
    {
        return bMezzoReady;
    }
    
///////////////////////////////////////  Adam ///////////////////////////////////////    

	private AdInterstitial adamInterstitial = null;
	private void createAdam()
    {
	    adamInterstitial = new AdInterstitial(mAct);
        adamInterstitial.setClientId("YOUR_ADAM_CLIENT_ID");

        adamInterstitial.setOnAdLoadedListener(new AdView.OnAdLoadedListener() {
            @Override
            public void OnAdLoaded() {
            	// Only consumes a pending request, since showAdam has already started this ad.
            	if (bShowAdOnLoaded)
            	{
            		bShowAdOnLoaded = false;
            	}
            }
        });
        
        adamInterstitial.setOnAdFailedListener(new AdView.OnAdFailedListener() {
			@Override
			public void OnAdFailed(AdError error, String msg) {
				AMGUtil.PrintLog("Adam: OnAdFailed " + msg);
            	loadNextAd(AD_ADAM, true);
			}
        });
        
        adamInterstitial.setOnAdClosedListener(new AdView.OnAdClosedListener() {
			@Override
			public void OnAdClosed() {
			}
        });
        
        enabledAds[enabledAdCount++] = AD_ADAM;
        
        AMGUtil.PrintLog("Interstitial: adam created");
	}
	
	/**
	 * loadAd both fetches and presents the ad here, so true means a request was started, not that
	 * an ad appeared.
	 */
	private boolean showAdam()
	{
		boolean result = false;
		if (adamInterstitial != null)
		{
			adamInterstitial.loadAd();
			result = true;
		}
		
		return result;
	}
    
    
////////////////////////////////////////////////  RevMob /////////////////////////////////////////////////

    private void createRevMob()
    {
    }
    
    private boolean isRevmobReady()
    {
    	return false;
    }
    
    private boolean showRevmob()
    {
    	return false;
    }
    
    private void loadRevmob()
    {
    }
    
////////////////////////////////////////////////  AmazonAd /////////////////////////////////////////////////

    private com.amazon.device.ads.InterstitialAd amzonInterstitialAd = null;

    /** Used to determine if an ad is ready to be presented. */
    boolean bAmazonReady = false;
    
    private void createAmazonAd()
    {
        if (amzonInterstitialAd == null)
        {
        	String appkey = AMGUtil.getMetaData("AMAZON_APPKEYDID");
        	if (appkey.equals(""))
        		appkey = "YOUR_AMAZON_APP_KEY";

        	// The app key is registered before the ad object is built.
        	AdRegistration.setAppKey(appkey);
	        amzonInterstitialAd = new com.amazon.device.ads.InterstitialAd(mAct);
	        amzonInterstitialAd.setListener(new DefaultAdListener() {

	            /**
	             * This event is called once an ad loads successfully.
	             */
	            @Override
	            public void onAdLoaded(final Ad ad, final AdProperties adProperties) {
	                bAmazonReady = true;
	            	if (bShowAdOnLoaded)
	            	{
	            		bShowAdOnLoaded = false;
	            		showAmazon();
	            	}
	            	AMGUtil.PrintLog("Amazon interstitial ready");
	            }

	            /**
	             * This event is called if an ad fails to load.
	             */
	            @Override
	            public void onAdFailedToLoad(final Ad ad, final com.amazon.device.ads.AdError error) {
	            	AMGUtil.PrintLog("Amazon interstitial fail to load: " + error.toString());
	            	bAmazonReady = false;
	            	loadNextAd(AD_AMAZON, true);
	            }

	            /**
	             * This event is called when the interstitial is dismissed.
	             */
	            @Override
	            public void onAdDismissed(final Ad ad) {	
	            	hideInterstitial(true);
	            }
	        });	       
	        
	        enabledAds[enabledAdCount++] = AD_AMAZON;

	        AdRegistration.enableLogging(true);

	        AMGUtil.PrintLog("Interstitial: amazon created");	        
	    }
	}

    private boolean isAmazonReady()
    {
        return amzonInterstitialAd != null && bAmazonReady;
    }

    private boolean showAmazon() 
    {
    	boolean result = false;
    	
        if (isAmazonReady()) 
        {
        	amzonInterstitialAd.showAd();
        	AMGUtil.PrintLog("showAmazon: show");
            // Clearing the flag after showing lets the next loadAmazon call issue a request
            // instead of skipping it.
            bAmazonReady = false;
            nativeSetInterstitialDisplayed();
            result = true;
        } 
        else
        {
            AMGUtil.PrintLog("showAmazon: no ad");
        }
            
        return result;
    }
    
    private void loadAmazon()
    {
    	if (amzonInterstitialAd != null && !isAmazonReady())
    	{
        	amzonInterstitialAd.loadAd();
    	}
    }
    

    

    ////////////////////////////////////////  InMobi /////////////////////////////////////////////////    
	//////////////////////////////////////// //////////////////////////////////////

    private IMInterstitial inmobiInterstitial;

    private void createInMobi()
    {
    	// Initializes the SDK before the interstitial object is built, once per manager thanks to
    	// the null check.
    	if (inmobiInterstitial == null)
    	{
	        // To initialize the InMobi SDK
	        InMobi.initialize(mAct, "YOUR_INMOBI_APP_ID");
        
	        // Create an interstitial with the activity & InMobi's app ID
	        inmobiInterstitial = new IMInterstitial(mAct, "YOUR_INMOBI_APP_ID");
        	inmobiInterstitial.setIMInterstitialListener(new IMInterstitialListener() {
			@Override
			public void onShowInterstitialScreen(IMInterstitial interstitial)
			{
				
			}
			
			@Override
			public void onLeaveApplication(IMInterstitial interstitial)
			{
				
			}
			
			@Override
			public void onInterstitialLoaded(IMInterstitial interstitial)
			{
            	if (bShowAdOnLoaded)
            	{
            		bShowAdOnLoaded = false;
            		showInmobi();
            	}
	            AMGUtil.PrintLog("Inmobi interstitial ready");
			}
			
			@Override
			public void onInterstitialInteraction(IMInterstitial interstitial,
					Map<String, String> params)
			{
				
			}
			
			@Override
			public void onInterstitialFailed(IMInterstitial interstitial,
					IMErrorCode ec)
			{
            	AMGUtil.PrintLog("Inmobi interstitial fail to load: " + ec.toString());
				loadNextAd(AD_INMOBI, true);
			}
			
			@Override
			public void onDismissInterstitialScreen(IMInterstitial interstitial)
			{
				hideInterstitial(true);			
			}
		});
        
	        enabledAds[enabledAdCount++] = AD_INMOBI;
	        
	        AMGUtil.PrintLog("Interstitial: InMobi created");
    	}
    }
    
    private boolean isInmobiReady()
    {
        // Readiness comes from the SDK's own state, not from a flag kept here.
        return (inmobiInterstitial != null && inmobiInterstitial.getState() == IMInterstitial.State.READY);
    }
    
    private boolean showInmobi()
    {
    	boolean result = false;
    	
    	if (isInmobiReady())
    	{
            // show runs later on the UI thread, but the method reports display to native code and
            // returns true straight away.
            mAct.runOnUiThread(new Runnable() {
                public void run() 
                {
		    		inmobiInterstitial.show();			
		    		AMGUtil.PrintLog("showInmobi: show");
                }
            });
    		nativeSetInterstitialDisplayed();
    		result = true;
    	}
    	
    	return result;
    }
    
    private void loadInmobi()
    {
    	if (inmobiInterstitial != null && !isInmobiReady())
    	{
            mAct.runOnUiThread(new Runnable() {
                public void run() 
                {
            		inmobiInterstitial.loadInterstitial();            	
                }
            });
    	}
    }
   

    
    
    
/////////////////////////////////////////// AppLovin ////////////////////////////////////////////////////////    
	/////////////////////////////////////
    AppLovinSdk appLovinSdk = null;
    AppLovinAd appLovinReadyAd = null;
  
    /** Used to determine if an ad is ready to be presented. */
    boolean bAppLovinReady = false;

    /**
     * Only initializes the SDK; there is no long-lived ad object, and each load passes its own
     * listener.
     */
    private void createAppLovin()
    {
    	if (appLovinSdk == null)
    	{
    		AppLovinSdk.initializeSdk(mAct);
    		appLovinSdk = AppLovinSdk.getInstance(mAct);
    		
	        enabledAds[enabledAdCount++] = AD_APPLOVIN;
	
	        AMGUtil.PrintLog("Interstitial: AppLovin created");		        
    	}	    	
    }
    
    private boolean isAppLovinReady()
    {
        return appLovinSdk != null && bAppLovinReady;
    }

    private boolean showAppLovin() 
    {
    	boolean result = false;
    	
        if (isAppLovinReady()) 
        {
            // Create a dialog for the ready ad, and display it
        	AppLovinInterstitialAdDialog adDialog = AppLovinInterstitialAd.create(appLovinSdk, mAct);
        	adDialog.showAndRender(appLovinReadyAd);
        	
        	AMGUtil.PrintLog("showAppLovin: show");
            bAppLovinReady = false;
            nativeSetInterstitialDisplayed();
            result = true;        		        	
        }
        else
        {
            AMGUtil.PrintLog("showAppLovin: no ad");
        }
            
        return result;
    }
    
    private void loadAppLovin()
    {
    	if (appLovinSdk != null && !isAppLovinReady())
    	{
    		appLovinSdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
	
	            /**
	             * This method is invoked when an ad is loaded by the AppLovin SDK.
	             */
	            @Override
	            public void adReceived(final AppLovinAd ad) {
	            	// The received ad is kept so showAppLovin can render it later; a failed load
	            	// clears it.
	            	appLovinReadyAd = ad;
	                bAppLovinReady = true;
	            	if (bShowAdOnLoaded)
	            	{
	            		bShowAdOnLoaded = false;
	            		showAppLovin();
	            	}
	            	AMGUtil.PrintLog("AppLovin interstitial ready");
	            }
	
	            @Override
	            public void failedToReceiveAd(final int errorCode) {
	            	AMGUtil.PrintLog("AppLovin interstitial fail to load: " + errorCode);
	            	bAppLovinReady = false;
	            	appLovinReadyAd = null;
	            	loadNextAd(AD_APPLOVIN, true);
	            }
	        });
    		
    	}
    }    
    
    
    /**
     * Static guard, so the delegate is registered and AD_CHARTBOOST appended only once, even
     * across manager instances.
     */
    private static boolean bChartboostCreated = false;
    
    public void createChartboost()
	{
		if (bChartboostCreated == false)
		{
			bChartboostCreated = true;
			
	        AMGChartBoost.create(mAct);        
	        
	        // A failed cache hands over to the next provider, and a cached interstitial fulfils a
	        // pending show; the other callbacks do nothing.
	        AMGChartBoost.setInterstitialDelegate(new ChartboostDelegate() {
	        	
	            @Override
	            public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
	            	loadNextAd(AD_CHARTBOOST, true);
	            }        
	            
	            @Override
	            public void didCacheInterstitial(String location) {
	            	if (bShowAdOnLoaded)
	            	{
	            		bShowAdOnLoaded = false;
	            		showChartboost();
	            	}
	            }
	     
	            @Override
	            public void didDismissInterstitial(String location) {
	            }
	            
	            @Override
	            public void didCloseInterstitial(String location) {
	            	
	            }
	            
	            @Override
	            public void didClickInterstitial(String location) {
	            	
	            }            

	            @Override
	            public void didDisplayInterstitial(String location) {
	                
	            }
	            
	        });        
			
	        enabledAds[enabledAdCount++] = AD_CHARTBOOST;
		}
	}

    private boolean isChartboostReady()
	{
		// Asks the helper only after creation has run.
		return (bChartboostCreated && AMGChartBoost.hasInterstitial());
	}
    
    private boolean showChartboost()
    {
    	// Display is reported to native code only when the helper says it showed.
    	boolean result = AMGChartBoost.showInterstitial();
    	if (result)
    		nativeSetInterstitialDisplayed();

		return result;
	}
	
	private void loadChartboost()
	{
		AMGChartBoost.prepareInterstitial();
    }
    
    
    
    

	/////////////////////////////////////////////////////////////////////////////////////////////////
    public static void initAd(final String adproviders)
    {
        // Each entry point does nothing until a manager exists, and runs its work on the UI thread
        // rather than the caller's thread.
        if (mAdMgr != null)
        {
            mAct.runOnUiThread(new Runnable() {
                public void run() 
                {
                	mAdMgr.initAdProviders(adproviders);
                }
            });
        }
    }
    
    public static void show(final boolean isVisible)
    {
        if (mAdMgr != null)
        {
            mAct.runOnUiThread(new Runnable() {
                public void run() 
                {
                	// false hides without preloading the next ad.
                	if (isVisible)
                		mAdMgr.showInterstitial(true);
                	else
                		mAdMgr.hideInterstitial(false);
                }
            });
        }
    }
    
    public static void prepare()
    {
        if (mAdMgr != null)
        {
            mAct.runOnUiThread(new Runnable() {
                public void run() 
                {
                	// Requests an ad only when none is ready, as a fresh request that resets the
                	// retry count.
                	if (mAdMgr.checkAdReady() == false)
                	{
                		AMGUtil.PrintLog("prepare: no ad ready, request it now");
                		mAdMgr.loadNextAd(-1, false);
                	}
                	else
                	{
                		AMGUtil.PrintLog("prepare: ad ready");
                	}
                }
            });
        }    	
    }
    
    
    /**
     * Read on each fresh loadNextAd, so a change applies from the next request without affecting a
     * chain already under way.
     */
    public static void setRoundRobinMode(boolean isRoundRobin)
    {
    	bIsRoundRobin = isRoundRobin;
    }
    
    /**
     * Implemented in native code; called after a provider reports showing an ad, and by
     * hideInterstitial.
     */
    public static native void nativeSetInterstitialDisplayed();
    public static native void nativeSetInterstitialHide();    
}
