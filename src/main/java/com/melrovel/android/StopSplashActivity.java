/*
 * Lets ActionScript close the launcher placeholder: it takes the activity SplashActivity recorded
 * in running, clears that field, finishes that activity if there was one and answers a boolean.
 */
package com.melrovel.android;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Finishes the splash screen; answers whether there was a splash to stop.
 */
public class StopSplashActivity implements FREFunction {
	private static final String TAG = "KA_ANE";

	public FREObject call(FREContext context, FREObject[] args) {

		FREObject freObjectResult = null;
		SplashActivity splash = SplashActivity.running;

		// Cleared before finishing, so a second call answers false at once.
		SplashActivity.running = null;
		if (splash != null) {
			splash.finish();
		}

		try {
			freObjectResult = FREObject.newObject(splash != null);
		} catch (Exception e) {
			Log.w(TAG, e);
		}

		return freObjectResult;
	}
}
