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
 * Registers, once for a context, a receiver of the screen-unlock broadcast on the application: each unlock
 * dispatches the status event SCREEN_UNLOCKED to ActionScript. The receiver goes when another context listens
 * or at the context's dispose.
 */
public class MelroVelUnlockScreen implements FREFunction {
	private static final String TAG = "KA_ANE";
	public static final String SCREEN_UNLOCKED = "screenUnlocked";

	/**
	 * Static, so one receiver serves the whole process and belongs to whichever context asked
	 * last.
	 */
	private static FREContext listeningContext = null;
	private static BroadcastReceiver listeningReceiver = null;
	private static Context receiverHost = null;

	public FREObject call(final FREContext context, FREObject[] args) {

		try {
			// A second call from the same context does nothing, so each unlock is dispatched once
			// however often ActionScript asks.
			if (listeningContext != context) {
				stopListening(listeningContext);
				receiverHost = context.getActivity().getApplicationContext();
				listeningReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context receiverContext, Intent intent) {
						// Dispatches to the context captured here, not to listeningContext, so the
						// receiver must be unregistered before that context goes.
						context.dispatchStatusEventAsync(SCREEN_UNLOCKED, intent.getAction());
					}
				};
				receiverHost.registerReceiver(listeningReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
				listeningContext = context;
			}
		} catch (Exception e) {
			Log.w(TAG, e);
		}

		return null;
	}

	// Unregisters the receiver if it dispatches to this context
	static void stopListening(FREContext context) {
		// receiverHost is never cleared, but it is only used while listeningContext is set, and
		// both are set together.
		if (context != null && context == listeningContext) {
			receiverHost.unregisterReceiver(listeningReceiver);
			listeningContext = null;
		}
	}
}
