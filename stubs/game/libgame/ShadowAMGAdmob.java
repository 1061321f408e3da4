/*
 * Stand-in for the native game (libgame, not here): receives AMGAdmob's native calls and records
 * them through Game.
 */
package libgame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(com.calreto.ad.AMGAdmob.class)
public class ShadowAMGAdmob {
	@Implementation
	protected static void nativeSetBigBannerReady(boolean bShow) {
		Game.call("nativeSetBigBannerReady", bShow);
	}
}
