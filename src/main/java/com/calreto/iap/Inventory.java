/*
 * Holds purchases keyed by SKU and SKU detail JSON by SKU, both in insertion order; only package
 * code such as IabHelper's queryInventory adds to them.
 */
package com.calreto.iap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Owned purchases by SKU, with the details Google Play gave for those SKUs.
 */
public class Inventory {
	private final Map<String, Purchase> mPurchases = new LinkedHashMap<String, Purchase>();
	private final Map<String, String> mSkuDetails = new LinkedHashMap<String, String>();

	void addPurchase(Purchase purchase) {
		// A later purchase with the same SKU replaces the earlier one.
		mPurchases.put(purchase.getSku(), purchase);
	}

	void addSkuDetails(String sku, String detailsJson) {
		mSkuDetails.put(sku, detailsJson);
	}

	List<String> getAllOwnedSkus() {
		return new ArrayList<String>(mPurchases.keySet());
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(mPurchases.values());
	}
}
