/*
 * Drives a Flurry session through the extension's flurry_ functions and waits for the session to
 * start and to end. It then joins every file under the activity's .fstreaming directory and checks
 * each expected entry with a regular expression.
 */
package com.melrovel.android.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Flurry can't send here: what it records stays in its frames (.fstreaming), JSON with base64 event names. */
@RunWith(RobolectricTestRunner.class)
public class FlurryTest {

	@Test
	public void sessionRecordsEventsAndUserIdUntilItEnds() throws Exception {
		AirHost air = new AirHost();
		air.call("flurry_startSession", "MELROVELTESTKEY00000");
		waitForSession(true);
		air.call("flurry_logEvent", "bingo");
		air.call("flurry_startTimedEvent", "round");
		air.call("flurry_endTimedEvent", "round");
		air.call("flurry_setUserId", "player7");
		// Called without a name, flurry_logEvent answers null, and the first log under the Flurry
		// tag carries an ArrayIndexOutOfBoundsException.
		assertNull(air.call("flurry_logEvent"));
		assertEquals(ArrayIndexOutOfBoundsException.class, ShadowLog.getLogsForTag("Flurry").get(0).throwable.getClass());
		air.call("flurry_endSession");
		waitForSession(false);

		StringBuilder frames = new StringBuilder();
		try (Stream<Path> files = Files.walk(new File(air.activity.get().getFilesDir(), ".fstreaming").toPath())) {
			// Casting the method reference to Iterable lets the filtered stream feed a for-each
			// loop.
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				// ISO-8859-1 maps every byte to one char, so any bytes in the frames read without
				// a decoding error.
				frames.append(new String(Files.readAllBytes(file), "ISO-8859-1"));
			}
		}
		// [^}]* allows other keys between the name and the timed flag while the match stays inside
		// one JSON object.
		String bingo = "\"fl.event.name\":\"" + base64("bingo") + "\",[^}]*";
		String round = "\"fl.event.name\":\"" + base64("round") + "\",[^}]*";
		for (String kept : new String[] { "\"fl.apikey\":\"MELROVELTESTKEY00000\"",
				"\"SESSION_START\",\"fl.session.manual\":true", "\"SESSION_END\"", "\"fl.demo.userid\":\"player7\"",
				bingo + "\"fl.event.timed\":false", round + "\"fl.event.timed\":true,\"fl.timed.event.starting\":true",
				round + "\"fl.event.timed\":true,\"fl.timed.event.starting\":false" }) {
			assertTrue(kept, Pattern.compile(kept).matcher(frames).find());
		}
	}

	private static void waitForSession(boolean active) throws InterruptedException {
		// Polls up to 300 times every 100 ms, about 30 seconds, then asserts, so a session that
		// never changes state fails here.
		for (int i = 0; i < 300 && FlurryAgent.isSessionActive() != active; i++) {
			Thread.sleep(100);
		}
		assertEquals(active, FlurryAgent.isSessionActive());
	}

	private static String base64(String name) {
		return Base64.getEncoder().encodeToString(name.getBytes());
	}
}
