// Stand-in for com.google.android.gcm.GCMBaseIntentService of Google Cloud Messaging's client library
// (gcm.jar): the app's IntentService to which the push service's intents are handed (see GCMRegistrar). When
// it runs, it keeps or clears the registration id and calls the callback of each intent: a registration id
// (onRegistered), an unregistration (onUnregistered), an error (onError), a message (onMessage).
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(final String... senderIds) {
		super("GCMIntentService-" + Arrays.toString(senderIds));
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	@Override
	public final void onHandleIntent(final Intent intent) {
		final Context context = getApplicationContext();
		if (GCMRegistrar.INTENT_FROM_GCM_MESSAGE.equals(intent.getAction())) {
			onMessage(context, intent);
		} else if (GCMRegistrar.INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(intent.getAction())) {
			final String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
			if (regId != null) {
				GCMRegistrar.setRegistrationId(context, regId);
				onRegistered(context, regId);
			} else if (intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED) != null) {
				final String oldRegId = GCMRegistrar.getRegistrationId(context);
				GCMRegistrar.setRegistrationId(context, "");
				onUnregistered(context, oldRegId);
			} else {
				onError(context, intent.getStringExtra(GCMRegistrar.EXTRA_ERROR));
			}
		}
	}
}
