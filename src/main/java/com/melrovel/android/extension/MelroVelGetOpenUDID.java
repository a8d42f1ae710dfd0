/*
 * Answers the device's OpenUDID as an ActionScript string, read from OpenUDID_manager, which
 * MelroVelInitOpenUDID syncs.
 */
package com.melrovel.android.extension;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.openudid.OpenUDID_manager;

/**
 * Answers the OpenUDID of the device, or null before initOpenUDID.
 */
public class MelroVelGetOpenUDID implements FREFunction {
	private static final String TAG = "KA_ANE";

	public FREObject call(FREContext context, FREObject[] args) {

		FREObject freObjectResult = null;

		try {
			// If reading or wrapping the id throws, the warning is logged and the answer stays
			// null.
			freObjectResult = FREObject.newObject(OpenUDID_manager.getOpenUDID());
		} catch (Exception e) {
			Log.w(TAG, e);
		}

		return freObjectResult;
	}
}
