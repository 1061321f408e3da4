/*
 * Wires Chartboost "more apps" events to native code: onCreate registers a delegate through
 * AMGChartBoost that reports availability through nativeSetMoreAppsAvailable, false on a load
 * failure and true once cached. showMoreApps and hasMoreApps simply forward to AMGChartBoost.
 */
package com.calreto.ad;

import android.app.Activity;

import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

public class AMGMoreAppManager {
	
	public static void onCreate(final Activity act) {
		
		//ChartBoost more apps
		AMGChartBoost.setMoreAppsDelegate(new ChartboostDelegate() {

			@Override
			public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {
				nativeSetMoreAppsAvailable(false);
			}

			@Override
			public void didCacheMoreApps(String location) {
				nativeSetMoreAppsAvailable(true);
			}

			@Override
			public void didDismissMoreApps(String location) {
				
			}

			@Override
			public void didCloseMoreApps(String location) {
				
			}

			@Override
			public void didClickMoreApps(String location) {
				
			}

			@Override
			public void didDisplayMoreApps(String location) {
				// A new cache is requested right after each display, so didCacheMoreApps can
				// report availability again for the next showing.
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
