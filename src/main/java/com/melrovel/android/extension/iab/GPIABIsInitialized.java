/*
 * Answers GPIABHelper's isInitialized flag as an ActionScript boolean.
 */
package com.melrovel.android.extension.iab;

import static com.melrovel.android.extension.iab.GPIABHelper.TAG;
import static com.melrovel.android.extension.iab.GPIABHelper.isInitialized;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class GPIABIsInitialized implements FREFunction {

	@Override
	public FREObject call(FREContext freContext, FREObject[] args) {

		try {
			return FREObject.newObject(isInitialized);
		} catch (Exception e) {
			// If wrapping the flag fails, the error is logged and printed, and the call answers
			// null rather than false.
			Log.d(TAG, "Making the answer failed with error", e);
			e.printStackTrace();
		}

		return null;
	}
}
