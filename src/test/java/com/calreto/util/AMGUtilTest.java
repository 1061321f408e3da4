/*
 * Tests AMGUtil against the launched game. They cover saved preferences (encrypted strings, ints
 * and clearing a file), alert and progress dialogs, the soft-key check behind immersive mode,
 * market URIs, metadata and AMGFlurryAgent's event logging. closeGame puts back the statics these
 * tests change, since statics outlive a single test.
 */
package com.calreto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.calreto.jellybricksaga.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import libgame.Launched;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class AMGUtilTest extends Launched {
	/**
	 * Resets statics before the base class destroys the activity; without this, a later test would
	 * start with a key, an Amazon device or logging off.
	 */
	@Override
	public void closeGame() {
		// Undoes the keys set by savedDataIsEncryptedUnderTheCypherKey.
		AMGUtil.SetCypherKey(null);
		AMGUtil.mbIsAmazonDevice = false;
		// analyticsParamsGoWithTheNextEventOnlyWhileLogging turns logging off; this turns it back
		// on.
		AMGFlurryAgent.mLogEnabled = true;
		super.closeGame();
	}

	@Test
	public void savedDataIsEncryptedUnderTheCypherKey() {
		AMGUtil.SetCypherKey("first");
		AMGUtil.SaveData("", "gold", "1500", true);
		// Reads the raw value straight from the default file to show that what is stored differs
		// from the plain text.
		String stored = activity.getSharedPreferences("angryblock2.default", Context.MODE_PRIVATE).getString("gold", null);
		assertNotNull("an empty file name means the default file", stored);
		assertNotEquals("1500", stored);
		// A null file name reaches the same default file as the empty name used when saving, and
		// the same key decrypts the value back.
		assertEquals("1500", AMGUtil.LoadData(null, "gold", true));
		AMGUtil.SetCypherKey("second");
		// Under a different key, the stored text gives an empty string rather than the old value
		// or an exception.
		assertEquals("", AMGUtil.LoadData("", "gold", true));
		AMGUtil.SaveData("", "empty", "", true);
		// An empty value saved encrypted and read back without decryption still gives an empty
		// string.
		assertEquals("", AMGUtil.LoadData("", "empty", false));
	}

	@Test
	public void intsAndClearingAFile() {
		AMGUtil.SaveDataInt("scores", "best", 42);
		AMGUtil.SaveData("scores", "name", "ann", false);
		assertEquals(42, AMGUtil.LoadDataInt("scores", "best"));
		// Clearing the file removes both kinds of key; afterwards a missing int reads 0 and a
		// missing string reads "".
		AMGUtil.ClearPrefData("scores");
		assertEquals(0, AMGUtil.LoadDataInt("scores", "best"));
		assertEquals("", AMGUtil.LoadData("scores", "name", false));
	}

	/**
	 * Keeps each callback that ran, in order, so the test can see which button reached which
	 * method.
	 */
	private static class Answers extends DialogCallback {
		final List<String> got = new ArrayList<String>();

		@Override
		public void onClickOK() {
			got.add("OK");
		}

		@Override
		public void onClickNO() {
			got.add("NO");
		}
	}

	/**
	 * Clicks a button of the most recently shown alert, then idles the main looper so work posted
	 * by the click runs before the next step.
	 */
	private static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	@Test
	public void dialogsAnswerTheButtonPressed() {
		Answers answers = new Answers();
		AMGUtil.openConfirmDialog(activity, "Quit", "Sure?", "Yes", "No", answers);
		press(AlertDialog.BUTTON_NEGATIVE);
		// This overload takes string ids and no activity; its title is expected to be the app_name
		// string.
		AMGUtil.openConfirmDialog(R.string.app_name, R.string.timemonth, R.string.timeam, R.string.timepm, answers);
		assertEquals("Jelly Brick Saga", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		// The notify dialog is opened through an instance, and its positive button is expected to
		// reach onClickOK.
		new AMGUtil().openNotifyDialog(activity, "Note", "Done", "OK", answers);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(java.util.Arrays.asList("NO", "OK", "OK"), answers.got);

		AMGUtil.OpenProgressDialog("Wait", "Loading");
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		// The progress dialog is expected to be shown and not cancelable, so it goes away only
		// through CloseProgressDialog.
		assertFalse(shadowOf(progress).isCancelable());
		AMGUtil.CloseProgressDialog();
		assertFalse(progress.isShowing());
	}

	@Test
	public void immersiveModeOnlyWithSoftKeysAndAgainAfterFocusReturns() {
		// Resets two statics of AMGUtil so that hasSoftKey is decided from the display as it now
		// is.
		ReflectionHelpers.setStaticField(AMGUtil.class, "mhasSoftKey", 0);
		ReflectionHelpers.setStaticField(AMGUtil.class, "mbInitDecordView", false);
		assertFalse(AMGUtil.hasSoftKey());
		ShadowDisplay display = shadowOf(activity.getWindowManager().getDefaultDisplay());
		// A real height 96 pixels above the usable height (H + 96 against H) is what makes
		// hasSoftKey answer true.
		display.setRealHeight(activity.getResources().getDisplayMetrics().heightPixels + 96);
		assertTrue(AMGUtil.hasSoftKey());
		View decor = activity.getWindow().getDecorView();
		AMGUtil.setImmersiveMode(true, activity.mCommonHandler);
		int immersive = decor.getSystemUiVisibility();
		assertTrue((immersive & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
		// Clears the flags, asks for immersive mode again, and lets 100 ms of posted main-looper
		// work run before expecting the same flags as before.
		decor.setSystemUiVisibility(0);
		AMGUtil.setImmersiveMode(true, activity.mCommonHandler);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(immersive, decor.getSystemUiVisibility());
	}

	@Test
	public void marketUriMetaDataAndApkPath() {
		assertEquals("market://details?id=com.calreto.jellybricksaga", AMGUtil.getMarketUri());
		AMGUtil.SetIsAmazonDevice();
		// SetIsAmazonDevice switches the store link from a market: URI to an amzn: URI for the
		// same package; closeGame switches it back.
		assertEquals("amzn://apps/android?p=com.calreto.jellybricksaga", AMGUtil.getMarketUri());
		// getMetaData gives an empty string for this key here.
		assertEquals("", AMGUtil.getMetaData("FLURRY_APP_ID"));
		assertNotNull(AMGUtil.GetAPKPath());
	}

	@Test
	public void analyticsParamsGoWithTheNextEventOnlyWhileLogging() {
		AMGFlurryAgent.logEventParam("stage", "3");
		AMGFlurryAgent.logEvent("clear", false);
		// true marks the event as timed, which shows as "timed" at the end of its log line.
		AMGFlurryAgent.logEvent("retry", true);
		AMGFlurryAgent.mLogEnabled = false;
		AMGFlurryAgent.logEventParam("stage", "4");
		AMGFlurryAgent.logEvent("quit", false);
		List<String> events = new ArrayList<String>();
		// Keeps only FlurryAgent lines that start with "event", so the agent's other log lines are
		// not counted.
		ShadowLog.getLogsForTag("FlurryAgent").stream().filter(l -> l.msg.startsWith("event")).forEach(l -> events.add(l.msg));
		// stage=3 goes with clear only, and retry has no parameters; with logging off, neither the
		// quit event nor stage=4 is written.
		assertEquals(java.util.Arrays.asList("event clear {stage=3}", "event retry {} timed"), events);
	}
}
