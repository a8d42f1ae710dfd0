// Stand-in for com.google.android.gcm.GCMRegistrar of Google Cloud Messaging's client library (gcm.jar),
// together with the device's push service behind it, which is not rebuilt here. The registration id and
// the on-server flag, with its lifespan, are kept in the app's shared preferences ("com.google.android.gcm").
// register/unregister answer the way the push service does: an intent to the app's GCMBaseIntentService
// subclass (a registration id, an unregistration or an error), which handles it when the service runs. That
// service is found through the package manager among the services the app's manifest declares.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String TAG = "GCMRegistrar";

	/** Default lifespan of the on-server flag: 7 days */
	public static final long DEFAULT_ON_SERVER_LIFESPAN_MS = 1000L * 3600 * 24 * 7;

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";
	private static final String PROPERTY_ON_SERVER_EXPIRATION_TIME = "onServerExpirationTime";
	private static final String PROPERTY_ON_SERVER_LIFESPAN = "onServerLifeSpan";

	// Intents and extras of the push service
	static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";
	static final String ERROR_INVALID_SENDER = "INVALID_SENDER";

	private GCMRegistrar() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Checks that the device can use GCM (API level 8 at least).
	 * @throws UnsupportedOperationException if it can't
	 */
	public static void checkDevice(final Context context) {
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
		}
	}

	/**
	 * Registers the app with the push service: the answer, a new registration id or an error for an empty
	 * sender id, goes to the app's GCMBaseIntentService.
	 */
	public static void register(final Context context, final String... senderIds) {
		final Intent answer = new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		boolean valid = senderIds.length > 0;
		for (String senderId : senderIds) {
			valid &= !TextUtils.isEmpty(senderId);
		}
		if (valid) {
			answer.putExtra(EXTRA_REGISTRATION_ID, "APA91b" + UUID.randomUUID().toString().replace("-", ""));
		} else {
			answer.putExtra(EXTRA_ERROR, ERROR_INVALID_SENDER);
		}
		deliver(context, answer);
	}

	/**
	 * Unregisters the app from the push service: the answer goes to the app's GCMBaseIntentService.
	 */
	public static void unregister(final Context context) {
		deliver(context, new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK).putExtra(EXTRA_UNREGISTERED, context.getPackageName()));
	}

	/**
	 * Releases what was held for the activity: nothing is held between calls here.
	 */
	public static void onDestroy(final Context context) {
	}

	/**
	 * @return the registration id, "" when there is none
	 */
	public static String getRegistrationId(final Context context) {
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(final Context context, final String regId) {
		prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	/**
	 * @return whether the app server was told of the registration id, and that flag has not expired
	 */
	public static boolean isRegisteredOnServer(final Context context) {
		final SharedPreferences prefs = prefs(context);
		return prefs.getBoolean(PROPERTY_ON_SERVER, false)
				&& System.currentTimeMillis() <= prefs.getLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, -1);
	}

	/**
	 * Sets the on-server flag, which expires after the lifespan set so far.
	 */
	public static void setRegisteredOnServer(final Context context, final boolean flag) {
		final SharedPreferences prefs = prefs(context);
		final long expirationTime = System.currentTimeMillis() + prefs.getLong(PROPERTY_ON_SERVER_LIFESPAN, DEFAULT_ON_SERVER_LIFESPAN_MS);
		prefs.edit().putBoolean(PROPERTY_ON_SERVER, flag).putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, expirationTime).commit();
	}

	public static void setRegisterOnServerLifespan(final Context context, final long lifespan) {
		prefs(context).edit().putLong(PROPERTY_ON_SERVER_LIFESPAN, lifespan).commit();
	}

	private static SharedPreferences prefs(final Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * Hands an intent of the push service to the app's GCMBaseIntentService subclass (started as a service).
	 */
	static void deliver(final Context context, final Intent intent) {
		try {
			final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
			if (info.services != null) {
				for (ServiceInfo service : info.services) {
					if (GCMBaseIntentService.class.isAssignableFrom(Class.forName(service.name, false, context.getClassLoader()))) {
						context.startService(intent.setClassName(context, service.name));
						return;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
			Log.e(TAG, "Error while looking for the GCM service", e);
		}
		Log.w(TAG, "No GCMBaseIntentService in the manifest, dropped: " + intent);
	}
}
