package com.melrovel.android.extension.flurry;

import android.content.Context;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.flurry.android.FlurryAgent;

public class FlurryStartSession implements FREFunction {

	private static boolean isBuilt;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		try {
			final String apiKey = args[0].getAsString();
			final Context appContext = context.getActivity().getApplicationContext();
			if (!isBuilt) {
				new FlurryAgent.Builder().build(appContext, apiKey);
				isBuilt = true;
			}
			// Flurry runs the sessions of activities itself and ignores them here: this one is the application's
			FlurryAgent.onStartSession(appContext);
		}
		catch (Exception e) {
			Log.w("Flurry", e);
		}
		return null;
	}
}
