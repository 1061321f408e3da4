/*
 * Stand-in for the native game (libgame, not here): receives AMGInterstitialAdManager's native calls and records
 * them through Game.
 */
package libgame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(com.calreto.ad.AMGInterstitialAdManager.class)
public class ShadowAMGInterstitialAdManager {
	@Implementation
	protected static void nativeSetInterstitialDisplayed() {
		Game.call("nativeSetInterstitialDisplayed");
	}

	@Implementation
	protected static void nativeSetInterstitialHide() {
		Game.call("nativeSetInterstitialHide");
	}
}
