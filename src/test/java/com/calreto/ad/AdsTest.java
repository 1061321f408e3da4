/*
 * Robolectric tests of the ad managers; each starts from a launched game activity, with ad statics
 * reset in beforeLaunch. Tests drive managers through static calls, let queued work run with idle,
 * and check two things: native bridge calls returned by calls as strings such as
 * nativeVideoAdStarted(7), and load attempts counted from log lines under each provider's tag.
 * online switches network state before ads are created, so the offline cases show what each
 * manager does without a connection.
 */
package com.calreto.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import java.util.Arrays;
import java.util.List;

import libgame.Launched;
import libgame.StartGame;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class AdsTest extends Launched {
	/**
	 * Bit mask of the three video providers, one bit per provider index.
	 */
	private static final int VIDEO_MASK = (1 << AMGVideoAdManager.VIDEOAD_ADCOLONY) | (1 << AMGVideoAdManager.VIDEOAD_VUNGLE)
			| (1 << AMGVideoAdManager.VIDEOAD_CHARTBOOST);

	@Override
	protected void beforeLaunch() {
		// Managers and ad objects are static and outlive a single test, so they are cleared before
		// each launch and every test starts with none created.
		AMGInterstitialAdManager.mAdMgr = null;
		AMGInterstitialAdManager.setRoundRobinMode(true);
		AMGVideoAdManager.mAdMgr = null;
		for (String field : new String[] { "admobInterstitialAdView", "bChartboostCreated" })
			ReflectionHelpers.setStaticField(AMGInterstitialAdManager.class, field, field.startsWith("b") ? false : null);
		for (String field : new String[] { "adColonyVideo", "vunglePub", "myIncentInter", "flurryAdLayout" })
			ReflectionHelpers.setStaticField(AMGVideoAdManager.class, field, null);
		AMGVideoAdManager.bChartBoostVideoAdCreated = AMGVideoAdManager.bChartBoostReady = AMGVideoAdManager.bVungleReady = false;
		ReflectionHelpers.setStaticField(AMGChartBoost.class, "amgCB", null);
	}

	private static List<String> interstitialCalls() {
		// Displayed calls come first and hide calls after them, so the joined list does not keep
		// their relative order.
		List<String> shown = calls("nativeSetInterstitialDisplayed");
		shown.addAll(calls("nativeSetInterstitialHide"));
		return shown;
	}

	private static long loads(String tag) {
		// Counts log lines under the tag whose message contains load, taken as the number of load
		// attempts for that provider.
		return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains("load")).count();
	}

	@Test
	public void interstitialShowsTheReadyAdThenHidesWhenItCloses() {
		AMGInterstitialAdManager.initAd("admob,unknown,amazon,mezzo,adam,inmobi,applovin,chartboost");
		idle();
		// After initAd only the first listed provider, admob, has loaded, so amazon's tag shows no
		// load yet.
		assertEquals("only the first is preloaded", 0, loads("AmazonAds"));
		AMGInterstitialAdManager.show(true);
		idle();
		assertEquals(Arrays.asList("nativeSetInterstitialDisplayed()", "nativeSetInterstitialDisplayed()", "nativeSetInterstitialHide()"),
				interstitialCalls());
		assertTrue("the next provider in the list is preloaded", loads("AmazonAds") > 0);
	}

	@Test
	public void interstitialOfflineHidesAtOnceAndOnlineShowsTheFirstAdToLoad() {
		// Offline from the start, admob's preload cannot succeed, so show hides at once.
		online(false);
		AMGInterstitialAdManager.initAd("admob");
		idle();
		AMGInterstitialAdManager.show(true);
		idle();
		// After going online, the next show leads to exactly one displayed call.
		assertEquals(Arrays.asList("nativeSetInterstitialHide()"), interstitialCalls());
		online(true);
		AMGInterstitialAdManager.show(true);
		idle();
		assertEquals(Arrays.asList("nativeSetInterstitialDisplayed()"), calls("nativeSetInterstitialDisplayed"));
	}

	@Test
	public void interstitialFailureChainStopsAfterOneRound() {
		online(false);
		AMGInterstitialAdManager.initAd("admob,amazon,inmobi");
		idle();
		// Offline, each provider's load fails and hands over to the next once: one load per
		// provider, with no second round back at admob.
		assertEquals(Arrays.asList(1L, 1L, 1L), Arrays.asList(loads("Ads"), loads("AmazonAds"), loads("InMobi")));
	}

	@Test
	public void interstitialPrepareLoadsOnlyWhenNothingIsReady() {
		online(false);
		AMGInterstitialAdManager.initAd("admob");
		idle();
		online(true);
		// The first prepare loads because the offline load left nothing ready; the second adds
		// none, so the total is two: initAd's and this one.
		AMGInterstitialAdManager.prepare();
		idle();
		AMGInterstitialAdManager.prepare();
		idle();
		assertEquals(2, loads("Ads"));
	}

	@Test
	public void interstitialRoundRobinPreloadsTheNextProviderUnlessSwitchedOff() {
		AMGInterstitialAdManager.initAd("admob,amazon,inmobi");
		idle();
		AMGInterstitialAdManager.show(true);
		idle();
		AMGInterstitialAdManager.show(true);
		idle();
		// Load counts are noted before round robin is switched off, for comparison afterwards.
		long admobLoads = loads("Ads"), amazonLoads = loads("AmazonAds");
		assertTrue("after amazon shows, inmobi is preloaded", loads("InMobi") > 0);
		AMGInterstitialAdManager.setRoundRobinMode(false);
		AMGInterstitialAdManager.show(true);
		idle();
		// With round robin off, amazon is not loaded again, while admob is.
		assertEquals(amazonLoads, loads("AmazonAds"));
		assertTrue("preloading starts again from the first provider", loads("Ads") > admobLoads);
	}

	@Test
	public void videoAdsReportTheReadyMaskAndTheirRewards() {
		AMGVideoAdManager.initAdProviders(VIDEO_MASK);
		idle();
		AMGVideoAdManager.updateVideoAdReadyMask();
		idle();
		List<String> masks = calls("nativeVideoAdReadyMask");
		// Only the last reported mask is checked; once every provider is ready it equals
		// VIDEO_MASK.
		assertEquals("nativeVideoAdReadyMask(" + VIDEO_MASK + ")", masks.get(masks.size() - 1));
		AMGVideoAdManager.showAdVideo(AMGVideoAdManager.VIDEOAD_VUNGLE);
		AMGVideoAdManager.showAdVideo(AMGVideoAdManager.VIDEOAD_CHARTBOOST);
		idle();
		// Each shown video must report one start and one completion, in the order shown.
		assertEquals(Arrays.asList("nativeVideoAdStarted(1)", "nativeVideoAdStarted(7)"), calls("nativeVideoAdStarted"));
		assertEquals(Arrays.asList("nativeVideoAdCompleted(1, true)", "nativeVideoAdCompleted(7, true)"), calls("nativeVideoAdCompleted"));
	}

	@Test
	public void chartboostVideoPlaysAgainAfterItsFirstShow() {
		AMGVideoAdManager.initAdProviders(1 << AMGVideoAdManager.VIDEOAD_CHARTBOOST);
		idle();
		AMGVideoAdManager.updateVideoAdReadyMask();
		idle();
		AMGVideoAdManager.showAdVideo(AMGVideoAdManager.VIDEOAD_CHARTBOOST);
		idle();
		AMGVideoAdManager.showAdVideo(AMGVideoAdManager.VIDEOAD_CHARTBOOST);
		idle();
		// Two starts and two completions show the chartboost video is playable again after its
		// first show.
		assertEquals(Arrays.asList("nativeVideoAdStarted(7)", "nativeVideoAdStarted(7)"), calls("nativeVideoAdStarted"));
		assertEquals(Arrays.asList("nativeVideoAdCompleted(7, true)", "nativeVideoAdCompleted(7, true)"), calls("nativeVideoAdCompleted"));
	}

	@Test
	public void videoAdsOfflineCreateNothing() {
		online(false);
		AMGVideoAdManager.initAdProviders(VIDEO_MASK);
		idle();
		AMGVideoAdManager.updateVideoAdReadyMask();
		// Offline, no provider is created, so the mask is 0 and showing AppLovin returns false.
		assertEquals(Arrays.asList("nativeVideoAdReadyMask(0)"), calls("nativeVideoAdReadyMask"));
		assertFalse("AppLovin was never created", AMGVideoAdManager.showAdVideoInternal(AMGVideoAdManager.VIDEOAD_APPLOVIN));
	}

	@Test
	public void videoRoundRobinStartsAtTheRotatingOrderAndStopsAtTheFirstShown() {
		AMGVideoAdManager.initAdProviders(VIDEO_MASK);
		idle();
		// Sets the rotating start position directly, so the first provider tried is fixed.
		ReflectionHelpers.setStaticField(AMGVideoAdManager.class, "mVideoAdOrder", 2);
		AMGVideoAdManager.showAdVideoRoundRobin(VIDEO_MASK);
		idle();
		AMGVideoAdManager.showAdVideoRoundRobin(VIDEO_MASK);
		idle();
		// Each round-robin call starts one video, and the second call starts a different provider
		// than the first.
		assertEquals(Arrays.asList("nativeVideoAdStarted(0)", "nativeVideoAdStarted(1)"), calls("nativeVideoAdStarted"));
	}

	private static AdView banner(int index) {
		// Reads the private static banner array; the tests use index 0 for the small banner and 1
		// for the big one.
		return ((AdView[]) ReflectionHelpers.getStaticField(AMGAdmob.class, "admobView"))[index];
	}

	@Test
	public void bigBannerIsReadyShownHiddenAndPlaced() {
		// The launch itself reports the big banner ready when online.
		assertEquals(Arrays.asList("nativeSetBigBannerReady(true)"), calls("nativeSetBigBannerReady"));
		AMGAdmob.show(1);
		assertEquals(View.VISIBLE, banner(1).getVisibility());
		AMGAdmob.hide(1);
		assertEquals(View.GONE, banner(1).getVisibility());
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		AMGAdmob.setBigBannerPosY(100);
		// The y is scaled from a 1080-pixel reference height; for example, on a 1920-pixel-high
		// display a y of 100 gives a top margin of 177.
		assertEquals((int) (100f * height / 1080f), ((FrameLayout.LayoutParams) banner(1).getLayoutParams()).topMargin);
	}

	@Test
	public void bigBannerOfflineIsNotReadyAndStaysHidden() {
		// Relaunches offline, since banners are set up during launch.
		controller.pause().stop().destroy();
		online(false);
		activity = (controller = StartGame.launch(null)).get();
		// Index 1 is the offline relaunch's call; index 0 came from the first, online launch.
		assertEquals("nativeSetBigBannerReady(false)", calls("nativeSetBigBannerReady").get(1));
		assertEquals(View.GONE, banner(1).getVisibility());
	}

	@Test
	public void bannersOnA16x9ScreenScaleBy1280AndTheSmallOneShowsOnRequest() {
		controller.pause().stop().destroy();
		RuntimeEnvironment.setQualifiers("w360dp-h640dp-xxhdpi");
		activity = (controller = StartGame.launch(null)).get();
		AMGAdmob.setBigBannerPosY(229);
		// The 360x640dp xxhdpi screen is 1920 pixels high and scales by height/1280, so a y of 229
		// gives a top margin of 343.
		assertEquals(229 * 1920 / 1280, ((FrameLayout.LayoutParams) banner(1).getLayoutParams()).topMargin);
		AMGAdmob.createSmallBanner(activity);
		AMGAdmob.show(0);
		assertEquals(View.VISIBLE, banner(0).getVisibility());
	}

	@Test
	public void moreAppsCachedShownAndClosedByTheBackKey() {
		AMGChartBoost.cacheMoreApps();
		idle();
		assertTrue(AMGMoreAppManager.hasMoreApps());
		// Going offline after caching makes the next page, cached once the first is shown, fail to
		// load.
		online(false);
		AMGMoreAppManager.showMoreApps();
		idle();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The more-apps page takes the back key, so the game's native back handler is never
		// called.
		assertTrue("the back key closed the page and did not reach the game", calls("nativeOnKeyBackPressed").isEmpty());
		assertFalse("the next page failed to cache offline", AMGMoreAppManager.hasMoreApps());
		List<String> available = calls("nativeSetMoreAppsAvailable");
		assertEquals("nativeSetMoreAppsAvailable(false)", available.get(available.size() - 1));
	}
}
