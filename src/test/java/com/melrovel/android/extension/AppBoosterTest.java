package com.melrovel.android.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import appbooster.server.AppBoosterServer;

import com.norvinex.appbooster.jar.af_NotificationAdapter;
import com.norvinex.appbooster.jar.af_NotificationsManager;
import com.norvinex.appbooster.jar.af_NotificationsWall;
import com.norvinex.appbooster.jar.tools.af_Notification;
import com.norvinex.appbooster.jar.tools.af_db;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppBoosterTest {

	@Test
	public void startsToInitializedWithTheUnreadCountAndShowsTheWall() throws Exception {
		// the database of a previous test's app is gone
		Field db = af_db.class.getDeclaredField("sThis");
		db.setAccessible(true);
		db.set(null, null);
		Path file = Files.createTempFile("notifications", ".json");
		Files.write(file, ("{'notifications':{'TOKEN':[{'id':1,'title':'News','type':2,'release_date':100},"
				+ "{'id':2,'title':'Coins','type':11,'inAppActionTrigger':'coins','inAppActionArg':'100',"
				+ "'release_date':200}]}}").replace('\'', '"').getBytes("UTF-8"));
		AppBoosterServer server = new AppBoosterServer(file);
		server.start();
		AirHost air = new AirHost();
		try {
			air.call("startAppBooster", "TOKEN");
			assertFalse(air.call("appBoosterIsInitialized").getAsBool());
			for (int i = 0; i < 300 && !air.call("appBoosterIsInitialized").getAsBool(); i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue(air.call("appBoosterIsInitialized").getAsBool());
			assertEquals(2, air.call("appBoosterNumberOfPendingNotifications").getAsInt());

			air.call("showAppBooster", false);
			assertTrue(ShadowDialog.getLatestDialog() instanceof af_NotificationsWall);
			assertTrue(ShadowDialog.getLatestDialog().isShowing());

			// a click on the notification of type 11 (the newest, first) tells ActionScript
			af_NotificationAdapter adapter = af_NotificationsManager.getInstance().getAdapter();
			adapter.onNotificationClick((af_Notification) adapter.getItem(0));
			assertEquals(Arrays.asList("appbooster_onInAppAction {\"trigger\":\"coins\",\"arg\":\"100\"}"), air.events);
		} finally {
			air.context.dispose();
			server.stop();
		}
	}
}
