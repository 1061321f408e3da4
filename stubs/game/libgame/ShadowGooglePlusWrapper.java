/*
 * Stand-in for the native game (libgame, not here): receives GooglePlusWrapper's native calls and records
 * them through Game.
 */
package libgame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(com.calreto.google.GooglePlusWrapper.class)
public class ShadowGooglePlusWrapper {
	@Implementation
	protected static void nativeGPPLoginResult(boolean success) {
		Game.call("nativeGPPLoginResult", success);
	}

	@Implementation
	protected static void nativeGPPLogoutResult(boolean success) {
		Game.call("nativeGPPLogoutResult", success);
	}
}
