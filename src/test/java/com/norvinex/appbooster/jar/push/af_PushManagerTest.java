/*
 * Robolectric tests of af_PushManager with GCM. PushService is the app's GCM service built on
 * af_GCMBaseIntentService, and handle() runs it on an intent as the system would. setUp makes the
 * service resolvable and starts the notifications manager with the TOKEN list. Registration takes
 * two registerDevice calls: the first gets a GCM id through the service, the second sends it as pt
 * in the device data. Messages that carry ab_ extras become system notifications, which onResume
 * opens once.
 */
package com.norvinex.appbooster.jar.push;

import static com.norvinex.appbooster.jar.AppBoosterTestServer.drain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;
import com.norvinex.appbooster.jar.AppBoosterTestServer;
import com.norvinex.appbooster.jar.af_NotificationsManager;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class af_PushManagerTest {

	// The app's GCM service, as af_GCMBaseIntentService's comment says
	public static class PushService extends af_GCMBaseIntentService {
		/**
		 * Holds what af_PushManager.onMessage returned for the last message; it is static because
		 * each handle creates a new service.
		 */
		static boolean sHandled;

		public PushService() {
			super("TOKEN", af_PushManager.NORVINEX_SENDER_ID);
		}

		@Override
		protected void onMessage(Context context, Intent intent) {
			sHandled = af_PushManager.onMessage(context, intent, Activity.class, null, android.R.drawable.stat_notify_chat);
		}
	}

	@Rule
	public final AppBoosterTestServer mServer = new AppBoosterTestServer(notifications(""));
	private Activity mActivity;

	@Before
	public void setUp() throws Exception {
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// Registers PushService so that the intents the SDK starts for GCM can be found and run by
		// runService.
		shadowOf(mActivity.getPackageManager()).addServiceIfNotPresent(new ComponentName(mActivity, PushService.class));
		af_NotificationsManager.getInstance().start(mActivity, "TOKEN", null);
		drain();
	}

	private static String notifications(String more) {
		return "{'notifications':{'TOKEN':[{'id':1,'title':'One','type':3,'url':'http://www.vendor.example/1','release_date':100}"
				+ more + "]}}";
	}

	// The push service's intent to the app's service, handled as the service runs
	private static void handle(Intent intent) {
		// setupService creates and starts a new PushService, then onHandleIntent runs on the
		// calling thread.
		Robolectric.setupService(PushService.class).onHandleIntent(intent);
	}

	private void runService() {
		// Runs the service on the next intent the SDK started.
		handle(shadowOf(mActivity.getApplication()).getNextStartedService());
	}

	private String pushToken() throws Exception {
		final List<JSONObject> configs = mServer.server.configs(af_NotificationsManager.getDeviceID());
		// The last config the server accepted for this device holds the current push token under
		// pt.
		return configs.get(configs.size() - 1).getString("pt");
	}

	@Test
	public void registerDeviceRegistersThenSendsThePushTokenToBeRegisteredOnTheServer() throws Exception {
		af_PushManager.registerDevice("TOKEN", mActivity, null, null, false);
		runService();
		final String regId = GCMRegistrar.getRegistrationId(mActivity);
		assertTrue(regId.startsWith("APA91b"));
		// A GCM id exists but is not yet marked as sent to the server.
		assertFalse(GCMRegistrar.isRegisteredOnServer(mActivity));

		// With the id in place, this second call sends it in the device data.
		af_PushManager.registerDevice("TOKEN", mActivity, null, null, false);
		drain();

		assertTrue(GCMRegistrar.isRegisteredOnServer(mActivity));
		assertEquals(regId, pushToken());

		GCMRegistrar.unregister(mActivity);
		runService();
		// Polls up to 100 times 50 ms, about five seconds, for pt to become unset.
		for (int i = 0; i < 100 && !"unset".equals(pushToken()); i++) {
			Thread.sleep(50); // sent from a thread of its own
		}
		assertEquals("unset", pushToken());
	}

	@Test
	public void aPushTokenRefusedByTheServerIsNotMarkedAndUnregisters() throws Exception {
		af_PushManager.registerDevice("TOKEN", mActivity, null, null, false);
		runService();

		af_PushManager.registerDevice("", mActivity, null, null, false); // error 4: no sdk token
		drain();

		// The refused token is not marked as registered, and the service run that follows clears
		// the GCM id.
		assertFalse(GCMRegistrar.isRegisteredOnServer(mActivity));
		runService();
		assertEquals("", GCMRegistrar.getRegistrationId(mActivity));
	}

	@Test
	public void anAppBoosterMessageIsShownThenOpenedOnResumeOnce() throws Exception {
		final NotificationManager nm = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		// A message without ab_ extras is not handled: onMessage returns false and no notification
		// is posted.
		handle(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "hello"));
		assertFalse(PushService.sHandled);
		assertEquals(0, shadowOf(nm).size());

		mServer.write(notifications(",{'id':7,'title':'Seven','type':3,'url':'http://www.vendor.example/7','release_date':700}"));
		handle(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("ab_title", "New%20game").putExtra("ab_desc", "Play%20it").putExtra("ab_notid", "7"));
		assertTrue(PushService.sHandled);
		final Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("New game", shadowOf(n).getContentTitle());
		assertEquals("Play it", shadowOf(n).getContentText());

		// Opening the notification hands its saved intent to the activity, and onResume then opens
		// id 7's url.
		mActivity.setIntent(shadowOf(n.contentIntent).getSavedIntent());
		af_PushManager.onResume(mActivity);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://www.vendor.example/7", shadowOf(mActivity).getNextStartedActivity().getDataString());
		// A second onResume with the same intent opens nothing.
		af_PushManager.onResume(mActivity);
		assertNull(shadowOf(mActivity).getNextStartedActivity());
	}
}
