// Stand-in for Purchase of Google's in-app billing helper (v3): a purchase as the store answers it, its JSON
// (INAPP_PURCHASE_DATA) and signature.
package com.google.android.vending.Iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads only productId and developerPayload, unlike the helper's class, which also reads order id,
 * time, state and token.
 */
public class Purchase {

	private final String mItemType;
	private final String mOriginalJson;
	private final String mSku;
	private final String mDeveloperPayload;
	private final String mSignature;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mItemType = itemType;
		mOriginalJson = jsonPurchaseInfo;
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		mSignature = signature;
	}

	public String getItemType() {
		return mItemType;
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	@Override
	public String toString() {
		return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
	}
}
