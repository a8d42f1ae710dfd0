package com.melrovel.android.extension;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Opens the app's page in the nabi tablet's store, the app given by its id in args[0].
 * Answers whether the page could be opened.
 */
public class MelroVelMoveToNabiAppById implements FREFunction {
	private static final String TAG = "KA_ANE";
	private static final String NABI_STORE_APP_LINK = "https://appzone.nabitablet.com/app/";

	public FREObject call(FREContext context, FREObject[] args) {

		FREObject freObjectResult = null;
		boolean opened = false;

		try {
			Uri link = Uri.parse(NABI_STORE_APP_LINK + Uri.encode(args[0].getAsString()));
			context.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, link));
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
