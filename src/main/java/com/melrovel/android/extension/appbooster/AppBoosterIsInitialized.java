/*
 * Answers, as an ActionScript boolean, whether the AppBooster manager's first successful
 * notifications download since StartAppBooster has finished.
 */
package com.melrovel.android.extension.appbooster;

import static com.melrovel.android.extension.appbooster.StartAppBooster.TAG;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.norvinex.appbooster.jar.af_NotificationsManager;

public class AppBoosterIsInitialized implements FREFunction {

	@Override
	public FREObject call(FREContext freContext, FREObject[] args) {

		try {
			// Stays false until the background download posts its result; a failure answers null.
			return FREObject.newObject(af_NotificationsManager.getInstance().isInitialized());
		} catch (Exception e) {
			Log.w(TAG, e);
		}

		return null;
	}
}
