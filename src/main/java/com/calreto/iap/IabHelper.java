/*
 * Wraps the in-app billing service for one app. startSetup binds to the Play Store's billing
 * service and reports whether billing is supported. The other calls use the mService it stores, so
 * setup must have connected first. A purchase takes two steps: launchPurchaseFlow gets a buy
 * intent and remembers the request code and listener, and the host activity's result must then
 * reach handleActivityResult, which parses and verifies the returned purchase. queryInventory
 * pages through owned purchases, keeping only verified ones, and can then fetch their SKU details;
 * queryInventoryAsync runs it on an AsyncTask.
 */
package com.calreto.iap;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Billing helper over Google Play's in-app billing service, version 3. Every purchase's signature
 * is checked against the app's public key; one that does not verify is a failure.
 */
public class IabHelper {
	private static final String TAG = "IabHelper";
	private static final int API_VERSION = 3;
	/**
	 * Every request in this class passes this item type.
	 */
	static final String ITEM_TYPE_INAPP = "inapp";

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * Negative codes are set by this helper itself for local failures, next to the service's own
	 * response codes.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_MISSING_TOKEN = -1007;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context mContext;
	private final String mSignatureBase64;
	private boolean mDebugLog = false;
	/**
	 * Non-null only while a bind is in place; dispose unbinds only when it is set.
	 */
	private ServiceConnection mServiceConn = null;
	/** The bound billing service; null until setup connects and after dispose. */
	public IInAppBillingService mService = null;

	/**
	 * Request code of the pending purchase flow, matched by handleActivityResult.
	 */
	private int mRequestCode;
	/**
	 * Non-null only between starting the buy screen and handling its result, so it also marks that
	 * a purchase is pending.
	 */
	private OnIabPurchaseFinishedListener mPurchaseListener = null;

	public IabHelper(Context context, String base64PublicKey) {
		mContext = context.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	private void logDebug(String msg) {
		if (mDebugLog)
			Log.d(TAG, msg);
	}

	/** Binds to Google Play's billing service; without one on the device, billing is unavailable. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				// asInterface turns the raw binder into the billing interface proxy.
				mService = IInAppBillingService.Stub.asInterface(service);
				// Default used when the interface is null, so the listener still hears a failure.
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try {
					if (mService != null)
						response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				// Every non-zero response, the remote exception code included, is reported with
				// the same not-available message.
				listener.onIabSetupFinished(new IabResult(response,
						response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing v3 is not available."));
			}

			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};

		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Limits the intent to the Play Store package, so only its billing service can be bound.
		intent.setPackage("com.android.vending");
		List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(intent, 0);
		// When no service matches or binding fails, the listener is called here at once; otherwise
		// it is called later from onServiceConnected.
		if (services == null || services.isEmpty() || !mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	public void dispose() {
		// Unbinding only when a connection is recorded skips services that were never bound.
		if (mServiceConn != null)
			mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	/** Starts Google Play's buy screen; its result comes back through handleActivityResult. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		try {
			// Requires setup to have connected, since mService is used directly.
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = getResponseCode(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// The request code and listener are stored before the buy screen starts, so
			// handleActivityResult can match its result.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			// Clearing the listener keeps a later result with this request code from being handled
			// as a purchase.
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
		}
	}

	/** Finishes the purchase flow; false when the result is not the buy screen's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A mismatched code or no pending flow returns false and leaves the result to the caller;
		// after a match the listener is cleared, so each flow is reported once.
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;

		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
			return true;
		}
		// Anything but RESULT_OK, or RESULT_OK without data, counts as an unknown response.
		if (resultCode != Activity.RESULT_OK || data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
			return true;
		}
		// getResponseCode treats a missing RESPONSE_CODE extra as success.
		int response = getResponseCode(data.getExtras());
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		if (response != BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
			return true;
		}
		try {
			// Parsing comes before verification, so the failure message can name the SKU; a parse
			// error is reported as a bad response by the catch below.
			Purchase purchase = new Purchase(purchaseData, signature);
			// A purchase that fails verification is still handed to the listener, but with the
			// verification-failed code.
			if (!verifyPurchase(mSignatureBase64, purchaseData, signature))
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku()), purchase);
			else
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} catch (JSONException | NullPointerException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
		}
		return true;
	}

	/** Owned purchases whose signatures verify and, when asked, the details of their SKUs. */
	public Inventory queryInventory(boolean querySkuDetails) throws IabException {
		Inventory inventory = new Inventory();
		try {
			String continueToken = null;
			// Owned items arrive in pages; each response's continuation token drives the next
			// request until it is null or empty.
			do {
				Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
				int response = getResponseCode(owned);
				if (response != BILLING_RESPONSE_RESULT_OK)
					throw new IabException(response, "Error refreshing inventory (querying owned items).");
				ArrayList<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				// Purchase and signature lists are paired by index; a null purchase list skips the
				// page.
				for (int i = 0; purchases != null && i < purchases.size(); i++) {
					// Unverified purchases are logged and left out of the inventory instead of
					// failing the whole query.
					if (verifyPurchase(mSignatureBase64, purchases.get(i), signatures.get(i)))
						inventory.addPurchase(new Purchase(purchases.get(i), signatures.get(i)));
					else
						Log.w(TAG, "Purchase signature verification FAILED for " + purchases.get(i));
				}
				continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
			} while (!TextUtils.isEmpty(continueToken));

			// Details are requested only when asked for and only when at least one SKU is owned.
			List<String> skus = inventory.getAllOwnedSkus();
			if (querySkuDetails && !skus.isEmpty()) {
				Bundle query = new Bundle();
				query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
				Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
				int response = getResponseCode(details);
				if (response != BILLING_RESPONSE_RESULT_OK)
					throw new IabException(response, "Error refreshing inventory (querying prices of items).");
				// Each detail entry is keyed by its productId field; optString gives an empty key
				// when that field is missing.
				for (String json : details.getStringArrayList("DETAILS_LIST"))
					inventory.addSkuDetails(new JSONObject(json).optString("productId"), json);
			}
		} catch (RemoteException e) {
			// Remote and JSON errors become IabException with helper codes, so callers handle a
			// single exception type.
			throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
		} catch (JSONException e) {
			throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
		}
		return inventory;
	}

	/** queryInventory off the main thread; the listener hears the result on the main thread. */
	public void queryInventoryAsync(final boolean querySkuDetails, final QueryInventoryFinishedListener listener) {
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				try {
					// Success returns the Inventory and failure its IabResult; onPostExecute tells
					// them apart by type.
					return queryInventory(querySkuDetails);
				} catch (IabException e) {
					return e.getResult();
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				if (result instanceof Inventory)
					listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), (Inventory) result);
				else
					listener.onQueryInventoryFinished((IabResult) result, null);
			}
		}.execute();
	}

	public void consume(Purchase purchase) throws IabException {
		String token = purchase.getToken();
		// Consuming needs the purchase token; an empty one fails before any service call.
		if (TextUtils.isEmpty(token))
			throw new IabException(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
		try {
			int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
			if (response != BILLING_RESPONSE_RESULT_OK)
				throw new IabException(response, "Error consuming sku " + purchase.getSku());
			logDebug("Successfully consumed sku: " + purchase.getSku());
		} catch (RemoteException e) {
			throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase.getSku());
		}
	}

	private static int getResponseCode(Bundle bundle) {
		// Example: a bundle holding RESPONSE_CODE 7 gives 7; a null bundle or a missing key gives
		// 0, success; a non-numeric value gives IABHELPER_BAD_RESPONSE.
		Object o = bundle == null ? null : bundle.get("RESPONSE_CODE");
		if (o == null)
			return BILLING_RESPONSE_RESULT_OK;
		if (o instanceof Number)
			return ((Number) o).intValue();
		return IABHELPER_BAD_RESPONSE;
	}

	/** True only when signature is the key's SHA1withRSA signature of signedData. */
	static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		// Any empty input fails verification before the crypto APIs are touched.
		if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature))
			return false;
		try {
			// The key is a Base64 X.509 public key, and the signed data is checked as its UTF-8
			// bytes.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			// Any error, from a bad key to bad Base64, is logged and counted as not verified.
			Log.w(TAG, "Signature verification failed: " + e);
			return false;
		}
	}
}
