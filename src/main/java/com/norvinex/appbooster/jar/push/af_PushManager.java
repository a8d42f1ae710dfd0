package com.norvinex.appbooster.jar.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.norvinex.appbooster.jar.af_Log;
import com.norvinex.appbooster.jar.af_NotificationsManager;
import com.norvinex.appbooster.jar.tools.af_Network;
import com.norvinex.appbooster.jar.tools.af_Notification;
import com.norvinex.appbooster.jar.tools.af_db;
import com.google.android.gcm.GCMRegistrar;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * This class manages the push feature of af_Booster (register device, listen to incoming messages...).
 */
public final class af_PushManager {

	/** Sender id of NorviNex GCM project. */
	public static final String NORVINEX_SENDER_ID = "YOUR_GCM_SENDER_ID";

	private static final String TAG = "af_PushManager";
	private static final String EXTRA_PUSH_AFID = af_PushManager.class.getName() + ":pushAfid";
	private static final int PUSH_NOTIFICATION_ID = -1358954496;
	private static AsyncTask<Void, Void, Void> sRegisterTask;

	/**
	 * Should be called when the device is just (re)registered.
	 * 
	 * @param context
	 * @param registrationId
	 */
	public static void onRegistered(String sdkToken, Context context, String registrationId) {
		if (af_NotificationsManager.isLoggingEnabled()) {
			af_Log.i(TAG, "Device registered");
		}
		af_Log.d(TAG, "register push token with server");
		sendPushTokenAsync(sdkToken, context, registrationId);
	}

	/**
	 * Should be called when the device is just unregistered.
	 * 
	 * @param context
	 * @param registrationId
	 */
	public static void onUnregistered(String sdkToken, Context context, String registrationId) {
		if (af_NotificationsManager.isLoggingEnabled()) {
			af_Log.i(TAG, "Device unregistered");
		}
		af_Log.d(TAG, "unregister push token with server");
		// The literal "unset" is sent in place of a token, so the registrationId argument is not
		// used.
		sendPushTokenAsync(sdkToken, context, "unset");
	}

	/**
	 * Should be called when the device gets a message.
	 * 
	 * @param context
	 * @param intent
	 * @param activityToLaunch
	 * @param notificationDefaults
	 * @param smallIconId
	 * @return true if message was from AppBooster and was managed. otherwise returns false.
	 */
	public static boolean onMessage(Context context, Intent intent, Class<?> activityToLaunch,
	        Integer notificationDefaults, int smallIconId) {

		if (af_NotificationsManager.isLoggingEnabled()) {
			af_Log.i(TAG, "Received message");
		}

		boolean isHandled = false;
		// An intent without extras is never handled, and the method returns false.
		Bundle extras = intent.getExtras();

		if (extras != null) {
			af_Log.d(TAG, "Extras is not null");
			// Extras are URL-encoded
			try {
				String title = getUrlDecodedExtra(extras, "ab_title");
				String desc = getUrlDecodedExtra(extras, "ab_desc");
				String notifId = getUrlDecodedExtra(extras, "ab_notid");

				af_Log.d(TAG, "Title: " + title);
				af_Log.d(TAG, "Desc: " + desc);
				af_Log.d(TAG, "NotifId: " + notifId);

				// afid stays 0 when ab_notid is missing, empty or not an integer, and 0 means the
				// message is not handled. For example "42" gives 42, while "abc" or "" gives 0.
				int afid = 0;
				if (!TextUtils.isEmpty(notifId)) {
					try {
						afid = Integer.parseInt(notifId);
					} catch (NumberFormatException e) {

					}
				}
				af_Log.d(TAG, "AFID: " + afid);
				if (afid != 0) {
					// Download latest notifications
					if (af_NotificationsManager.isLoggingEnabled()) {
						af_Log.i(TAG, "Downloading latest notifications...");
					}
					af_NotificationsManager.getInstance().downloadLatestNotifications(context, false);
					if (af_NotificationsManager.isLoggingEnabled()) {
						af_Log.i(TAG, "Download finished");
					}

					// Display notification
					af_Log.i(TAG, "Display notification");
					displayNotification(title, desc, afid, context, activityToLaunch, notificationDefaults, smallIconId);
					isHandled = true;
				}
			} catch (IllegalArgumentException e) {
				af_Log.e(TAG, "Error while decoding string", e);
			}
		}
		return isHandled;
	}

	/**
	 * Should be called in your activityToLaunch activity.onResume.
	 * 
	 * @param activity
	 */
	public static void onResume(Activity activity) {

		Bundle extras = null;
		if (activity != null) {
			Intent mainIntent = activity.getIntent();
			if (mainIntent != null) {
				extras = mainIntent.getExtras();
			}
		}

		if (extras != null) {

			// getInt returns 0 when the key is absent, so resumes that did not come from a push
			// notification do nothing here.
			int afid = extras.getInt(EXTRA_PUSH_AFID);
			boolean canLog = af_NotificationsManager.isLoggingEnabled();
			if (canLog) {
				af_Log.i(TAG, "Ready to open notification wall");
				af_Log.d(TAG, "afid: " + afid);
			}

			if (afid != 0) {

				af_NotificationsManager notifMngr = af_NotificationsManager.getInstance();
				af_Notification notif = null;
				// Lookup errors are only logged. notif then stays null, and the full notification
				// wall is shown instead.
				af_db db = af_db.getDBSync(activity.getApplicationContext());
				try {
					notif = db.getNotificationById(activity, afid);
				} catch (Exception e) {
					af_Log.e(TAG, "Error at onResume:db.getNotificationById " + e.getMessage());
				}

				if (notif == null) {
					// No direct notification => open notification wall
					notifMngr.show(activity, false);
				} else {
					// Notification can be opened directly
					notifMngr.show(notif);
				}
			}
			// Remove extra from the intent so it is not handled again on next resume
			activity.getIntent().removeExtra(EXTRA_PUSH_AFID);
		}
	}

	/**
	 * Register device to AppBooster, synchronously, and return whether it succeeded.
	 * <p>
	 * <strong>If you want to use NorviNex push system, consider using
	 * {@link #registerDevice(String, Context, af_PushDeviceRegistration, Long, boolean)} instead of this method,
	 * because {@link GCMRegistrar#isRegisteredOnServer(Context)} needs to be updated.</strong>
	 * 
	 * @param context
	 * @param registrationId
	 * @param isPushTokenSentWithGetNotifs
	 * @return true if the registration succeeded
	 */
	public static boolean registerAppBoosterDevice(String sdkToken, Context context, String registrationId,
	        boolean isPushTokenSentWithGetNotifs) {

		if (af_NotificationsManager.isLoggingEnabled()) {
			af_Log.i(TAG, "Register device: " + registrationId);
		}

		boolean sdkRegistrationSuccess;
		// When the token already travels with the get-notifications request, no call is made and
		// the result counts as success.
		if (isPushTokenSentWithGetNotifs) {
			sdkRegistrationSuccess = true;
		} else {
			String res = af_Network.sendPushToken(sdkToken, context, registrationId);
			// Only the exact response "ACK" counts as success. A null response (no answer) is a
			// failure.
			sdkRegistrationSuccess = res != null && res.equals("ACK");
		}
		return sdkRegistrationSuccess;
	}

	/**
	 * Should be called in {@link Activity#onDestroy()}.
	 * 
	 * @param context
	 */
	public static void onDestroy(Context context) {

		// Cancelling and clearing the task lets a later registerDevice call start a new one.
		if (sRegisterTask != null) {
			sRegisterTask.cancel(true);
			sRegisterTask = null;
		}
		// NoClassDefFoundError is caught so hosts built without the GCM library do not crash on
		// destroy.
		try {
			GCMRegistrar.onDestroy(context);
		} catch (RuntimeException e) {
			af_Log.e(TAG, "Error while destroying GCMRegistrar: " + e.getMessage());
		} catch (NoClassDefFoundError e) {
			// ignored
		}
	}

	/**
	 * Utility method that facilitates device registration to a push service (e.g. GCM).
	 * 
	 * @param context
	 * @param handler A {@link af_PushDeviceRegistration} that handle's the dvice registration. Can be null.
	 * @param lifespan Duration during which device registration is valid. Defaults to one day when null.
	 */
	public static void registerDevice(final String sdkToken, final Context context, final af_PushDeviceRegistration handler,
	        final Long lifespan, final boolean isPushTokenSentWithGetNotifs) {

		// An unsupported device is reported by rethrowing UnsupportedOperationException, so
		// callers of registerDevice must be ready for it.
		try {
			// Check device for Push Notifications
			GCMRegistrar.checkDevice(context);

		} catch (UnsupportedOperationException e) {
			String causeStr = "You are probably running on a pre-2.2 Android device that doesn't support GCM " +
			        "or a device or emulator with Google APIs not installed." +
			        "If using a new emulator, dont use the default one, try creating a new one ensuring Google APIs option selected." +
			        e.getMessage();
			af_Log.e(TAG, causeStr + e.getMessage());
			throw new UnsupportedOperationException(causeStr);
		}

		final String regId = GCMRegistrar.getRegistrationId(context);
		// An empty id means there is no GCM registration yet. In that case only a GCM request is
		// made, and nothing is sent to the server in this call.
		if (regId.equals("")) {
			// Register with GCM
			GCMRegistrar.register(context, NORVINEX_SENDER_ID);
		} else if (!GCMRegistrar.isRegisteredOnServer(context)) {

			// Register if not already registered
			sRegisterTask = new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					// Execute the handler if set
					boolean handlerSuccess;
					// A null handler counts as success, so only the AppBooster registration
					// decides the outcome.
					if (handler == null) {
						handlerSuccess = true;
					} else {
						handlerSuccess = handler.onRegisterDevice(context, regId);
					}

					// Register device on AppBooster
					boolean sdkRegistrationSuccess = registerAppBoosterDevice(sdkToken, context, regId,
					        isPushTokenSentWithGetNotifs);

					// Notify result
					if (sdkRegistrationSuccess && handlerSuccess) {
						// Registration is kept only if both the handler and the AppBooster step
						// succeed. Otherwise the GCM registration is dropped.
						GCMRegistrar.setRegisteredOnServer(context, true);
						// A null lifespan means one day (DateUtils.DAY_IN_MILLIS, 86,400,000 ms).
						long regLifespan = lifespan != null ? lifespan : DateUtils.DAY_IN_MILLIS;
						GCMRegistrar.setRegisterOnServerLifespan(context, regLifespan);
					} else {
						GCMRegistrar.unregister(context);
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// AsyncTask skips onPostExecute for a cancelled task, so after a cancel the
					// field is cleared by onDestroy instead of here.
					sRegisterTask = null;
				}

			};
			sRegisterTask.execute(null, null, null);
		}
	}

	/**
	 * The token is sent once on a plain thread. The response is ignored and there is no retry.
	 */
	private static void sendPushTokenAsync(final String sdkToken, final Context context, final String registrationId) {
		af_Log.d(TAG, "sendPushTokenAsync");
		// Send push token to server outside of the UI thread
		new Thread() {
			@Override
			public void run() {
				super.run();
				af_Network.sendPushToken(sdkToken, context, registrationId);
			}

		}.start();
	}

	private static String getUrlDecodedExtra(Bundle extras, String key) {
		String value = (String) extras.get(key);
		if (value != null) {
			try {
				// '+' becomes a space and %XX sequences are read as UTF-8 bytes. For example
				// "Hi+w%C3%A9" becomes "Hi wé". A missing key stays null.
				value = URLDecoder.decode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				af_Log.e(TAG, "Unsupported encoding: UTF-8", e);
			}
		}
		return value;
	}

	private static void displayNotification(String title, String desc, int afid, Context context,
	        Class<?> activityToLaunch, Integer notificationDefaults, int smallIconId) {

		Intent notificationIntent = new Intent(context, activityToLaunch);
		notificationIntent.putExtra(EXTRA_PUSH_AFID, afid);
		// With request code 0 and FLAG_CANCEL_CURRENT, each new notification replaces the previous
		// PendingIntent, so a tap always carries the latest afid.
		notificationIntent.setAction("com.norvinex.appbooster.jar.push.action");
		af_Log.d(TAG, "displayNotification, title:" + title);

		// This value is applied as Intent flags, not as Notification defaults. When null,
		// SINGLE_TOP | CLEAR_TOP is used.
		if (notificationDefaults == null) {
			// Set default modes
			notificationDefaults = Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP;
		}
		notificationIntent.setFlags(notificationDefaults);
		Notification notification = new Notification(smallIconId, title, System.currentTimeMillis());
		// FLAG_AUTO_CANCEL removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent,
		        PendingIntent.FLAG_CANCEL_CURRENT);
		notification.setLatestEventInfo(context, title, desc, intent);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context
		        .NOTIFICATION_SERVICE);
		// only one notification at a time
		notificationManager.notify(PUSH_NOTIFICATION_ID, notification);
	}
}
