/*
 * Checks how the game activity reports to the game code: a launch, deep links, the wake lock and
 * audio across pause and resume, and resuming under the keyguard. It also covers recreation, the
 * back key, the exit dialog, the market search, the date getters and connectivity changes. Each
 * test starts from the activity provided by Launched, drives its lifecycle through controller, and
 * reads the recorded native calls through calls. Tests that need a fresh launch destroy the
 * current activity first and start another with StartGame.launch.
 */
package com.calreto.jellybricksaga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.KeyEvent;

import java.util.Arrays;
import java.util.Calendar;

import libgame.Launched;
import libgame.StartGame;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;

public class JellyBrickSagaTest extends Launched {
	@Test
	public void launchTellsTheGameAndInstallsTheShortcutOnce() {
		// The launch reports its Android type once and, with no link in the intent, reports no
		// custom URL.
		assertEquals(Arrays.asList("nativeSetAndroidType(100)"), calls("nativeSetAndroidType"));
		assertTrue(calls("nativeNotifyCustomUrl").isEmpty());
		// Destroying the activity and launching again must not install a second shortcut, so
		// exactly one INSTALL_SHORTCUT broadcast is counted across both launches.
		controller.pause().stop().destroy();
		StartGame.launch(null).pause().stop().destroy();
		long installs = shadowOf(activity.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count();
		assertEquals(1, installs);
	}

	@Test
	public void deepLinkReachesTheGameWithNullForMissingKeys() {
		controller.pause().stop().destroy();
		// All three query keys are present and are passed in the order action, param, userkey.
		StartGame.launch("jellybricksaga://open?action=a&param=p&userkey=u").pause().stop().destroy();
		assertEquals(Arrays.asList("nativeNotifyCustomUrl(a, p, u)"), calls("nativeNotifyCustomUrl"));

		launchGame();
		// A link delivered to the running activity through a new intent is reported too, with the
		// missing userkey passed as null.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("jellybricksaga://open?action=x&param=y")));
		assertEquals(Arrays.asList("nativeNotifyCustomUrl(x, y, null)"), calls("nativeNotifyCustomUrl"));
	}

	@Test
	public void pauseReleasesAndResumeRetakesWakeLockAndAudio() {
		// The activity holds its wake lock while it is resumed.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// FMOD logs a start at launch, a stop at pause and a start at resume, in that order.
		assertEquals(Arrays.asList("audio device started", "audio device stopped", "audio device started"),
				ShadowLog.getLogsForTag("FMOD").stream().map(l -> l.msg).collect(java.util.stream.Collectors.toList()));
	}

	@Test
	public void resumeUnderTheKeyguardWaitsForUserPresent() {
		controller.pause();
		// With the keyguard in restricted input mode, resume must not take the wake lock until
		// ACTION_USER_PRESENT arrives.
		shadowOf((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		controller.resume();
		// Pausing before the unlock must drop the receiver registered by that resume.
		controller.pause();
		assertTrue("a paused game keeps no unlock receiver", shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
				.noneMatch(w -> w.intentFilter.hasAction(Intent.ACTION_USER_PRESENT)));
		controller.resume();
		// Still locked, so the wake lock stays released until the user-present broadcast is
		// handled.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// The receiver is gone again once it has handled the unlock.
		assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
				.noneMatch(w -> w.intentFilter.hasAction(Intent.ACTION_USER_PRESENT)));
	}

	@Test
	public void aRecreatedGameIsSetUpAgain() {
		// recreate gives a new activity, so the field is updated before it is compared with
		// JellyBrickSaga.get().
		controller.recreate();
		activity = controller.get();
		idle();
		assertSame(activity, JellyBrickSaga.get());
		assertNotNull(JellyBrickSaga.mIAPHandler);
		// One nativeSetAndroidType call for the first launch and one for the recreated activity.
		assertEquals(2, calls("nativeSetAndroidType").size());
	}

	@Test
	public void backKeyReachesTheGame() {
		// A down and up pair must count as a single back press.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, calls("nativeOnKeyBackPressed").size());
	}

	@Test
	public void exitDialogOkExitsTheGame() {
		JellyBrickSaga.ShowExitDialog();
		idle();
		// Showing the dialog calls nativeCanQuitOnBackButton once.
		assertEquals(1, calls("nativeCanQuitOnBackButton").size());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, calls("nativeExitGame").size());
		// Calling ExitGame directly reports a second exit, the same as pressing OK.
		JellyBrickSaga.ExitGame();
		idle();
		assertEquals(2, calls("nativeExitGame").size());
	}

	@Test
	public void gameWallOpensTheMarketSearch() {
		JellyBrickSaga.showGameWall();
		idle();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("market://search?q=calreto", started.getDataString());
	}

	@Test
	public void datesAreToday() {
		Calendar now = Calendar.getInstance();
		assertEquals(now.get(Calendar.YEAR), JellyBrickSaga.GetYear());
		// Calendar months count from 0, so GetMonth is expected to be one higher: March is 2 in
		// Calendar and 3 from GetMonth.
		assertEquals(now.get(Calendar.MONTH) + 1, JellyBrickSaga.GetMonth());
		assertEquals(now.get(Calendar.DAY_OF_MONTH), JellyBrickSaga.GetDay());
	}

	@Test
	public void connectivityChangeReachesTheGame() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current mobile network info is kept so that the connected state can be restored
		// later.
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		// With mobile disconnected and no active network the broadcast reports false; restoring
		// both then reports true.
		shadowOf(cm).setActiveNetworkInfo(null);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setActiveNetworkInfo(mobile);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		java.util.List<String> states = calls("nativeSetNetworkState");
		// Earlier broadcasts may also report a state, so only the last two calls are compared.
		assertEquals(Arrays.asList("nativeSetNetworkState(false)", "nativeSetNetworkState(true)"),
				states.subList(states.size() - 2, states.size()));
	}
}
