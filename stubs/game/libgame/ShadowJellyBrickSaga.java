/*
 * Stand-in for the native game (libgame, not here): receives JellyBrickSaga's native calls and records
 * them through Game. It is an activity, so it extends Robolectric's activity shadow.
 */
package libgame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(com.calreto.jellybricksaga.JellyBrickSaga.class)
public class ShadowJellyBrickSaga extends ShadowActivity {
	@Implementation
	protected static void nativeExitGame() {
		Game.call("nativeExitGame");
	}

	@Implementation
	protected static void nativePauseSound() {
		Game.call("nativePauseSound");
	}

	@Implementation
	protected static void nativeResumeSound() {
		Game.call("nativeResumeSound");
	}
}
