/*
 * Stand-in for the native game (libgame, not here): receives AMGGPGWrapper's native calls and records
 * them through Game.
 */
package libgame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(com.calreto.google.AMGGPGWrapper.class)
public class ShadowAMGGPGWrapper {
	@Implementation
	protected static void nativeGPGSignInResult(boolean success) {
		Game.call("nativeGPGSignInResult", success);
	}

	@Implementation
	protected static void nativeGameDataLoaded(boolean local, int savedTime, String savedata) {
		Game.call("nativeGameDataLoaded", local, savedTime, savedata);
	}
}
