/*
 * Stand-in for the native game (libgame, not here): receives AMGInAppBridge's native calls and records
 * them through Game.
 */
package libgame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(com.calreto.iap.AMGInAppBridge.class)
public class ShadowAMGInAppBridge {
	@Implementation
	protected static void InAppSuccess(String orderData, String signature) {
		Game.call("InAppSuccess", orderData, signature);
	}

	@Implementation
	protected static void InAppFail(int tranId, String itemCode, boolean cancelled) {
		Game.call("InAppFail", tranId, itemCode, cancelled);
	}
}
