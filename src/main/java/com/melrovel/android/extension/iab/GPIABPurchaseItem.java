/*
 * Starts a Google Play purchase for the product id in args[0], with the developer payload in
 * args[1], using the shared billing helper. Either way, the outcome is sent to ActionScript as one
 * "gpiab_onPurchase" status event whose data is a JSON string. If no helper exists or no product
 * id was read, the failure JSON is sent at once. Otherwise PurchaseListener sends it when the flow
 * ends, after MelroVelContext forwards the RC_REQUEST activity result.
 */
package com.melrovel.android.extension.iab;

import static com.melrovel.android.extension.iab.GPIABHelper.RC_REQUEST;
import static com.melrovel.android.extension.iab.GPIABHelper.TAG;
import static com.melrovel.android.extension.iab.GPIABHelper.helper;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.google.android.vending.Iab.IabHelper;
import com.google.android.vending.Iab.IabResult;
import com.google.android.vending.Iab.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

public class GPIABPurchaseItem implements FREFunction {

	public static final String STATUS_EVENT = "gpiab_onPurchase";

	@Override
	public FREObject call(final FREContext freContext, FREObject[] args) {
		String productId = null;
		String developerPayload = "";

		// If args[0] is read but args[1] fails, the purchase still goes ahead with an empty
		// payload; if args[0] fails, productId stays null and the failure event is sent.
		try {
			productId = args[0].getAsString();
			developerPayload = args[1].getAsString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (helper != null && productId != null) {
			Log.d(TAG, "Purchasing.");
			helper.launchPurchaseFlow(freContext.getActivity(), productId, RC_REQUEST, new PurchaseListener(freContext,
					productId), developerPayload);
		} else {
			Log.d(TAG, (helper == null) ? "The Google InAppBilling is not initialized!" : "No product id to purchase!");
			
			// If building the JSON fails, the event is still sent, with an empty string as its
			// data.
			String jsonString = "";
			try {
				JSONObject jsonResult = new JSONObject();
				jsonResult.put("success", false);
				jsonResult.put("response", IabHelper.BILLING_RESPONSE_RESULT_ERROR);
				jsonResult.put("message", IabHelper.getResponseDesc(IabHelper.BILLING_RESPONSE_RESULT_ERROR));
				// With a null productId, org.json's put removes the key, so "requested_sku" is
				// left out of the JSON.
				jsonResult.put("requested_sku", productId);
				
				jsonString = jsonResult.toString();
			} catch (JSONException e) {
				Log.d(TAG, "Making JSON failed with error", e);
				e.printStackTrace();
			}
			
			freContext.dispatchStatusEventAsync(STATUS_EVENT, jsonString);
		}

		return null;
	}

	/**
	 * Null fields are left out, so a Purchase missing, say, its signature yields JSON without
	 * "purchase_signature".
	 */
	private static void addValueToJson(JSONObject jsonObject, String key, String value) throws JSONException {
		if (value != null)
			jsonObject.put(key, value);
	}

	/**
	 * The listener keeps the requested product id so the event can report it even when no Purchase
	 * object comes back.
	 */
	private static class PurchaseListener implements IabHelper.OnIabPurchaseFinishedListener {
		private final FREContext freContext;
		private final String productId;

		public PurchaseListener(FREContext freContext, final String productId) {
			this.freContext = freContext;
			this.productId = productId;
		}

		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
			
			String jsonString = "";
			try {
				JSONObject jsonResult = new JSONObject();
				jsonResult.put("success", result.isSuccess());
				jsonResult.put("response", result.getResponse());
				jsonResult.put("message", IabHelper.getResponseDesc(result.getResponse()));
				jsonResult.put("requested_sku", productId);

				// Without a Purchase object, the JSON still carries success, response, message and
				// requested_sku.
				if (purchase != null) {
					addValueToJson(jsonResult, "purchase_sku", purchase.getSku());
					addValueToJson(jsonResult, "purchase_payload", purchase.getDeveloperPayload());
					addValueToJson(jsonResult, "purchase_data", purchase.getOriginalJson());
					addValueToJson(jsonResult, "purchase_signature", purchase.getSignature());
				}
				
				jsonString = jsonResult.toString();
			} catch (JSONException e) {
				Log.d(TAG, "Making JSON failed with error", e);
				e.printStackTrace();
			}

			// Success and failure use the same event name; ActionScript tells them apart by the
			// "success" field.
			freContext.dispatchStatusEventAsync(STATUS_EVENT, jsonString);
			
			if (result.isFailure()) {
				Log.d(TAG, "Error purchasing: " + result);
			} else {
				Log.d(TAG, "Purchase successful.");
			}
		}
	}

}
