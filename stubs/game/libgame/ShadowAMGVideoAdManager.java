/*
 * Stand-in for the native game (libgame, not here): receives AMGVideoAdManager's native calls and records
 * them through Game.
 */
package libgame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(com.calreto.ad.AMGVideoAdManager.class)
public class ShadowAMGVideoAdManager {
	@Implementation
	protected static void nativeVideoAdCompleted(int adProvider, boolean rewarded) {
		Game.call("nativeVideoAdCompleted", adProvider, rewarded);
	}

	@Implementation
	protected static void nativeVideoAdStarted(int adProvider) {
		Game.call("nativeVideoAdStarted", adProvider);
	}

	@Implementation
	protected static void nativeVideoAdReadyMask(int readyMask) {
		Game.call("nativeVideoAdReadyMask", readyMask);
	}
}
