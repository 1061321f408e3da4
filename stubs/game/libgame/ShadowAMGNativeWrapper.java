/*
 * Stand-in for the native game (libgame, not here): receives AMGNativeWrapper's native calls and records
 * them through Game. The game always lets the player quit from the back button.
 */
package libgame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(com.calreto.util.AMGNativeWrapper.class)
public class ShadowAMGNativeWrapper {
	@Implementation
	protected static boolean nativeCanQuitOnBackButton() {
		Game.call("nativeCanQuitOnBackButton");
		return true;
	}

	@Implementation
	protected static void nativeOnKeyBackPressed() {
		Game.call("nativeOnKeyBackPressed");
	}

	@Implementation
	protected static void nativeSetAndroidType(int type) {
		Game.call("nativeSetAndroidType", type);
	}

	@Implementation
	protected static void nativeNotifyCustomUrl(String action, String param, String userkey) {
		Game.call("nativeNotifyCustomUrl", action, param, userkey);
	}

	@Implementation
	protected static void nativeWebViewClosed() {
		Game.call("nativeWebViewClosed");
	}

	@Implementation
	protected static void nativeSetNetworkState(boolean connected) {
		Game.call("nativeSetNetworkState", connected);
	}

	@Implementation
	protected static void nativeOnPause() {
		Game.call("nativeOnPause");
	}

	@Implementation
	protected static void nativeOnResume() {
		Game.call("nativeOnResume");
	}

	@Implementation
	protected static void nativeOnStop() {
		Game.call("nativeOnStop");
	}

	@Implementation
	protected static void nativeOnActivityResult(int requestCode, int resultCode) {
		Game.call("nativeOnActivityResult", requestCode, resultCode);
	}

	@Implementation
	protected static void nativeNotifyPushAlarmState(int state, String regId) {
		Game.call("nativeNotifyPushAlarmState", state, regId);
	}
}
