/*
 * Stand-in for Mezzo Media's interstitial listener (not the real SDK).
 */
package com.mapps.android.view;

import android.view.View;

public interface ManInterstitalListener {
	void onInterstitalToReceive(View view, int code);
}
