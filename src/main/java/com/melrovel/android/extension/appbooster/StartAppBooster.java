/*
 * Starts the AppBooster manager from ActionScript and bridges its in-app actions back as status
 * events. The manager keeps the activity and token, makes the device id once and sends the device
 * data in the background; the call answers null.
 */
package com.melrovel.android.extension.appbooster;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.norvinex.appbooster.jar.af_InAppActionManager;
import com.norvinex.appbooster.jar.af_NotificationsManager;

import org.json.JSONObject;

/**
 * Starts AppBooster with the SDK token in args[0]. The in-app actions of its notifications come to
 * ActionScript as the status event appbooster_onInAppAction, level {"trigger":...,"arg":...}.
 */
public class StartAppBooster implements FREFunction {
	/**
	 * Shared as the log tag of the AppBooster functions, which import it statically.
	 */
	public static final String TAG = "KA_ANE_APPBOOSTER";

	public static final String STATUS_EVENT = "appbooster_onInAppAction";

	@Override
	public FREObject call(final FREContext freContext, FREObject[] args) {

		try {
			String sdkToken = args[0].getAsString();

			Log.d(TAG, "Starting AppBooster.");
			// The listener keeps freContext, so actions arriving after this call returns still go
			// to this context; each becomes the JSON level, so trigger "level" with arg "3" gives
			// {"trigger":"level","arg":"3"}.
			af_NotificationsManager.getInstance().start(freContext.getActivity(), sdkToken, new af_InAppActionManager() {
				public void launchInAppAction(String trigger, String arg) {
					try {
						JSONObject jsonAction = new JSONObject();
						jsonAction.put("trigger", trigger);
						jsonAction.put("arg", arg);
						freContext.dispatchStatusEventAsync(STATUS_EVENT, jsonAction.toString());
					} catch (Exception e) {
						Log.w(TAG, e);
					}
				}
			});
		} catch (Exception e) {
			Log.w(TAG, e);
		}

		return null;
	}
}
