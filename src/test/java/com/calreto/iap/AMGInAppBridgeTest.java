/*
 * Checks the in-app billing bridge. It covers that purchases become possible only with a Play
 * Store installed, that one purchase screen runs at a time, how results reach the game as
 * InAppFail and InAppSuccess calls, and when a purchase is consumed. PlayStore.install sets up the
 * store before InitBillingService. Tests that call the bridge's listeners directly first set
 * mbNowProcessing, as an ongoing purchase would. waitUntilFree polls that flag before store
 * ownership is checked.
 */
package com.calreto.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.calreto.jellybricksaga.JellyBrickSaga;

import java.util.Arrays;

import libgame.Launched;
import libgame.PlayStore;

import org.junit.Test;
import org.robolectric.fakes.RoboIntentSender;

public class AMGInAppBridgeTest extends Launched {
	/** Not a key the store signs with: nothing the store signs verifies under it. */
	private static final String APP_KEY = "TUlJQklqQU5CZ2txaGtpRzl3MEJBUUVGQUFPQ0FROA==";
	/**
	 * A purchase record for gem_100 with token t1 and payload 7; the store lists t1 as owned until
	 * the purchase is consumed.
	 */
	private static final String JSON = "{\"productId\":\"gem_100\",\"purchaseToken\":\"t1\",\"developerPayload\":\"7\"}";

	/**
	 * Set only by initBilling, so it stays null in tests that do not call it.
	 */
	private PlayStore store;

	@Override
	protected void beforeLaunch() {
		// Both flags are static and would otherwise carry over between tests.
		AMGInAppBridge.mbCanPurchasable = AMGInAppBridge.mbNowProcessing = false;
	}

	private void initBilling() {
		store = PlayStore.install(activity.getApplication());
		AMGInAppBridge.InitBillingService(APP_KEY);
		idle();
	}

	private static void waitUntilFree() throws InterruptedException {
		// Polls at most 100 times, 20 ms apart, so it waits about two seconds before failing if
		// the bridge is still busy.
		for (int i = 0; i < 100 && AMGInAppBridge.mbNowProcessing; i++)
			Thread.sleep(20);
		assertFalse(AMGInAppBridge.mbNowProcessing);
	}

	@Test
	public void billingIsReadyOnlyWithThePlayStore() {
		// Without PlayStore.install billing never becomes ready and a purchase is refused; the
		// service is stopped before billing is tried again with the store.
		AMGInAppBridge.InitBillingService(APP_KEY);
		idle();
		assertFalse(AMGInAppBridge.mbCanPurchasable);
		assertFalse(AMGInAppBridge.ItemPurchaseJNI(42, "gem_100"));
		bridge().StopIAPService();
		initBilling();
		assertTrue(AMGInAppBridge.mbCanPurchasable);
	}

	private static AMGInAppBridge bridge() {
		// The bridge instance that the game activity keeps in a static field.
		return JellyBrickSaga.mIAPHandler;
	}

	private String purchaseScreenSku() {
		// Reads the sku extra from the pending intent behind the last purchase screen request.
		RoboIntentSender screen = (RoboIntentSender) shadowOf(activity).getLastIntentSenderRequest().intentSender;
		return shadowOf(screen.getPendingIntent()).getSavedIntent().getStringExtra("sku");
	}

	@Test
	public void purchaseFailsCancelledUnpaidAndUnverifiedWhenPaid() throws Exception {
		initBilling();
		assertTrue(AMGInAppBridge.ItemPurchaseJNI(42, "gem_100"));
		assertFalse("one purchase at a time", AMGInAppBridge.ItemPurchaseJNI(43, "gem_100"));
		assertEquals(AMGInAppBridge.ACTIVITY_PURCHASE, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		assertEquals("gem_100", purchaseScreenSku());
		activity.onActivityResult(AMGInAppBridge.ACTIVITY_PURCHASE, Activity.RESULT_CANCELED, store.purchaseScreenResult());

		assertTrue(AMGInAppBridge.ItemPurchaseJNI(43, "gem_500"));
		assertEquals("each purchase screen shows its own item", "gem_500", purchaseScreenSku());
		// The cancel gives InAppFail for 42 with true in the last field, and the paid result for
		// 43 gives InAppFail with false; neither gives InAppSuccess, since nothing verifies under
		// APP_KEY.
		store.pay();
		activity.onActivityResult(AMGInAppBridge.ACTIVITY_PURCHASE, Activity.RESULT_OK, store.purchaseScreenResult());
		assertEquals(Arrays.asList("InAppFail(42, gem_100, true)", "InAppFail(43, gem_500, false)"), calls("InAppFail"));
		assertTrue(calls("InAppSuccess").isEmpty());
		assertFalse(AMGInAppBridge.mbNowProcessing);
	}

	@Test
	public void purchaseBeforeBillingIsReadyStartsSetup() {
		PlayStore.install(activity.getApplication());
		assertFalse(bridge().PurchaseItem("gem_100", "42"));
		idle();
		assertTrue(AMGInAppBridge.mbCanPurchasable);
	}

	@Test
	public void verifiedPurchaseIsReportedAndConsumedOnlyOnItsSignature() throws Exception {
		initBilling();
		store.own(JSON, "sig");
		// Marks a purchase as in progress, as a real purchase would, before calling the listener
		// directly.
		AMGInAppBridge.mbNowProcessing = true;
		bridge().mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "ok"), new Purchase(JSON, "sig"));
		assertEquals(Arrays.asList("InAppSuccess(" + JSON + ", sig)"), calls("InAppSuccess"));
		// A confirmation whose signature does not match the purchase's leaves token t1 owned.
		AMGInAppBridge.ConfirmInAppOkJNI("other");
		waitUntilFree();
		assertTrue(store.owns("t1"));

		AMGInAppBridge.mbNowProcessing = true;
		bridge().mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "ok"), new Purchase(JSON, "sig"));
		// Confirming with the matching signature consumes the purchase, so the store no longer
		// owns t1.
		AMGInAppBridge.ConfirmInAppOkJNI("sig");
		waitUntilFree();
		assertFalse(store.owns("t1"));
	}

	@Test
	public void ownedPurchasesAreReportedAgain() throws Exception {
		Inventory inventory = new Inventory();
		inventory.addPurchase(new Purchase(JSON, "sig"));
		// The report arrives after the listener returns, so the loop waits up to about two seconds
		// for it.
		bridge().mGotInventoryListener.onQueryInventoryFinished(new IabResult(0, "ok"), inventory);
		for (int i = 0; i < 100 && calls("InAppSuccess").isEmpty(); i++)
			Thread.sleep(20);
		assertEquals(Arrays.asList("InAppSuccess(" + JSON + ", sig)"), calls("InAppSuccess"));
	}
}
