/*
 * Runs a Google Play licence check from ActionScript and reports its outcome later, as a status
 * event on the same context; the function itself always answers null. The checker takes the
 * activity, a StrictPolicy and the app's base64 public key from args[0], and its callback turns
 * each of the three outcomes into one event with a numeric code as the level.
 */
package com.melrovel.android.extension.licensing;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.StrictPolicy;

/**
 * Checks the app's licence with Google Play. The answer comes as a status event: gplicense_allowed or
 * gplicense_notAllowed with the reason code, or gplicense_error with the error code.
 */
public class CheckLicense implements FREFunction {
	public static final String TAG = "KA_ANE_LICENSE";

	public static final String STATUS_ALLOWED = "gplicense_allowed";
	public static final String STATUS_NOT_ALLOWED = "gplicense_notAllowed";
	public static final String STATUS_ERROR = "gplicense_error";

	@Override
	public FREObject call(final FREContext freContext, FREObject[] args) {

		try {
			String base64EncodedPublicKey = args[0].getAsString();

			Log.d(TAG, "Checking licence.");
			LicenseChecker checker = new LicenseChecker(freContext.getActivity(), new StrictPolicy(), base64EncodedPublicKey);
			checker.checkAccess(new LicenseCheckerCallback() {
				public void allow(int reason) {
					Log.d(TAG, "Licensed: " + reason);
					freContext.dispatchStatusEventAsync(STATUS_ALLOWED, String.valueOf(reason));
				}

				public void dontAllow(int reason) {
					Log.d(TAG, "Not licensed: " + reason);
					freContext.dispatchStatusEventAsync(STATUS_NOT_ALLOWED, String.valueOf(reason));
				}

				public void applicationError(int errorCode) {
					Log.d(TAG, "Licence check error: " + errorCode);
					freContext.dispatchStatusEventAsync(STATUS_ERROR, String.valueOf(errorCode));
				}
			});
		} catch (Exception e) {
			Log.w(TAG, "Licence check failed", e);
			// When the checker cannot be built or started, for example with a missing argument,
			// ActionScript still gets gplicense_error, with ERROR_INVALID_PUBLIC_KEY as the code
			// whatever the exception was.
			freContext.dispatchStatusEventAsync(STATUS_ERROR, String.valueOf(LicenseCheckerCallback.ERROR_INVALID_PUBLIC_KEY));
		}

		return null;
	}
}
