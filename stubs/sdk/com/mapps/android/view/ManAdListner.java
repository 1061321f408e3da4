/*
 * Stand-in for Mezzo Media's ad listener (not the real SDK).
 */
package com.mapps.android.view;

import android.view.View;

public interface ManAdListner {
	void onChargeableBannerType(View view, boolean chargeable);
	void onFailedToReceive(View view, int errorCode);
}
