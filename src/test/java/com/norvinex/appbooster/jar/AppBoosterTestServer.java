package com.norvinex.appbooster.jar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import appbooster.server.AppBoosterServer;

import com.norvinex.appbooster.jar.tools.af_db;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;

/**
 * A test's AppBooster server stand-in, on a notifications file of its own (JSON written with ' for "), and a new
 * database: the one of the previous test's app is gone.
 */
public class AppBoosterTestServer extends ExternalResource {

	public AppBoosterServer server;
	public Path file;
	private final String mNotifications;

	public AppBoosterTestServer(String notifications) {
		mNotifications = notifications;
	}

	@Override
	protected void before() throws Throwable {
		// Clears af_db's static instance so the SDK opens this test's database, not the one of the
		// previous test's app.
		final Field db = af_db.class.getDeclaredField("sThis");
		db.setAccessible(true);
		db.set(null, null);
		// A new temp directory for each test; write() can replace the file during a test.
		file = Files.createTempDirectory("appbooster").resolve("notifications.json");
		write(mNotifications);
		server = new AppBoosterServer(file);
		server.start();
	}

	@Override
	protected void after() {
		// Stopped after each test so the next test can start its own server.
		server.stop();
	}

	public void write(String notifications) throws Exception {
		// Every ' becomes ", so a value cannot hold a ' itself.
		Files.write(file, notifications.replace('\'', '"').getBytes("UTF-8"));
	}

	/** The events the server received, as "id:event" ("-" for no id). */
	public List<String> events() throws Exception {
		final List<String> sent = new ArrayList<String>();
		for (JSONObject e : server.events()) {
			// An event with no id shows as "-", e.g. "-:2"; id 1 with event 3 shows as "1:3".
			sent.add(e.optString("id", "-") + ":" + e.getString("e"));
		}
		return sent;
	}

	/** Waits for the SDK's background work: its AsyncTasks run one after the other, each may queue the next. */
	public static void drain() throws Exception {
		// Three rounds because a task may queue another, directly or through the main looper; a
		// longer chain would need more rounds.
		for (int i = 0; i < 3; i++) {
			final CountDownLatch done = new CountDownLatch(1);
			// Queued behind the SDK's tasks on the same serial executor, so this only runs once
			// they are done.
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			assertTrue(done.await(30, TimeUnit.SECONDS));
			// Runs the results the tasks posted to the main thread.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
