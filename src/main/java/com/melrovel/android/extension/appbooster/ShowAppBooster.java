/*
 * Opens the AppBooster notifications wall over the AIR activity, after the manager reloads its
 * list from the local database; the call answers null.
 */
package com.melrovel.android.extension.appbooster;

import static com.melrovel.android.extension.appbooster.StartAppBooster.TAG;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.norvinex.appbooster.jar.af_NotificationsManager;

/**
 * Shows AppBooster's notifications wall over the activity; args[0], where given, is forceFeedback.
 */
public class ShowAppBooster implements FREFunction {

	@Override
	public FREObject call(FREContext freContext, FREObject[] args) {

		try {
			// No argument means false; a non-boolean argument throws before show, so no wall
			// appears.
			boolean forceFeedback = args.length > 0 && args[0].getAsBool();
			af_NotificationsManager.getInstance().show(freContext.getActivity(), forceFeedback);
		} catch (Exception e) {
			Log.w(TAG, e);
		}

		return null;
	}
}
