/*
 * Drives the Facebook wrapper's static entry points on a launched game activity. It checks what
 * the wrapper reports back through the recorded native calls: login results, loaded profile and
 * friend data, error codes, web dialog URLs and like requests. beforeLaunch resets the static
 * active session, the wrapper's login and loading flags, and the graph data held by Request, so a
 * test does not see state left by another. Most actions are followed by idle(), so their queued
 * work has run before the assertions read the recorded calls.
 */
package com.calreto.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Session;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import libgame.Launched;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class FacebookWrapperTest extends Launched {
	@Override
	protected void beforeLaunch() {
		// Clearing the static active session by reflection makes each test start logged out, which
		// the first assertion of the login test relies on.
		ReflectionHelpers.setStaticField(Session.class, "sActive", null);
		// Both flags are static and outlive a single test, so they are reset here before each
		// launch.
		FacebookWrapper.mbLoginTry = FacebookWrapper.s_IsLoadMyInfoNFriendsActive = false;
		Request.setGraphData(null, Collections.<Map<String, Object>>emptyList());
	}

	/**
	 * Builds a map from alternating keys and values: user("id", "7", "name", "Me") gives {id=7,
	 * name=Me}. An odd count of arguments throws ArrayIndexOutOfBoundsException when it reads the
	 * value for the last key.
	 */
	private static Map<String, Object> user(String... keyValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2)
			map.put(keyValues[i], keyValues[i + 1]);
		return map;
	}

	/**
	 * Pairs the login with idle() so the assertions that follow see its result.
	 */
	private static void login() {
		FacebookWrapper.FB_Login();
		idle();
	}

	@Test
	public void loginOpensTheSessionAndLogoutClearsTheToken() {
		assertFalse(FacebookWrapper.FB_CheckTokenLoaded());
		login();
		// The test expects 0 as the result code for a login that opened the session.
		assertEquals(Arrays.asList("nativeFBLoginResult(0)"), calls("nativeFBLoginResult"));
		assertTrue(FacebookWrapper.FB_CheckTokenLoaded());
		assertTrue(FacebookWrapper.FB_CheckSessionIsValid());
		FacebookWrapper.FB_Logout();
		idle();
		assertFalse(FacebookWrapper.FB_CheckTokenLoaded());
		assertFalse(FacebookWrapper.FB_CheckSessionIsValid());
	}

	@Test
	public void loginThatFailsToOpenGivesOneEachTime() {
		// With the network off the session cannot open, and each of the two tries must report its
		// own failure rather than one in total.
		online(false);
		login();
		login();
		assertEquals(Arrays.asList("nativeFBLoginResult(1)", "nativeFBLoginResult(1)"), calls("nativeFBLoginResult"));
	}

	@Test
	public void loadMyInfoAndFriendsOnceAtATime() {
		// Bo has no installed key, and the expected call below reports false for him.
		Request.setGraphData(user("id", "7", "name", "Me", "gender", "female"),
				Arrays.asList(user("id", "8", "name", "Ann", "installed", "true"), user("id", "9", "name", "Bo")));
		login();
		FacebookWrapper.FB_LoadMyInfoAndFriends();
		// The second call is made while the first is still loading and must be ignored, so each
		// callback is expected exactly once.
		FacebookWrapper.FB_LoadMyInfoAndFriends();
		idle();
		// The picture URL is built from the id, 7 here, with a width and height of 256.
		assertEquals(Arrays.asList("nativeFBLoadMyInfo(7, Me, https://graph.facebook.com/7/picture?width=256&height=256, female, , )"),
				calls("nativeFBLoadMyInfo"));
		List<String> friends = calls("nativeFBAddFriend");
		// Friends may be reported in any order, so the list is sorted before it is compared.
		friends.sort(null);
		assertEquals(Arrays.asList("nativeFBAddFriend(8, Ann, https://graph.facebook.com/8/picture?width=256&height=256, true)",
				"nativeFBAddFriend(9, Bo, https://graph.facebook.com/9/picture?width=256&height=256, false)"), friends);
		assertEquals(Arrays.asList("nativeFBLoadFriendsResult(0)"), calls("nativeFBLoadFriendsResult"));
	}

	@Test
	public void loadWithoutSessionLogsInAndAnErrorResponseGivesItsCode() {
		// Without a session the first load logs in and reports only the login result.
		FacebookWrapper.FB_LoadMyInfoAndFriends();
		idle();
		assertEquals(Arrays.asList("nativeFBLoginResult(0)"), calls("nativeFBLoginResult"));
		FacebookWrapper.FB_LoadMyInfoAndFriends();
		idle();
		// With no user set in the graph data, the second load ends in an error response, and its
		// code goes to both the info and the friends callbacks.
		assertEquals(Arrays.asList("nativeFBLoadMyInfoFailed(803)"), calls("nativeFBLoadMyInfoFailed"));
		assertEquals(Arrays.asList("nativeFBLoadFriendsResult(803)"), calls("nativeFBLoadFriendsResult"));
	}

	/**
	 * Returns the text of android.R.id.text1 in the latest dialog, which the tests read as the
	 * dialog's URL; it fails the test if that dialog is not showing.
	 */
	private static String latestDialogUrl() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return ((TextView) dialog.findViewById(android.R.id.text1)).getText().toString();
	}

	@Test
	public void webDialogsShowTheirParamsAndLikesNeedASession() {
		login();
		FacebookWrapper.FB_writePost("msg", "title", "sub", "http://link", "http://pic");
		assertTrue(latestDialogUrl().startsWith("https://m.facebook.com/dialog/feed?"));
		assertTrue(latestDialogUrl().contains("link=http%3A%2F%2Flink"));
		FacebookWrapper.FB_sendMessage("42", "hi", "http://custom");
		assertTrue(latestDialogUrl().matches("https://m.facebook.com/dialog/apprequests\\?.*to=42.*"));
		FacebookWrapper.FB_OpenRequests("join me");
		assertTrue(latestDialogUrl().contains("message=join%20me"));

		// The like sent while logged in is logged as a POST, and the like after logout must send
		// nothing, which leaves exactly one Request log entry.
		FacebookWrapper.FB_AddLike("42");
		idle();
		FacebookWrapper.FB_Logout();
		idle();
		FacebookWrapper.FB_AddLike("43");
		idle();
		assertEquals(1, ShadowLog.getLogsForTag("Request").size());
		assertEquals("POST /42/likes", ShadowLog.getLogsForTag("Request").get(0).msg);
	}

	@Test
	public void otherActivityResultsReachFacebookAndTheGame() {
		// Activity.RESULT_OK is -1, which is why both expected messages end in -1.
		activity.onActivityResult(1234, Activity.RESULT_OK, null);
		assertTrue(ShadowLog.getLogsForTag("UiLifecycleHelper").stream().anyMatch(l -> l.msg.equals("onActivityResult 1234 -1")));
		assertEquals(Arrays.asList("nativeOnActivityResult(1234, -1)"), calls("nativeOnActivityResult"));
	}
}
