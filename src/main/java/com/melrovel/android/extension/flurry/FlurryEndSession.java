/*
 * Ends the Flurry session on the application context, the same context FlurryStartSession opened
 * it on; errors are only logged, and the call always answers null.
 */
package com.melrovel.android.extension.flurry;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.flurry.android.FlurryAgent;

public class FlurryEndSession implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		try {
			// the application's session, which FlurryStartSession started
			FlurryAgent.onEndSession(context.getActivity().getApplicationContext());
		}
		catch (Exception e) {
			Log.w("Flurry", e);
		}
		return null;
	}
}
