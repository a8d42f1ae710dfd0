// Stand-in for IabHelper of Google's in-app billing helper (v3) and for Google Play's billing service behind
// it, which can't be had here. Billing is there and the store answers unpaid: it sells nothing, this device owns
// nothing, and its purchase screen ends cancelled. Only a test's own call (stockProduct, payNextPurchase) makes
// it sell a product or take payment for the next purchase; resetStore makes it new again.
package com.google.android.vending.Iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class IabHelper {
	private static final String TAG = "IabHelper";

	// Billing response codes
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

	// IAB Helper error codes
	public static final int IABHELPER_ERROR_BASE = -1000;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	// Keys of the store's answers
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final String ITEM_TYPE_INAPP = "inapp";

	private static final String EXTRA_SKU = "sku";
	private static final String EXTRA_PAYLOAD = "developerPayload";

	// The store: the products it sells, this device's purchases, whether the next purchase is paid
	private static final Map<String, SkuDetails> sProducts = new LinkedHashMap<String, SkuDetails>();
	private static final Map<String, Purchase> sOwned = new LinkedHashMap<String, Purchase>();
	private static boolean sPayNext;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final String mPackageName;
	private boolean mDebugLog;
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		mPackageName = ctx.getPackageName();
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup for " + mPackageName);
		mHandler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener) {
		queryInventoryAsync(querySkuDetails, null, listener);
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				Inventory inv = new Inventory();
				synchronized (IabHelper.class) {
					inv.getPurchasesMap().putAll(sOwned);
					List<String> skus = new ArrayList<String>(sOwned.keySet());
					if (moreSkus != null) {
						skus.addAll(moreSkus);
					}
					for (String sku : skus) {
						if (querySkuDetails && sProducts.containsKey(sku)) {
							inv.getDetailsMap().put(sku, sProducts.get(sku));
						}
					}
				}
				logDebug("Query inventory: " + inv.getPurchasesMap().keySet() + ", " + inv.getDetailsMap().keySet());
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String extraData) {
		logDebug("Constructing buy intent for " + sku);
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		Intent intent = new Intent(act, PurchaseActivity.class);
		intent.putExtra(EXTRA_SKU, sku);
		intent.putExtra(EXTRA_PAYLOAD, extraData);
		act.startActivityForResult(intent, requestCode);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;

		int responseCode = data == null ? BILLING_RESPONSE_RESULT_ERROR : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		logDebug("Purchase result: " + resultCode + ", response: " + getResponseDesc(responseCode));
		if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
			Purchase purchase;
			try {
				purchase = new Purchase(ITEM_TYPE_INAPP, data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA),
						data.getStringExtra(RESPONSE_INAPP_SIGNATURE));
			} catch (Exception e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
				return true;
			}
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} else if (resultCode == Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		}
		return true;
	}

	public static String getResponseDesc(int code) {
		String[] iab_msgs = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
				+ "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
		String[] iabhelper_msgs = ("0:OK/-1001:Remote exception during initialization/-1002:Bad response received/"
				+ "-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/"
				+ "-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/"
				+ "-1009:Subscriptions not available/-1010:Invalid consumption attempt").split("/");

		if (code <= IABHELPER_ERROR_BASE) {
			int index = IABHELPER_ERROR_BASE - code;
			if (index < iabhelper_msgs.length) {
				return iabhelper_msgs[index];
			}
			return code + ":Unknown IAB Helper Error";
		} else if (code < 0 || code >= iab_msgs.length) {
			return code + ":Unknown";
		}
		return iab_msgs[code];
	}

	/** For tests only: the store sells this product, given as its details' JSON ("productId", "price", ...). */
	public static synchronized void stockProduct(String jsonSkuDetails) throws JSONException {
		SkuDetails details = new SkuDetails(ITEM_TYPE_INAPP, jsonSkuDetails);
		sProducts.put(details.getSku(), details);
	}

	/** For tests only: the store's purchase screen answers the next purchase as paid. */
	public static synchronized void payNextPurchase() {
		sPayNext = true;
	}

	/** For tests only: the store as new: it sells nothing, the device owns nothing, purchases end cancelled. */
	public static synchronized void resetStore() {
		sProducts.clear();
		sOwned.clear();
		sPayNext = false;
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}

	/**
	 * The store's purchase screen. It answers as Google Play does: paid, with the purchase's data and an empty
	 * signature (as for Google Play's test purchases), where a test asked for it; otherwise the user left it.
	 */
	public static class PurchaseActivity extends Activity {

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Intent answer = new Intent();
			String sku = getIntent().getStringExtra(EXTRA_SKU);
			int resultCode = RESULT_CANCELED;
			answer.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_USER_CANCELED);
			synchronized (IabHelper.class) {
				if (sPayNext) {
					sPayNext = false;
					try {
						String data = new JSONObject().put("orderId", "GPA." + UUID.randomUUID())
								.put("packageName", getPackageName()).put("productId", sku)
								.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
								.put("developerPayload", getIntent().getStringExtra(EXTRA_PAYLOAD))
								.put("purchaseToken", UUID.randomUUID().toString()).toString();
						sOwned.put(sku, new Purchase(ITEM_TYPE_INAPP, data, ""));
						answer.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
						answer.putExtra(RESPONSE_INAPP_PURCHASE_DATA, data);
						answer.putExtra(RESPONSE_INAPP_SIGNATURE, "");
						resultCode = RESULT_OK;
					} catch (JSONException e) {
						Log.e(TAG, "Making the purchase data failed", e);
					}
				}
			}
			Log.i(TAG, "Purchase of " + sku + (resultCode == RESULT_OK ? " paid" : " not paid"));
			setResult(resultCode, answer);
			finish();
		}
	}
}
