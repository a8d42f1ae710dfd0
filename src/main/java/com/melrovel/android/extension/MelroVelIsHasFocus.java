/*
 * Answers whether the AIR activity's window currently has input focus, as an ActionScript boolean.
 */
package com.melrovel.android.extension;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Answers whether the activity's window has focus.
 */
public class MelroVelIsHasFocus implements FREFunction {
	private static final String TAG = "KA_ANE";

	public FREObject call(FREContext context, FREObject[] args) {

		FREObject freObjectResult = null;

		try {
			// Any exception, such as a context with no activity, leaves the answer null rather
			// than false.
			freObjectResult = FREObject.newObject(context.getActivity().hasWindowFocus());
		} catch (Exception e) {
			Log.w(TAG, e);
		}

		return freObjectResult;
	}
}
