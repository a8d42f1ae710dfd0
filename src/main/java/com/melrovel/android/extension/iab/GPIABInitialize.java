/*
 * Creates the shared billing helper from the base64 public key in args[0] and starts its
 * asynchronous setup. The outcome reaches ActionScript as a "gpiab_initialized" or
 * "gpiab_cant_initialize" status event. It stores the helper and the success flag in GPIABHelper's
 * static fields, which the other billing functions read.
 */
package com.melrovel.android.extension.iab;

import static com.melrovel.android.extension.iab.GPIABHelper.TAG;
import static com.melrovel.android.extension.iab.GPIABHelper.helper;
import static com.melrovel.android.extension.iab.GPIABHelper.isInitialized;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.google.android.vending.Iab.IabHelper;
import com.google.android.vending.Iab.IabResult;

public class GPIABInitialize implements FREFunction {

	@Override
	public FREObject call(final FREContext freContext, FREObject[] args) {

		// If a helper already exists, even one whose setup is still running, the call does nothing
		// and no event is sent.
		if (helper == null) {
			try {
				String base64EncodedPublicKey = args[0].getAsString();

				Log.d(TAG, "Creating IAB helper.");
				isInitialized = false;
				helper = new IabHelper(freContext.getActivity(), base64EncodedPublicKey);

				helper.enableDebugLogging(false);

				Log.d(TAG, "Starting setup.");
				helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
						Log.d(TAG, "Setup finished.");

						if (!result.isSuccess()) {
							Log.d(TAG, "Problem setting up in-app billing: " + result);
							// Setting the helper back to null lets a later initialize call try
							// again from the start.
							helper = null;
							isInitialized = false;
							freContext.dispatchStatusEventAsync("gpiab_cant_initialize", "Problem setting up in-app billing: " + result);
							return;
						}

						isInitialized = true;
						Log.d(TAG, "Setup successful. Querying inventory.");
						freContext.dispatchStatusEventAsync("gpiab_initialized", "");
					}
				});
			} catch (Exception e) {
				// A missing argument or a constructor failure ends here; the helper is reset so
				// another attempt stays possible.
				helper = null;
				e.printStackTrace();
				freContext.dispatchStatusEventAsync("gpiab_cant_initialize", "Problem setting up in-app billing: " + e);
			}
		}

		return null;
	}
}
