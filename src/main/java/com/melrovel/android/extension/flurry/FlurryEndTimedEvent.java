/*
 * Ends the Flurry timed event named in args[0]; a missing or non-string name throws, which is
 * logged under the tag Flurry, and the call answers null.
 */
package com.melrovel.android.extension.flurry;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.flurry.android.FlurryAgent;

public class FlurryEndTimedEvent implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		try {
			final String eventName = args[0].getAsString();
			FlurryAgent.endTimedEvent(eventName);
		}
		catch (Exception e) {
			Log.w("Flurry", e);
		}
		return null;
	}
}
