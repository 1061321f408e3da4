/*
 * Stand-in for the native game (libgame, not here): receives FacebookWrapper's native calls and records
 * them through Game.
 */
package libgame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(com.calreto.facebook.FacebookWrapper.class)
public class ShadowFacebookWrapper {
	@Implementation
	protected static void nativeFBLoginResult(int result) {
		Game.call("nativeFBLoginResult", result);
	}

	@Implementation
	protected static void nativeFBLogoutResult(int result) {
		Game.call("nativeFBLogoutResult", result);
	}

	@Implementation
	protected static void nativeFBAddFriend(String userid, String name, String profileUrl, boolean playing) {
		Game.call("nativeFBAddFriend", userid, name, profileUrl, playing);
	}

	@Implementation
	protected static void nativeFBLoadMyInfoFailed(int errorCode) {
		Game.call("nativeFBLoadMyInfoFailed", errorCode);
	}

	@Implementation
	protected static void nativeFBLoadMyInfo(String userid, String name, String profileUrl, String gender, String email, String birthday) {
		Game.call("nativeFBLoadMyInfo", userid, name, profileUrl, gender, email, birthday);
	}

	@Implementation
	protected static void nativeFBLoadFriendsResult(int errorCode) {
		Game.call("nativeFBLoadFriendsResult", errorCode);
	}
}
