package com.melrovel.android.extension;

import android.content.Intent;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Opens the product's page in the NOOK shop, the product given by its EAN in args[0].
 * Answers whether the page could be opened.
 */
public class MelroVelMoveToNookAppById implements FREFunction {
	private static final String TAG = "KA_ANE";
	private static final String NOOK_SHOP_DETAILS = "com.bn.sdk.shop.details";
	private static final String NOOK_EXTRA_EAN = "product_details_ean";

	public FREObject call(FREContext context, FREObject[] args) {

		FREObject freObjectResult = null;
		boolean opened = false;

		try {
			Intent intent = new Intent(NOOK_SHOP_DETAILS);
			intent.putExtra(NOOK_EXTRA_EAN, args[0].getAsString());
			context.getActivity().startActivity(intent);
			opened = true;
		} catch (Exception e) {
			Log.w(TAG, e);
		}

		try {
			freObjectResult = FREObject.newObject(opened);
		} catch (Exception e) {
			Log.w(TAG, e);
		}

		return freObjectResult;
	}
}
