/*
 * Parses Google Play's purchase JSON once in the constructor and keeps the raw JSON and signature
 * unchanged, so the signed text stays available for verification.
 */
package com.calreto.iap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as Google Play reports it: the signed JSON and its signature.
 */
public class Purchase {
	private final String mOriginalJson;
	private final String mSignature;
	private final String mSku;
	private final String mToken;
	private final String mDeveloperPayload;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		// For a missing field optString returns an empty string, which consume checks for before
		// using the token.
		mSku = o.optString("productId");
		mToken = o.optString("purchaseToken");
		mDeveloperPayload = o.optString("developerPayload");
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	public String getSku() {
		return mSku;
	}

	public String getToken() {
		return mToken;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}
}
