package com.norvinex.appbooster.jar.push;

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
import android.os.AsyncTask;
import android.os.Looper;

import appbooster.server.AppBoosterServer;

import com.google.android.gcm.GCMRegistrar;
import com.norvinex.appbooster.jar.af_NotificationsManager;
import com.norvinex.appbooster.jar.tools.af_db;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class af_PushManagerTest {

	// The app's GCM service, as af_GCMBaseIntentService's comment says
	public static class PushService extends af_GCMBaseIntentService {
		static boolean sHandled;

		public PushService() {
			super("TOKEN", af_PushManager.NORVINEX_SENDER_ID);
		}

		@Override
		protected void onMessage(Context context, Intent intent) {
			sHandled = af_PushManager.onMessage(context, intent, Activity.class, null, android.R.drawable.stat_notify_chat);
		}
	}

	private Activity mActivity;
	private Path mFile;
	private AppBoosterServer mServer;

	@Before
	public void setUp() throws Exception {
		Field db = af_db.class.getDeclaredField("sThis");
		db.setAccessible(true);
		db.set(null, null);
		mFile = Files.createTempFile("notifications", ".json");
		write("");
		mServer = new AppBoosterServer(mFile);
		mServer.start();
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(mActivity.getPackageManager()).addServiceIfNotPresent(new ComponentName(mActivity, PushService.class));
		af_NotificationsManager.getInstance().start(mActivity, "TOKEN", null);
		drain();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private void write(String more) throws Exception {
		Files.write(mFile, ("{'notifications':{'TOKEN':[{'id':1,'title':'One','type':3,'url':'http://www.vendor.example/1','release_date':100}"
				+ more + "]}}").replace('\'', '"').getBytes("UTF-8"));
	}

	private static void drain() throws Exception {
		for (int i = 0; i < 3; i++) {
			final CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			assertTrue(done.await(30, TimeUnit.SECONDS));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	// The push service's intent to the app's service, handled as the service runs
	private static void handle(Intent intent) {
		Robolectric.setupService(PushService.class).onHandleIntent(intent);
	}

	private void runService() {
		handle(shadowOf(mActivity.getApplication()).getNextStartedService());
	}

	private List<JSONObject> configs() {
		return mServer.configs(af_NotificationsManager.getDeviceID());
	}

	@Test
	public void registerDeviceRegistersThenSendsThePushTokenToBeRegisteredOnTheServer() throws Exception {
		af_PushManager.registerDevice("TOKEN", mActivity, null, null, false);
		runService();
		final String regId = GCMRegistrar.getRegistrationId(mActivity);
		assertTrue(regId.startsWith("APA91b"));
		assertFalse(GCMRegistrar.isRegisteredOnServer(mActivity));

		af_PushManager.registerDevice("TOKEN", mActivity, null, null, false);
		drain();

		assertTrue(GCMRegistrar.isRegisteredOnServer(mActivity));
		assertEquals(regId, configs().get(configs().size() - 1).getString("pt"));
	}

	@Test
	public void aPushTokenRefusedByTheServerIsNotMarkedAndUnregisters() throws Exception {
		af_PushManager.registerDevice("TOKEN", mActivity, null, null, false);
		runService();

		af_PushManager.registerDevice("", mActivity, null, null, false); // error 4: no sdk token
		drain();

		assertFalse(GCMRegistrar.isRegisteredOnServer(mActivity));
		runService();
		assertEquals("", GCMRegistrar.getRegistrationId(mActivity));
	}

	@Test
	public void anAppBoosterMessageIsShownThenOpenedOnResumeOnce() throws Exception {
		final NotificationManager nm = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		handle(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "hello"));
		assertFalse(PushService.sHandled);
		assertEquals(0, shadowOf(nm).size());

		write(",{'id':7,'title':'Seven','type':3,'url':'http://www.vendor.example/7','release_date':700}");
		handle(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("ab_title", "New%20game").putExtra("ab_desc", "Play%20it").putExtra("ab_notid", "7"));
		assertTrue(PushService.sHandled);
		final Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("New game", shadowOf(n).getContentTitle());
		assertEquals("Play it", shadowOf(n).getContentText());

		mActivity.setIntent(shadowOf(n.contentIntent).getSavedIntent());
		af_PushManager.onResume(mActivity);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://www.vendor.example/7", shadowOf(mActivity).getNextStartedActivity().getDataString());
		af_PushManager.onResume(mActivity);
		assertNull(shadowOf(mActivity).getNextStartedActivity());
	}
}
