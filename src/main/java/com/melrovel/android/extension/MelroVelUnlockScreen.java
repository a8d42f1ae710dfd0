package com.melrovel.android.extension;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Registers, once for a context, a receiver of the screen-unlock broadcast on the activity: each unlock
 * dispatches the status event SCREEN_UNLOCKED to ActionScript.
 */
public class MelroVelUnlockScreen implements FREFunction {
	private static final String TAG = "KA_ANE";
	public static final String SCREEN_UNLOCKED = "screenUnlocked";

	private static FREContext listeningContext = null;

	public FREObject call(final FREContext context, FREObject[] args) {

		try {
			if (listeningContext != context) {
				context.getActivity().registerReceiver(new BroadcastReceiver() {
					@Override
					public void onReceive(Context receiverContext, Intent intent) {
						context.dispatchStatusEventAsync(SCREEN_UNLOCKED, intent.getAction());
					}
				}, new IntentFilter(Intent.ACTION_USER_PRESENT));
				listeningContext = context;
			}
		} catch (Exception e) {
			Log.w(TAG, e);
		}

		return null;
	}
}
