package com.melrovel.android.extension;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.openudid.OpenUDID_manager;

/**
 * Initializes OpenUDID: the device's id is made once and kept from then on.
 */
public class MelroVelInitOpenUDID implements FREFunction {
	private static final String TAG = "KA_ANE";

	public FREObject call(FREContext context, FREObject[] args) {

		try {
			OpenUDID_manager.sync(context.getActivity());
		} catch (Exception e) {
			Log.w(TAG, e);
		}

		return null;
	}
}
