/*
 * Tells ActionScript whether some installed app can open links of a given URL scheme, by asking
 * the package manager which activities resolve a VIEW intent.
 */
package com.melrovel.android.extension;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Answers whether an installed app handles URLs of the scheme given in args[0] (scheme://).
 */
public class MelroVelIsSchemaPresent implements FREFunction {
	private static final String TAG = "KA_ANE";

	public FREObject call(FREContext context, FREObject[] args) {

		FREObject freObjectResult = null;

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(args[0].getAsString() + "://"));
			PackageManager packageManager = context.getActivity().getPackageManager();

			freObjectResult = FREObject.newObject(!packageManager.queryIntentActivities(intent, 0).isEmpty());
		} catch (Exception e) {
			Log.w(TAG, e);
		}

		return freObjectResult;
	}
}
