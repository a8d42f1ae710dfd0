/*
 * Robolectric tests of the notifications wall dialog. setUp starts the manager with four
 * notifications and an in-app action callback that records each trigger:arg, opens the wall and
 * reaches its layout through a view id. The tests read the list's rows, click them to check each
 * type's action and the events recorded, reorder by priority, mark all as read and open the
 * feedback web view. drain() between steps lets the SDK's serial background tasks and the main
 * looper finish, so assertions see their results.
 */
package com.norvinex.appbooster.jar;

import static com.norvinex.appbooster.jar.AppBoosterTestServer.drain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.norvinex.appbooster.jar.tools.af_Event;
import com.norvinex.appbooster.jar.tools.af_Notification;
import com.norvinex.appbooster.jar.tools.af_db;
import com.norvinex.appbooster.jar.xml.af_xml_notification;
import com.norvinex.appbooster.jar.xml.af_xml_notificationswall;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class af_NotificationsWallTest {

	// newest first in the wall: in-app action, getapps click link, web view, url with an icon
	private static final String NOTIFICATIONS = "{'notifications':{'TOKEN':["
			+ "{'id':1,'title':'Url','type':3,'url':'http://www.vendor.example/1','iconurl':'http://static.vendor.example/icon.png','release_date':100},"
			+ "{'id':2,'title':'Web','type':2,'url':'http://www.vendor.example/w?d=[DID]&n=[NID]','release_date':200},"
			+ "{'id':3,'title':'Apps','action':'getapps','url':'http://sdk.vendor.example/ws/sdk/generic/v1/click.php?target=http%3A%2F%2Fwww.vendor.example%2Fapp','release_date':300},"
			+ "{'id':4,'title':'Coins','type':11,'inAppActionTrigger':'coins','inAppActionArg':'100','release_date':400}]}}";

	@Rule
	public final AppBoosterTestServer mServer = new AppBoosterTestServer(NOTIFICATIONS);
	private final af_NotificationsManager mManager = af_NotificationsManager.getInstance();
	/**
	 * Each in-app action the SDK fires lands here as trigger:arg.
	 */
	private final List<String> mActions = new ArrayList<String>();
	private Activity mActivity;
	private af_NotificationsWall mWall;
	private af_xml_notificationswall mLayout;

	@Before
	public void setUp() throws Exception {
		// The icon.png written beside the notifications file is what the server hands out for id
		// 1's iconurl, as af_ImageLoaderTest shows by deleting it.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
				new FileOutputStream(mServer.file.resolveSibling("icon.png").toFile()));
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		mManager.start(mActivity, "TOKEN", (trigger, arg) -> mActions.add(trigger + ":" + arg));
		drain();
		// as showAppBooster does
		mManager.show(mActivity, false);
		drain();
		// show opened a dialog, so the latest one Robolectric recorded is the wall.
		mWall = (af_NotificationsWall) ShadowDialog.getLatestDialog();
		// The view with id 0xAF000008 sits two levels below the af_xml_notificationswall, so two
		// getParent calls reach the layout.
		mLayout = (af_xml_notificationswall) mWall.findViewById(0xAF000008).getParent().getParent();
		// the wall's RelativeLayout sorts its children by their ids, which are negative: it takes 3 passes to settle
		for (int i = 0; i < 2; i++) {
			mLayout.requestLayout();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Rows are the list's child views in list order, so row 0 holds the newest, id 4.
	 */
	private af_xml_notification row(int i) {
		return (af_xml_notification) mLayout.lv.getChildAt(i);
	}

	/**
	 * The bar is taken as the last child added to the activity's content view.
	 */
	private View bar() {
		final ViewGroup content = mActivity.findViewById(android.R.id.content);
		return content.getChildAt(content.getChildCount() - 1);
	}

	@Test
	public void listsTheStoredNotificationsAndClosingSendsTheEventsAndShowsTheBar() throws Exception {
		assertTrue(mWall.isShowing());
		// The bar stays hidden while the wall is open.
		assertEquals(View.GONE, bar().getVisibility());
		assertEquals(4, mLayout.lv.getChildCount());
		// Coins, id 4, released at 400, tops the list.
		assertEquals("Coins", row(0).tv_title.getText().toString());
		assertEquals("Notifications (4)", mLayout.tv_notifications.getText().toString());
		// Row 3 is id 1, the only notification with an iconurl; this polls up to 100 times 50 ms
		// for its icon.
		for (int i = 0; i < 100 && row(3).iv_icon.getDrawable() == null; i++) {
			Thread.sleep(50); // the icons load beside the SDK's tasks
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(row(3).iv_icon.getDrawable());
		assertEquals(View.VISIBLE, row(3).iv_icon.getVisibility());
		// Row 2 is id 2, which has no iconurl, so its icon view stays gone.
		assertEquals(View.GONE, row(2).iv_icon.getVisibility());

		mLayout.tv_close.performClick();
		drain();

		assertFalse(mWall.isShowing());
		assertEquals(View.VISIBLE, bar().getVisibility());
		// Closing sends event 4 with no id, then event 3 for each of the four notifications in
		// list order, then event 5 with no id.
		assertEquals("[-:4, 4:3, 3:3, 2:3, 1:3, -:5]", mServer.events().toString());
	}

	@Test
	public void aClickActsByTheNotificationsTypeAndIsRecorded() throws Exception {
		// Row 0 is id 4, type 11, so its inAppActionTrigger and inAppActionArg reach the callback.
		row(0).performClick();
		assertEquals("[coins:100]", mActions.toString());

		// Row 3 is id 1, type 3: its url opens in an ACTION_VIEW intent.
		row(3).performClick();
		Intent started = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://www.vendor.example/1", started.getDataString());

		// Row 2 is id 2, type 2: the view switcher turns to the web view, the header shows the
		// title, and [DID] and [NID] in the url become the device id and 2.
		row(2).performClick();
		assertEquals(1, mLayout.vs.getDisplayedChild());
		assertEquals("Web", mLayout.tv_notifications.getText().toString());
		assertEquals("http://www.vendor.example/w?d=" + af_NotificationsManager.getDeviceID() + "&n=2",
				shadowOf(mLayout.wv).getLastLoadedUrl());
		mLayout.tv_back.performClick();
		assertEquals(0, mLayout.vs.getDisplayedChild());

		// Row 1 is id 3 with action getapps: its click link is fetched in the background, and the
		// decoded target parameter is what opens.
		row(1).performClick();
		drain();
		started = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://www.vendor.example/app", started.getDataString());

		// After one click on each of the four notifications, none is left pending.
		assertEquals(0, mManager.getNumberOfPendingNotifications());
		List<String> clicks = new ArrayList<String>();
		for (af_Event e : af_db.getDBSync(mActivity).getEvents()) {
			clicks.add(e.getId() + ":" + e.getEvent());
		}
		// Event 4 without an id, then event 1 for each click in click order: 4, 1, 2, 3.
		assertEquals("[null:4, 4:1, 1:1, 2:1, 3:1]", clicks.toString());

		// a click link that can't be reached: the progress dialog goes, nothing opens
		final af_Notification unreachable = new af_Notification();
		unreachable.action = "getapps";
		unreachable.url = "http://sdk.vendor.example:9/ws/sdk/generic/v1/click.php";
		unreachable.test = true;
		mManager.getAdapter().onNotificationClick(unreachable);
		// The progress dialog shows at once, before any background work has run.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		drain();
		// After the failed fetch the dialog is dismissed and no activity is started.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(mActivity).getNextStartedActivity());
	}

	@Test
	public void listsByPriorityAndAReadDropToBottomNotificationLast() throws Exception {
		// Adds 5 (priority 1, dropToBottom) and 6 (priority 2), both type 10 and newer than the
		// rest.
		mServer.write(NOTIFICATIONS.replace("]}}", ",{'id':5,'type':10,'priority':1,'dropToBottom':true,'release_date':500},"
				+ "{'id':6,'type':10,'priority':2,'release_date':600}]}}"));
		// The download picks up the changed file, and show rebuilds the adapter that listed()
		// reads.
		mManager.enableNotificationsAsyncTask();
		drain();
		mManager.show(mActivity, false);
		// Though newest, 5 and 6 follow the four notifications without a priority, 5 before 6 by
		// priority 1 then 2.
		assertEquals("[4, 3, 2, 1, 5, 6]", listed());

		// Item 4 is id 5; once read, a dropToBottom notification moves after 6.
		mManager.getAdapter().onNotificationClick((af_Notification) mManager.getAdapter().getItem(4));
		drain();
		mManager.show(mActivity, false);
		assertEquals("[4, 3, 2, 1, 6, 5]", listed());
	}

	/**
	 * Reads the adapter's items rather than the list's views, so every item counts whether it is
	 * shown or not.
	 */
	private String listed() {
		final List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < mManager.getAdapter().getCount(); i++) {
			ids.add(((af_Notification) mManager.getAdapter().getItem(i)).id);
		}
		return ids.toString();
	}

	@Test
	public void markAsReadClearsTheUnreadCount() throws Exception {
		// Enabled while a notification is unread.
		assertTrue(mLayout.tv_clear.isEnabled());
		mLayout.tv_clear.performClick();
		drain();

		assertEquals(0, mManager.getNumberOfPendingNotifications());
		assertEquals("Notifications (0)", mLayout.tv_notifications.getText().toString());
		assertFalse(mLayout.tv_clear.isEnabled());
		// true asks for unread notifications only, and none remain.
		assertTrue(af_db.getDBSync(mActivity).getNotifications(mActivity, true).isEmpty());
	}

	@Test
	public void feedbackShowsTheWebViewAndBackReturnsToTheListUnlessForced() throws Exception {
		// The feedback form's url carries the SDK token and the device id.
		final String feedback = "https://sdk.vendor.example/ws/sdk/generic/v1/feedback/feedbackForm.php?t=TOKEN&did="
				+ af_NotificationsManager.getDeviceID();
		mLayout.tv_send.performClick();
		assertEquals(1, mLayout.vs.getDisplayedChild());
		// bvs is hidden while the form shows.
		assertEquals(View.GONE, mLayout.bvs.getVisibility());
		assertEquals(feedback, shadowOf(mLayout.wv).getLastLoadedUrl());

		// the page's close button
		((af_NotificationsWall.JavaScriptInterface) shadowOf(mLayout.wv).getJavascriptInterface("Android")).close();
		// idle() lets the close take effect on the main looper before the wall is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(mWall.isShowing());
		// Closing the form keeps the wall open and returns to the list with its header count.
		assertEquals(0, mLayout.vs.getDisplayedChild());
		assertEquals(View.VISIBLE, mLayout.bvs.getVisibility());
		assertEquals("Notifications (4)", mLayout.tv_notifications.getText().toString());

		// opened on the feedback form, Back closes the wall
		mManager.show(mActivity, true);
		// Opened with true, the wall starts on the feedback form, and Back there dismisses the
		// dialog instead of returning to the list.
		final af_NotificationsWall forced = (af_NotificationsWall) ShadowDialog.getLatestDialog();
		forced.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(forced.isShowing());
	}
}
