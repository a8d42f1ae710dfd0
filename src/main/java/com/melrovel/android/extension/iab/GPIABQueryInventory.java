/*
 * Runs an inventory query for the native-extension runtime. call reads an optional array of SKU
 * strings from the first argument and asks the shared helper to query inventory asynchronously.
 * InventoryListener keeps the calling context and passes the outcome to sendStatus, which builds
 * the JSON. Both outcomes, and a missing helper, end in a gpiab_onInventory status event. The
 * event carries success, the response code and its description, and on success the item details
 * and purchases keyed by SKU.
 */
package com.melrovel.android.extension.iab;

import static com.melrovel.android.extension.iab.GPIABHelper.TAG;
import static com.melrovel.android.extension.iab.GPIABHelper.helper;

import android.util.Log;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.google.android.vending.Iab.IabHelper;
import com.google.android.vending.Iab.IabResult;
import com.google.android.vending.Iab.Inventory;
import com.google.android.vending.Iab.Purchase;
import com.google.android.vending.Iab.SkuDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GPIABQueryInventory implements FREFunction {

	private static final String STATUS_EVENT = "gpiab_onInventory";

	@Override
	public FREObject call(final FREContext freContext, FREObject[] args) {

		// When the shared helper is null no query runs, and an error status event is sent at once.
		if (helper != null) {

			// Query inventory
			List<String> skus = new ArrayList<String>();
			
			// The SKU array is optional, so with no arguments the list stays empty.
			if (args.length > 0) {
				FREArray skusFREARray = (FREArray) args[0];
	
				// If reading an element throws, the SKUs read before it are kept and the rest are
				// skipped; failing at index 2 of 5 leaves two SKUs.
				try {
					long length = skusFREARray.getLength();
					for (int i = 0; i < length; i++) {
						FREObject skuObject = skusFREARray.getObjectAt(i);
	
						String sku = skuObject.getAsString();
						skus.add(sku);
					}
				} catch (Exception e) {
					Log.d(TAG, "Failed to get array with SKUs.", e);
					e.printStackTrace();
				}
			}
			
			// An empty list (no argument, an empty array, or a failure at the first element) falls
			// back to the overload without a SKU list.
			if (skus.size() > 0) {
				helper.queryInventoryAsync(true, skus, new InventoryListener(freContext));
			} else {
				helper.queryInventoryAsync(true, new InventoryListener(freContext));
			}
			
		} else {
			Log.d(TAG, "The Google InAppBilling is not initialized!");
			sendStatus(freContext, false, IabHelper.BILLING_RESPONSE_RESULT_ERROR);
		}

		// The result arrives later as a status event, so nothing is returned to the caller.
		return null;
	}

	/**
	 * Error-only form: with both maps null the payload has just success, response and message.
	 */
	private static void sendStatus(FREContext freContext, boolean success, int response) {
		sendStatus(freContext, success, response, null, null);
	}
	
	private static void sendStatus(FREContext freContext, boolean success, int response, Map<String, SkuDetails> itemsMap, Map<String, Purchase> purchasesMap) {
		
		String jsonString = "";
		try {
			JSONObject jsonResult = new JSONObject();
			jsonResult.put("success", success);
			jsonResult.put("response", response);
			jsonResult.put("message", IabHelper.getResponseDesc(response));

			if (itemsMap != null) {
				JSONObject jsonDetails = new JSONObject();
				jsonResult.put("details", jsonDetails);

				// Each map key becomes a nested object under details.
				for (String key : itemsMap.keySet()) {
					JSONObject jsonItemDetails = new JSONObject();
					jsonDetails.put(key, jsonItemDetails);

					SkuDetails item = itemsMap.get(key);
					addValueToJson(jsonItemDetails, "sku", item.getSku());
					addValueToJson(jsonItemDetails, "price", item.getPrice());
					addValueToJson(jsonItemDetails, "title", item.getTitle());
					addValueToJson(jsonItemDetails, "description", item.getDescription());
					addValueToJson(jsonItemDetails, "type", item.getType());
				}
			}

			if (itemsMap != null) {
				JSONObject jsonPurchases = new JSONObject();
				jsonResult.put("purchases", jsonPurchases);

				for (String key : purchasesMap.keySet()) {
					JSONObject jsonItemPurchase = new JSONObject();
					jsonPurchases.put(key, jsonItemPurchase);

					Purchase purchase = purchasesMap.get(key);
					addValueToJson(jsonItemPurchase, "sku", purchase.getSku());
					addValueToJson(jsonItemPurchase, "payload", purchase.getDeveloperPayload());
					addValueToJson(jsonItemPurchase, "type", purchase.getItemType());
				}
			}
			
			// If any put above throws, jsonString keeps its initial value.
			jsonString = jsonResult.toString();
		} catch (JSONException e) {
			Log.d(TAG, "Making JSON failed with error", e);
			e.printStackTrace();
		}

		// The event is dispatched even when building the JSON failed.
		freContext.dispatchStatusEventAsync(STATUS_EVENT, jsonString);
	}
	
	/**
	 * Null values are skipped, so absent fields are left out rather than written.
	 */
	private static void addValueToJson(JSONObject jsonObject, String key, String value) throws JSONException {
		if (value != null) {
			jsonObject.put(key, value);
		}
	}
	
	/**
	 * Keeps the context passed to call, so the asynchronous callback reports to the same context.
	 */
	private static class InventoryListener implements IabHelper.QueryInventoryFinishedListener {
		private final FREContext freContext;

		public InventoryListener(FREContext freContext) {
			this.freContext = freContext;
		}
		
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			// On failure no inventory data is read, and the success flag taken from the result is
			// false.
			if (result.isFailure()) {
				sendStatus(freContext, result.isSuccess(), result.getResponse());
				Log.d(TAG, "Failed to query inventory: " + result);
			} else {
				Log.d(TAG, "Query inventory was successful.");
				// Both maps come from the inventory and are serialized with their keys kept as
				// JSON field names.
				sendStatus(freContext, result.isSuccess(), result.getResponse(), inventory.getDetailsMap(), inventory.getPurchasesMap());
			}
		}
	}
}
