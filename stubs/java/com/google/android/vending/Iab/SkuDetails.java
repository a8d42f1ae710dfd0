// Stand-in for SkuDetails of Google's in-app billing helper (v3): a product's details as the store answers
// them in JSON.
package com.google.android.vending.Iab;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

	private final String mSku;
	private final String mType;
	private final String mPrice;
	private final String mTitle;
	private final String mDescription;

	public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
		JSONObject o = new JSONObject(jsonSkuDetails);
		mSku = o.optString("productId");
		// A detail without "type" takes itemType here, unlike the helper's SkuDetails.
		mType = o.optString("type", itemType);
		mPrice = o.optString("price");
		mTitle = o.optString("title");
		mDescription = o.optString("description");
	}

	public String getSku() {
		return mSku;
	}

	public String getType() {
		return mType;
	}

	public String getPrice() {
		return mPrice;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}
}
