/*
 * Calls the extension's other functions through AirHost and checks their effects under
 * Robolectric: started intents, the unlock broadcast, window focus, music volume, the OpenUDID,
 * the splash activity and the expansion file path. JUnit makes a new instance per test, so each
 * test gets its own AirHost and activity.
 */
package com.melrovel.android.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;

import com.melrovel.android.SplashActivity;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MelroVelFunctionsTest {

	private final AirHost air = new AirHost();
	private final Activity activity = air.activity.get();

	/**
	 * Takes the next intent the activity started, or null when none is left.
	 */
	private Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void initMeKeepsTheName() throws Exception {
		assertTrue(air.call("initMe", "bingo").getAsBool());
		assertEquals("bingo", ((MelroVelContext) air.context).NAME);
	}

	@Test
	public void eachUnlockDispatchesOneEventThoughListenedTwice() throws Exception {
		air.call("unlockListener");
		air.call("unlockListener");
		activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		// Idling the main looper delivers the broadcast before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("screenUnlocked " + Intent.ACTION_USER_PRESENT), air.events);
	}

	@Test
	public void isHasFocusFollowsTheWindow() throws Exception {
		air.activity.windowFocusChanged(true);
		assertTrue(air.call("isHasFocus").getAsBool());
		air.activity.windowFocusChanged(false);
		assertFalse(air.call("isHasFocus").getAsBool());
	}

	@Test
	public void storeCallsOpenTheProductPages() throws Exception {
		assertTrue(air.call("moveToNookAppById", "2940043355210").getAsBool());
		Intent nook = started();
		assertEquals("com.bn.sdk.shop.details", nook.getAction());
		assertEquals("2940043355210", nook.getStringExtra("product_details_ean"));

		assertTrue(air.call("moveToNabiAppById", "bingo-lite").getAsBool());
		Intent nabi = started();
		assertEquals(Intent.ACTION_VIEW, nabi.getAction());
		// Only the scheme and the id at the end of the URL are checked.
		assertTrue(nabi.getDataString().startsWith("https://") && nabi.getDataString().endsWith("/bingo-lite"));
	}

	@Test
	public void storeCallsAnswerFalseWhereNoAppTakesTheIntent() throws Exception {
		// Robolectric then starts only intents that some activity resolves, so both calls answer
		// false.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertFalse(air.call("moveToNookAppById", "2940043355210").getAsBool());
		assertFalse(air.call("moveToNabiAppById", "bingo-lite").getAsBool());
	}

	@Test
	public void isSchemaPresentAsksForAnAppOfTheScheme() throws Exception {
		assertFalse(air.call("isSchemaPresent", "bingo").getAsBool());
		ResolveInfo app = new ResolveInfo();
		// The resolve info points at the test activity, so the bingo scheme has an app to open it.
		app.activityInfo = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("bingo://")), app);
		assertTrue(air.call("isSchemaPresent", "bingo").getAsBool());
	}

	@Test
	public void setVolumeLevelScalesToTheMusicStreamsMaximum() throws Exception {
		AudioManager audio = (AudioManager) activity.getSystemService(Activity.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		air.call("setVolumeLevel", 0.4);
		// Example: with a maximum of 15, 0.4 × 15 = 6, so the stream is set to 6.
		assertEquals(Math.round(0.4 * max), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void openUDIDIsMadeOnceAndKept() throws Exception {
		assertFalse(air.call("isOpenUDIDInitialized").getAsBool());
		// String.valueOf prints "null" for a null answer, before any id is made.
		assertEquals("null", String.valueOf(air.call("getOpenUDID")));
		air.call("initOpenUDID");
		assertTrue(air.call("isOpenUDIDInitialized").getAsBool());
		String id = air.call("getOpenUDID").getAsString();
		// Sixteen lowercase hexadecimal digits.
		assertTrue(id.matches("[0-9a-f]{16}"));
		air.call("initOpenUDID");
		// A second initOpenUDID leaves the same id.
		assertEquals(id, air.call("getOpenUDID").getAsString());
	}

	@Test
	public void stopSplashActivityFinishesTheLauncher() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash first starts the AIR activity.
		assertEquals(activity.getClass().getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(air.call("stopSplashActivity").getAsBool());
		assertTrue(splash.isFinishing());
		// Once the splash is finished, a second call answers false.
		assertFalse(air.call("stopSplashActivity").getAsBool());
	}

	@Test
	public void getExpansionPathAnswersTheStoredPath() throws Exception {
		// An external storage dir is added before the splash runs.
		ShadowEnvironment.addExternalDir("sdcard");
		Robolectric.buildActivity(SplashActivity.class).setup();
		// The first splash ran with no expansion file, so no path is stored.
		assertEquals("null", String.valueOf(air.call("getExpansionPath")));
		// Named as an APK expansion file, main.<version>.<package>.obb.
		File main = new File(activity.getObbDir(), "main.103.air.mobi.melrovel.gp.bingo.lite.obb");
		assertTrue(main.createNewFile());
		// A new splash run finds the file and stores its path.
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(main.getPath(), air.call("getExpansionPath").getAsString());
	}
}
