/*
 * Stand-in for the Play Store's in-app billing service (not Google Play): the service the billing
 * helper binds to, installed on the Robolectric device by a test's own call. It answers unpaid:
 * billing is supported, nothing is owned, a buy intent is given and the purchase screen ends
 * cancelled. Only a test's own call to pay() or own() changes that. It holds no developer key,
 * so what it signs never verifies under the app's key.
 */
package libgame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayStore extends IInAppBillingService.Stub {
	private static final int OK = 0, UNAVAILABLE = 3, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

	private final Application mApp;
	/** Owned purchases by token: their JSON and signature. */
	private final Map<String, String[]> mOwned = new LinkedHashMap<String, String[]>();
	private String mBuySku;
	private String mBuyPayload;
	private boolean mPaying = false;

	private PlayStore(Application app) {
		mApp = app;
	}

	/** Puts the store on the device, so the billing service can be found and bound. */
	public static PlayStore install(Application app) {
		PlayStore store = new PlayStore(app);
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = "com.android.vending";
		info.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), store);
		return store;
	}

	/** The next purchase screen is paid. */
	public void pay() {
		mPaying = true;
	}

	/** The store holds this purchase as owned. */
	public void own(String json, String signature) throws JSONException {
		mOwned.put(new JSONObject(json).getString("purchaseToken"), new String[] { json, signature });
	}

	public boolean owns(String token) {
		return mOwned.containsKey(token);
	}

	/**
	 * What the purchase screen ends with: null when cancelled, which it is unless paid; else the
	 * signed purchase, which the store then holds as owned.
	 */
	public Intent purchaseScreenResult() throws Exception {
		if (!mPaying || mBuySku == null)
			return null;
		mPaying = false;
		String token = UUID.randomUUID().toString();
		String json = new JSONObject().put("orderId", UUID.randomUUID().toString()).put("packageName", mApp.getPackageName())
				.put("productId", mBuySku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
				.put("developerPayload", mBuyPayload).put("purchaseToken", token).toString();
		String signature = Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(json.getBytes("UTF-8")), Base64.NO_WRAP);
		own(json, signature);
		return new Intent().putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", signature);
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && "inapp".equals(type) ? OK : UNAVAILABLE;
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
			details.add("{\"productId\":\"" + sku + "\",\"type\":\"" + type + "\"}");
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle answer = new Bundle();
		for (String[] owned : mOwned.values())
			if (owned[0].contains("\"productId\":\"" + sku + "\"")) {
				answer.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
				return answer;
			}
		mBuySku = sku;
		mBuyPayload = developerPayload;
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
		answer.putInt("RESPONSE_CODE", OK);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(mApp, 0, screen, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		return answer;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> data = new ArrayList<String>(), signatures = new ArrayList<String>();
		for (String[] owned : mOwned.values()) {
			data.add(owned[0]);
			signatures.add(owned[1]);
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", OK);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return mOwned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
	}
}
