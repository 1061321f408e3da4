/*
 * Stand-in for the native game (libgame, not here): receives AMGMoreAppManager's native calls and records
 * them through Game.
 */
package libgame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(com.calreto.ad.AMGMoreAppManager.class)
public class ShadowAMGMoreAppManager {
	@Implementation
	protected static void nativeSetMoreAppsAvailable(boolean available) {
		Game.call("nativeSetMoreAppsAvailable", available);
	}
}
