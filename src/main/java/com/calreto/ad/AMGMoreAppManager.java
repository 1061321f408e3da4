package com.calreto.ad;

import android.app.Activity;

import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

public class AMGMoreAppManager {
	
	public static void onCreate(final Activity mAct) {
		
		//ChartBoost more apps
		AMGChartBoost.setMoreAppsDelegate(new ChartboostDelegate() {

			@Override
			public void didFailToLoadMoreApps(String arg0, CBError.CBImpressionError arg1) {
				// The native side learns about availability only through this callback and
				// didCacheMoreApps.
				nativeSetMoreAppsAvailable(false);
			}

			@Override
			public void didCacheMoreApps(String arg0) {
				nativeSetMoreAppsAvailable(true);
			}

			@Override
			public void didDismissMoreApps(String arg0) {
				
			}

			@Override
			public void didCloseMoreApps(String arg0) {
				
			}

			@Override
			public void didClickMoreApps(String arg0) {
				
			}

			@Override
			public void didDisplayMoreApps(String arg0) {
				// Caches the next more-apps page as soon as one is shown, so a later request finds
				// one ready.
				AMGChartBoost.cacheMoreApps();
			}
			
		});
	}
	
	public static void showMoreApps() {
		AMGChartBoost.showMoreApps();
	}
	
	public static boolean hasMoreApps() {
		return AMGChartBoost.hasMoreApps();
	}
	
	public static native void nativeSetMoreAppsAvailable(boolean available);
	
}
