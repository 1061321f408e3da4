/*
 * Places two AdMob banners over an activity's content and toggles them by slot: slot 0 a smart
 * banner, slot 1 a medium rectangle. onCreate stores the activity, measures the screen and builds
 * the rectangle, whose load result goes to native code; show and hide change visibility on the UI
 * thread.
 */
package com.calreto.ad;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AMGAdmob
{
	private static AdView admobView[] = new AdView[2];
	private static Activity mAct = null;
	private static float screenHeight = 0;
	private static boolean b16x9Screen = false;

	public static void onCreate(Activity act) {
		mAct = act;
		// checkScreenSize must run first, because createBigBanner reads the flag and height it
		// stores.
		checkScreenSize();
		createBigBanner(mAct);
	}
	public static void checkScreenSize()
	{
		// Check Screen
		
		float w = 0;
		float h = 0;
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
	    Point outSize = new Point();
	    mAct.getWindowManager().getDefaultDisplay().getRealSize(outSize);
	    
	    w = outSize.x;
	    h = outSize.y;
		}
		else
		{
      DisplayMetrics displayMetrics = new DisplayMetrics();
      mAct.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
      
      w = displayMetrics.widthPixels;
      h = displayMetrics.heightPixels;
		}
    
    // Treat tall screens, or screens at least 720 px wide, as 16:9
    b16x9Screen = ((h/w) > 1.5f) || (w >= 720);
    
    screenHeight = h;
	}
	public static void createSmallBanner(final Activity act) {
		// Create the AdView and load a request.
		admobView[0] = new AdView(act);
		admobView[0].setAdSize(AdSize.SMART_BANNER);
		admobView[0].setAdUnitId("YOUR_SMALL_BANNER_AD_UNIT_ID");
		// A failed load hides the banner; a loaded one stays hidden until show(0).
		admobView[0].setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				admobView[0].setVisibility(View.GONE);
			}
		});
		AdRequest adRequest = new AdRequest.Builder().build();
		admobView[0].loadAd(adRequest);
		admobView[0].setVisibility(View.GONE);
		act.addContentView(admobView[0], new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT));
	}
	public static void createBigBanner(final Activity act) {
		// Create the AdView and load a request.
		admobView[1] = new AdView(act);
		admobView[1].setAdSize(AdSize.MEDIUM_RECTANGLE);
		admobView[1].setAdUnitId("YOUR_BIG_BANNER_AD_UNIT_ID");
		admobView[1].setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// Tells native code the rectangle is loaded; it stays hidden until show(1).
				nativeSetBigBannerReady(true);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				admobView[1].setVisibility(View.GONE);
				nativeSetBigBannerReady(false);
			}
		});
		AdRequest adRequest = new AdRequest.Builder().build();
		admobView[1].loadAd(adRequest);
		admobView[1].setVisibility(View.GONE);
		
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		// Replaced at once by setBigBannerPosY, which installs new layout params.
		lp.topMargin = 200;
		act.addContentView(admobView[1], lp);
		
		setBigBannerPosY(b16x9Screen ? 229:29);
	}
	public static native void nativeSetBigBannerReady(boolean bShow);
	
	/**
	 * Scales iY from a 1280-high (16:9) or 1080-high reference to real pixels: on a 16:9 screen
	 * 1920 px high, 229 gives 229*1920/1280 = 343.5, truncated to 343. Slot 1 must already exist.
	 */
	public static void setBigBannerPosY(final int iY)
	{
		float fY = iY;
		if(b16x9Screen)
			fY = (fY*screenHeight/1280f);
		else
			fY = (fY*screenHeight/1080f);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = (int)fY;
		lp.leftMargin = 0;
		
		admobView[1].setLayoutParams(lp);
	}
		
	/**
	 * Work is posted to the UI thread, where views must be changed; null slots are skipped.
	 * Requires onCreate to have set mAct.
	 */
	public static void show(final int index) {
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (admobView[index] != null)
					admobView[index].setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * GONE also frees the banner's layout space.
	 */
	public static void hide(final int index) {
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (admobView[index] != null)
					admobView[index].setVisibility(View.GONE);
			}
		});
	}
}
