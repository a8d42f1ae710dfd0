/*
 * Runs the app booster end to end through AirHost. A rule serves two notifications under the token
 * TOKEN. The test then checks initialization, the pending count, the wall dialog, and the in-app
 * action event that a click dispatches.
 */
package com.melrovel.android.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norvinex.appbooster.jar.AppBoosterTestServer;
import com.norvinex.appbooster.jar.af_NotificationAdapter;
import com.norvinex.appbooster.jar.af_NotificationsManager;
import com.norvinex.appbooster.jar.af_NotificationsWall;
import com.norvinex.appbooster.jar.tools.af_Notification;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppBoosterTest {

	@Rule
	public final AppBoosterTestServer mServer = new AppBoosterTestServer(
			"{'notifications':{'TOKEN':[{'id':1,'title':'News','type':2,'release_date':100},"
			+ "{'id':2,'title':'Coins','type':11,'inAppActionTrigger':'coins','inAppActionArg':'100','release_date':200}]}}");

	@Test
	public void startsToInitializedWithTheUnreadCountAndShowsTheWall() throws Exception {
		AirHost air = new AirHost();
		try {
			air.call("startAppBooster", "TOKEN");
			assertFalse(air.call("appBoosterIsInitialized").getAsBool());
			// The booster answers initialized only after drain(); before it, the same call
			// answered false.
			AppBoosterTestServer.drain();
			assertTrue(air.call("appBoosterIsInitialized").getAsBool());
			// Two is the number of notifications the rule serves.
			assertEquals(2, air.call("appBoosterNumberOfPendingNotifications").getAsInt());

			air.call("showAppBooster", false);
			assertTrue(ShadowDialog.getLatestDialog() instanceof af_NotificationsWall);
			assertTrue(ShadowDialog.getLatestDialog().isShowing());

			// a click on the notification of type 11 (the newest, first) tells ActionScript
			af_NotificationAdapter adapter = af_NotificationsManager.getInstance().getAdapter();
			adapter.onNotificationClick((af_Notification) adapter.getItem(0));
			// The event's level is JSON built from the notification's inAppActionTrigger and
			// inAppActionArg, and it is the only event dispatched.
			assertEquals(Arrays.asList("appbooster_onInAppAction {\"trigger\":\"coins\",\"arg\":\"100\"}"), air.events);
		} finally {
			// Disposed in finally, so the context goes even when an assertion fails.
			air.context.dispose();
		}
	}
}
