/*
 * Exercises the Play Games wrapper AMGGPGWrapper, SaveGame and GooglePlusWrapper against a
 * launched activity. After sign-in runs through idle(), the tests check the results passed to the
 * game, the Games log entries, the activities started for leaderboards and sharing, and saved-game
 * round trips. The conflict tests build snapshot conflicts directly through Games.Snapshots on the
 * wrapper's private static instance, which they read by reflection. They then feed those conflicts
 * to processSnapshotOpenResult through inBackground. beforeLaunch clears GooglePlusWrapper's
 * static connection result and resolve flag before each launch.
 */
package com.calreto.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

import java.util.Arrays;

import libgame.Launched;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class GoogleTest extends Launched {
	@Override
	protected void beforeLaunch() {
		// These fields are static, so a value from an earlier test would otherwise carry over into
		// this launch.
		GooglePlusWrapper.mConnectionResult = null;
		GooglePlusWrapper.mResolveOnFail = false;
	}

	private static void signIn() {
		AMGGPGWrapper.GPGSignIn();
		idle();
	}

	@Test
	public void playGamesSignInSucceedsOnlineAndFailsOffline() {
		// Signing in offline must fail and signing in again online must succeed, giving false then
		// true in that order.
		online(false);
		signIn();
		online(true);
		signIn();
		assertEquals(Arrays.asList("nativeGPGSignInResult(false)", "nativeGPGSignInResult(true)"), calls("nativeGPGSignInResult"));
		assertTrue(AMGGPGWrapper.GPGIsSigned());
	}

	@Test
	public void achievementsLeaderboardsAndShareReachGamesOnlyWhenSignedIn() {
		// Before sign-in nothing may reach Games: no log entry, no started activity, and the share
		// call returns false.
		AMGGPGWrapper.GPGUnlockAchievement("first");
		AMGGPGWrapper.GPGOpenAchievements();
		assertFalse(AMGGPGWrapper.GPlusShareText("hello"));
		assertTrue(ShadowLog.getLogsForTag("Games").isEmpty());
		assertNull(shadowOf(activity).getNextStartedActivity());

		signIn();
		AMGGPGWrapper.GPGUnlockAchievement("first");
		AMGGPGWrapper.GPGAddAchievementScore("steps", 3);
		AMGGPGWrapper.GPGSubmitLeaderBoardScore("board", 120);
		// One Games log entry each for the unlock, the score increment and the leaderboard submit.
		assertEquals(3, ShadowLog.getLogsForTag("Games").size());
		AMGGPGWrapper.GPGOpenLeaderBoards();
		ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		// The leaderboard screen is started for a result with the request code RC_UNUSED.
		assertEquals(AMGGPGWrapper.RC_UNUSED, screen.requestCode);
		assertTrue(AMGGPGWrapper.GPlusShareText("hello"));
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("hello", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void savedGameLoadsBackWithItsJsonAlsoOverAConflict() {
		signIn();
		AMGGPGWrapper.saveGame("slot", "{\"level\":3}");
		idle();
		AMGGPGWrapper.loadGame("slot");
		idle();
		String loaded = calls("nativeGameDataLoaded").get(0);
		// The loaded call holds a success flag, a number and the saved JSON; the number varies, so
		// only its digits are matched.
		assertTrue(loaded, loaded.matches("nativeGameDataLoaded\\(true, \\d+, \\{\"level\":3\\}\\)"));

		// conflicted(1) leaves slot c1 in conflict before the save; the save must still win, so
		// loading c1 gives level 4.
		inBackground(() -> conflicted(1));
		AMGGPGWrapper.saveGame("c1", "{\"level\":4}");
		idle();
		AMGGPGWrapper.loadGame("c1");
		idle();
		loaded = calls("nativeGameDataLoaded").get(1);
		assertTrue("a save over a conflict resolves it: " + loaded, loaded.endsWith(", {\"level\":4})"));
	}

	@Test
	public void aCloneKeepsTheLoadedSave() {
		// Serializes a save to bytes, reads it back, then checks that clone keeps the same string
		// form.
		SaveGame loaded = new SaveGame(new SaveGame("device-1", "{\"level\":3}").toBytes());
		assertEquals(loaded.toString(), loaded.clone().toString());
	}

	/** Opens conflicts + 1 snapshots of one version and commits them all: every commit after the first conflicts. */
	private static Snapshots.OpenSnapshotResult conflicted(int conflicts) {
		// The wrapper instance is private, so it is read by reflection to reach its API client.
		AMGGPGWrapper wrapper = ReflectionHelpers.getStaticField(AMGGPGWrapper.class, "mGPG");
		// conflicts = 4 opens five snapshots, all named c4, before any of them is committed.
		Snapshot[] open = new Snapshot[conflicts + 1];
		for (int i = 0; i < open.length; i++)
			open[i] = Games.Snapshots.open(wrapper.getApiClient(), "c" + conflicts, true).await().getSnapshot();
		for (int i = 0; i < open.length; i++) {
			// Each snapshot gets a distinct byte equal to its index, so the side that survives
			// resolution can be told apart.
			open[i].writeBytes(new byte[] { (byte) i });
			Games.Snapshots.commitAndClose(wrapper.getApiClient(), open[i], new SnapshotMetadataChange.Builder().build());
		}
		// A fresh open after the commits returns the result that carries the conflict to resolve.
		return Games.Snapshots.open(wrapper.getApiClient(), "c" + conflicts, true).await();
	}

	@Test
	public void snapshotConflictsResolveToTheLaterSideAtMostFourTimes() {
		signIn();
		AMGGPGWrapper wrapper = ReflectionHelpers.getStaticField(AMGGPGWrapper.class, "mGPG");
		// With one conflict there are two commits, of bytes 0 and 1, and the resolved snapshot
		// must hold 1.
		Snapshot resolved = inBackground(() -> wrapper.processSnapshotOpenResult(conflicted(1), 0));
		assertNotNull(resolved);
		assertEquals("the later commit wins", 1, resolved.readFully()[0]);
		// Four conflicts still resolve while five give null, so resolution gives up after four
		// rounds.
		assertNotNull(inBackground(() -> wrapper.processSnapshotOpenResult(conflicted(4), 0)));
		assertNull(inBackground(() -> wrapper.processSnapshotOpenResult(conflicted(5), 0)));
	}

	@Test
	public void googlePlusSignInSignOutAndResolution() {
		// Google+ sign-in succeeds here without a resolution, and the progress dialog must be
		// closed afterwards.
		GooglePlusWrapper.SignIn();
		idle();
		assertEquals(Arrays.asList("nativeGPPLoginResult(true)"), calls("nativeGPPLoginResult"));
		assertFalse(GooglePlusWrapper.mConnectionProgressDialog.isShowing());
		GooglePlusWrapper.ShareText("hi");
		assertEquals(Intent.ACTION_SEND, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

		GooglePlusWrapper.SignOut();
		idle();
		// A second sign-out while already signed out reports false, and sharing after sign-out
		// starts nothing.
		GooglePlusWrapper.SignOut();
		assertEquals(Arrays.asList("nativeGPPLogoutResult(true)", "nativeGPPLogoutResult(false)"), calls("nativeGPPLogoutResult"));
		GooglePlusWrapper.ShareText("hi");
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		GooglePlusWrapper.SignIn();
		idle();
		// After sign-out the next sign-in needs a resolution, started as an intent sender request
		// with code 49404; returning RESULT_OK for that code completes it and reports a second
		// login result.
		assertEquals(49404, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		activity.onActivityResult(49404, Activity.RESULT_OK, null);
		idle();
		assertEquals(2, calls("nativeGPPLoginResult").size());
		assertTrue(GooglePlusWrapper.IsSignIn());
		assertTrue("Google+ consumed its result", calls("nativeOnActivityResult").isEmpty());
	}

	@Test
	public void googlePlusSignInThatFailsOrIsCancelledTellsTheGame() {
		// Three attempts give false, true, false: offline fails, online succeeds, and after
		// sign-out a cancelled resolution fails.
		online(false);
		GooglePlusWrapper.SignIn();
		idle();
		assertFalse(GooglePlusWrapper.mConnectionProgressDialog.isShowing());
		online(true);
		GooglePlusWrapper.SignIn();
		idle();
		GooglePlusWrapper.SignOut();
		idle();
		GooglePlusWrapper.SignIn();
		idle();
		activity.onActivityResult(49404, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList("nativeGPPLoginResult(false)", "nativeGPPLoginResult(true)", "nativeGPPLoginResult(false)"),
				calls("nativeGPPLoginResult"));
	}
}
