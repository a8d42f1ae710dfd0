/*
 * Robolectric tests of af_NotificationsManager against the local server that the
 * AppBoosterTestServer rule runs for each test. Starting with an SDK token posts the device data,
 * then downloads the token's notifications into the SDK database and filters them by the custom
 * filters. drain() lets the queued background tasks and the main looper finish before anything is
 * asserted. Other tests cover a restart, a refused or failed device-data post, the device-type
 * guess, event sending and the filter comparison rules. The rule clears af_db's cached instance,
 * so each test starts on an empty database, while setUp sets the level filter again each time.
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
import android.app.Application;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.norvinex.appbooster.jar.tools.af_Network;
import com.norvinex.appbooster.jar.tools.af_Notification;
import com.norvinex.appbooster.jar.tools.af_Printables;
import com.norvinex.appbooster.jar.tools.af_db;
import com.norvinex.appbooster.jar.tools.af_utils;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class af_NotificationsManagerTest {

	// 4 keeps its filter, 3 is dropped by it, 5 has expired, 9 is another app's
	private static final String NOTIFICATIONS = "{'notifications':{'TOKEN':["
			+ "{'id':1,'title':'One','type':3,'url':'http://www.vendor.example/1','release_date':100},"
			+ "{'id':2,'title':'Two','type':2,'release_date':200},"
			+ "{'id':3,'title':'Three','release_date':300,'filters':[{'level':5,'op':'ge'}]},"
			+ "{'id':4,'title':'Four','release_date':350,'filters':[{'level':3,'op':'ge'}]},"
			+ "{'id':5,'title':'Five','release_date':400,'expiration_date':1000}%s],"
			+ "'OTHER':[{'id':9,'release_date':100}]}}";

	/**
	 * The %s is filled with nothing, so the TOKEN list holds ids 1 to 5 only.
	 */
	@Rule
	public final AppBoosterTestServer mServer = new AppBoosterTestServer(String.format(NOTIFICATIONS, ""));
	private final af_NotificationsManager mManager = af_NotificationsManager.getInstance();
	private Activity mActivity;

	@Before
	public void setUp() throws Exception {
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// Level 3 is what the notifications' filters compare against: 4's ge 3 holds (3 >= 3), and
		// 3's ge 5 fails (3 >= 5 is false).
		mManager.putCustomFilter("level", 3);
	}

	/**
	 * Ids come in the order the database returns them; with false, read notifications are listed
	 * too, as the restart test still finds 4, 2 and 1 after allRead.
	 */
	private List<Integer> storedIds() {
		List<Integer> ids = new ArrayList<Integer>();
		for (af_Notification n : af_db.getDBSync(mActivity).getNotifications(mActivity, false)) {
			ids.add(n.id);
		}
		return ids;
	}

	@Test
	public void startsToInitializedWithTheFilteredNotificationsStored() throws Exception {
		// start only queues its work, which is why the manager is not yet initialized until
		// drain() has run it.
		mManager.start(mActivity, "TOKEN", null);
		assertFalse(mManager.isInitialized());
		drain();

		assertTrue(mManager.isInitialized());
		// Stored newest release_date first: 350, 200, 100.
		assertEquals(Arrays.asList(4, 2, 1), storedIds());
		// None of the three stored notifications has been read yet.
		assertEquals(3, mManager.getNumberOfPendingNotifications());
		// configs holds each device-data post the server accepted for this device id, and one
		// start makes one.
		assertEquals(1, mServer.server.configs(af_NotificationsManager.getDeviceID()).size());
	}

	@Test
	public void restartSendsNoUnchangedDeviceDataAndDownloadsOnlyNewerNotifications() throws Exception {
		mManager.start(mActivity, "TOKEN", null);
		drain();
		// The drain after allRead lets the work it queues finish before the notifications file is
		// rewritten.
		assertTrue(mManager.allRead());
		drain();
		// Id 7, released at 500, is newer than anything stored, so the second start has to
		// download it.
		mServer.write(String.format(NOTIFICATIONS, ",{'id':7,'title':'Seven','release_date':500}"));

		mManager.start(mActivity, "TOKEN", null);
		drain();

		assertTrue(mManager.isInitialized());
		// Still one config: the second start did not post the unchanged device data again.
		assertEquals(1, mServer.server.configs(af_NotificationsManager.getDeviceID()).size());
		assertEquals(Arrays.asList(7, 4, 2, 1), storedIds());
		// Only 7 is unread; 4, 2 and 1 stay stored as read.
		assertEquals(1, mManager.getNumberOfPendingNotifications());
	}

	@Test
	public void deviceDataRefusedByTheServerLeavesTheSdkUninitialized() throws Exception {
		mManager.start(mActivity, "", null); // error 4: no sdk token
		drain();

		// A refused post leaves the manager uninitialized, no config on the server, and nothing
		// saved under SHAREDPREFS_KEYNAME_DEVICEDATA.
		assertFalse(mManager.isInitialized());
		assertTrue(mServer.server.configs(af_NotificationsManager.getDeviceID()).isEmpty());
		assertNull(PreferenceManager.getDefaultSharedPreferences(mActivity)
				.getString(af_NotificationsManager.SHAREDPREFS_KEYNAME_DEVICEDATA, null));
	}

	@Test
	public void deviceDataIsSentAgainAfterAFailedTryAndWhenTheServerAsksForIt() throws Exception {
		// the device data service fails (500), then asks for the device data again, then takes it
		final List<String> answers = new ArrayList<String>(Arrays.asList("", "{'error':0,'resend':'config_android'}", "{'error':0}"));
		final List<String> posts = new ArrayList<String>();
		// Stopped while this test's own HTTPS server holds loopback port 443; the finally block
		// starts it again so that the rule's after() has a running server to stop.
		mServer.server.stop();
		// A backlog of 0 leaves the system default.
		final HttpsServer process = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
		process.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		// Each post records its body and takes the next answer: an empty one becomes a 500 with no
		// body (length -1), any other a 200 with the answer's bytes. A fourth post would find the
		// list empty, and remove(0) would throw.
		process.createContext("/ws/sdk/generic/v2/process/index.php", ex -> {
			posts.add(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
			final byte[] answer = answers.remove(0).replace('\'', '"').getBytes("UTF-8");
			ex.sendResponseHeaders(answer.length == 0 ? 500 : 200, answer.length == 0 ? -1 : answer.length);
			ex.getResponseBody().write(answer);
			ex.close();
		});
		process.start();
		try {
			mManager.start(mActivity, "TOKEN", null);
			drain();
		} finally {
			process.stop(0);
			mServer.server.start();
		}

		// Three posts: the first fails with 500, the second is answered with resend
		// config_android, the third is accepted.
		assertEquals(3, posts.size());
		// The last body carries a p= field, and after it the device data is kept in shared
		// preferences.
		assertTrue(posts.get(2).contains("&p="));
		assertNotNull(PreferenceManager.getDefaultSharedPreferences(mActivity)
				.getString(af_NotificationsManager.SHAREDPREFS_KEYNAME_DEVICEDATA, null));
	}

	@Test
	public void theDeviceTypeIsAPhoneATvOrATabletByTheDevicesFeaturesAndScreen() {
		// With telephony the device is a phone; with neither telephony nor a touchscreen it is a
		// tv; the large qualifier makes that same featureless device a tablet, not a tv.
		final Application app = RuntimeEnvironment.getApplication();
		final ShadowPackageManager features = shadowOf(app.getPackageManager());
		features.setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		assertEquals("phone", af_utils.getDeviceType(app));
		features.setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
		features.setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false);
		assertEquals("tv", af_utils.getDeviceType(app));
		RuntimeEnvironment.setQualifiers("large");
		assertEquals("tablet", af_utils.getDeviceType(app));
	}

	@Test
	public void eventsAndPrintablesAreSentThenClearedOnAck() throws Exception {
		mManager.start(mActivity, "TOKEN", null);
		drain();
		mManager.allRead(); // event 2
		drain();
		// The printable ties event 3 to notification 1 and is sent together with the events stored
		// in the database.
		final af_Printables printables = mManager.getAdapter().getPrintables();
		printables.add(1, "3");

		// Sent with the static SDK token that start stored.
		new af_Network.sendEventsAsyncTask(mActivity).execute(printables, af_NotificationsManager.sSDKToken);
		drain();

		// The stored allRead event comes first with no id (shown as -), then printable 1:3, then
		// event 5 with no id.
		assertEquals(Arrays.asList("-:2", "1:3", "-:5"), mServer.events());
		// Once the server has answered, both the stored events and the printables are empty.
		assertTrue(af_db.getDBSync(mActivity).getEvents().isEmpty());
		assertFalse(printables.iterator().hasNext());
	}

	@Test
	public void customFiltersFollowTheirRules() throws Exception {
		// The same filter manager that putCustomFilter fed in setUp; n, s and l hold a number, a
		// string and a list.
		final af_CustomFilterManager filters = af_CustomFilterManager.getInstance();
		filters.put("n", 5);
		filters.put("s", "abc");
		filters.put("l", Arrays.asList("a", "b"));
		// filters, then whether the notification is displayed
		final String[][] rules = {
				{"[]", "true"},
				{"[{'n':6,'op':'lt'}]", "true"}, {"[{'n':5,'op':'lt'}]", "false"},
				{"[{'n':5,'op':'le'}]", "true"}, {"[{'n':4,'op':'le'}]", "false"},
				{"[{'n':5}]", "true"}, {"[{'n':4,'op':'eq'}]", "false"},
				{"[{'n':4,'op':'ne'}]", "true"}, {"[{'n':5,'op':'ne'}]", "false"},
				{"[{'n':4,'op':'gt'}]", "true"}, {"[{'n':5,'op':'gt'}]", "false"},
				{"[{'n':5,'op':'ge'}]", "true"}, {"[{'n':6,'op':'ge'}]", "false"},
				{"[{'s':'ABC'}]", "true"}, {"[{'s':'abd'}]", "false"},
				{"[{'s':'abd','op':'ne'}]", "true"}, {"[{'s':'abc','op':'ne'}]", "false"},
				{"[{'l':['b','c']}]", "true"}, {"[{'l':['c'],'op':'in'}]", "false"},
				{"[{'l':['c'],'op':'!in'}]", "true"}, {"[{'l':['A'],'op':'!in'}]", "false"},
				{"[{'n':5},{'s':'abc'}]", "true"}, {"[{'n':5},{'s':'x'}]", "false"},
				// operators that the value's type does not admit
				{"[{'s':'abc','op':'lt'}]", "false"}, {"[{'l':['a'],'op':'eq'}]", "false"}, {"[{'n':5,'op':'in'}]", "false"},
				// type mismatches between the filter and the app's value
				{"[{'n':'5'}]", "false"}, {"[{'s':3,'op':'gt'}]", "false"}, {"[{'s':['abc'],'op':'!in'}]", "false"},
				// a key the app gave no value for
				{"[{'missing':1}]", "false"},
		};
		// As the table shows, a filter without op compares with eq, strings compare ignoring case
		// (ABC matches abc), a list without op matches when the lists share an element (b in a,b),
		// each filter in a list must hold, and wrong types or a missing key hide the notification.
		for (String[] rule : rules) {
			final af_Notification n = new af_Notification();
			// The rule's JSON, with ' turned into ", is parsed into a new notification's filters.
			n.filters = filters.getFiltersFromJSON(new JSONObject(("{'filters':" + rule[0] + "}").replace('\'', '"')));
			// The rule text is the assertion message, so a failure names the rule.
			assertEquals(rule[0], Boolean.parseBoolean(rule[1]), filters.displayNotification(n));
		}
	}
}
