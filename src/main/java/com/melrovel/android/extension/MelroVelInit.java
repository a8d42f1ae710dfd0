package com.melrovel.android.extension;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * The extension's first call from ActionScript: keeps the name given in args[0] in MelroVelContext.NAME.
 */
public class MelroVelInit implements FREFunction {
	private static final String TAG = "KA_ANE";

	public FREObject call(FREContext context, FREObject[] args) {

		FREObject freObjectResult = null;

		// A missing args[0], or a context of another class, ends in the catch, and ActionScript
		// then gets null rather than false.
		try {
			((MelroVelContext) context).NAME = args[0].getAsString();
			freObjectResult = FREObject.newObject(true);
		} catch (Exception e) {
			Log.w(TAG, e);
		}

		return freObjectResult;
	}
}
