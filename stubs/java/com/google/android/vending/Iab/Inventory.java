// Stand-in for Inventory of Google's in-app billing helper (v3): the product details and the purchases that an
// inventory query found, by SKU.
package com.google.android.vending.Iab;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

	private final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public Map<String, SkuDetails> getDetailsMap() {
		return mSkuMap;
	}

	public Map<String, Purchase> getPurchasesMap() {
		return mPurchaseMap;
	}
}
