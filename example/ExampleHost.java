import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import appbooster.server.AppBoosterServer;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;
import com.melrovel.android.extension.MelroVelExtension;
import com.norvinex.appbooster.jar.af_NotificationAdapter;
import com.norvinex.appbooster.jar.af_NotificationsManager;
import com.norvinex.appbooster.jar.tools.af_Notification;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part, as AIR on an Android device does it, with Robolectric as the device: starts the app from its
 * launcher, loads the extension, creates its context and calls the functions of a calls file, one a line: the
 * function's name, then its arguments as JSON values separated by commas (strings, numbers, booleans, arrays).
 * Prints each call's answer and every status event. The AppBooster server runs with example/notifications.json.
 *
 * java -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=stubs/hosts ExampleHost CALLS_FILE
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

	public static void main(String[] args) {
		System.setProperty("example.calls", args[0]);
		Result result = JUnitCore.runClasses(ExampleHost.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		AppBoosterServer server = new AppBoosterServer(Paths.get("example/notifications.json"));
		server.start();
		try {
			// The device's shared storage, where Google Play has put the app's main expansion file
			ShadowEnvironment.addExternalDir("sdcard");
			Context app = RuntimeEnvironment.getApplication();
			new File(app.getObbDir(), "main.103." + app.getPackageName() + ".obb").createNewFile();
			// The device starts the launcher, which starts the AIR activity; AIR loads the extension
			Activity splash = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
			ShadowActivity appEntry = shadowOf(start(shadowOf(splash).getNextStartedActivity()));
			FREExtension extension = new MelroVelExtension();
			extension.initialize();
			FREContext context = extension.createContext("");
			context.setStatusEventListener(new FREContext.StatusEventListener() {
				public void onStatusEvent(String code, String level) {
					System.out.println("\tevent " + code + " " + level);
				}
			});

			Dialog shown = null;
			for (String line : Files.readAllLines(Paths.get(System.getProperty("example.calls")))) {
				String[] call = line.trim().split("\\s+", 2);
				if (call[0].isEmpty() || call[0].startsWith("#")) {
					continue;
				}
				JSONArray values = new JSONArray("[" + (call.length > 1 ? call[1] : "") + "]");
				FREObject[] args = new FREObject[values.length()];
				for (int i = 0; i < args.length; i++) {
					args[i] = toObject(values.get(i));
				}
				System.out.println(line.trim());
				System.out.println("\tanswer " + context.getFunctions().get(call[0]).call(context, args));

				// A screen started for a result answers as it does on the device
				ShadowActivity.IntentForResult forResult;
				while ((forResult = appEntry.getNextStartedActivityForResult()) != null) {
					if (forResult.requestCode >= 0) {
						ShadowActivity screen = shadowOf(start(forResult.intent));
						appEntry.receiveResult(forResult.intent, screen.getResultCode(), screen.getResultIntent());
					}
				}
				settle();

				// A dialog that the call shows: the notifications wall, with the rows of its list
				Dialog dialog = ShadowDialog.getLatestDialog();
				if (dialog != null && dialog != shown && dialog.isShowing()) {
					shown = dialog;
					af_NotificationAdapter wall = af_NotificationsManager.getInstance().getAdapter();
					for (int i = 0; i < wall.getCount(); i++) {
						af_Notification n = (af_Notification) wall.getItem(i);
						System.out.println("\twall " + n.id + " type " + n.type + " \"" + n.title + "\"" + (n.read ? "" : " (unread)"));
					}
				}
			}
			context.dispose();
			extension.dispose();
		} finally {
			server.stop();
		}
	}

	private static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(activity, intent).setup().windowFocusChanged(true).get();
	}

	private static FREObject toObject(Object value) throws Exception {
		if (value instanceof JSONArray) {
			JSONArray values = (JSONArray) value;
			FREArray array = FREArray.newArray(values.length());
			for (int i = 0; i < values.length(); i++) {
				array.setObjectAt(i, toObject(values.get(i)));
			}
			return array;
		} else if (value instanceof Boolean) {
			return FREObject.newObject((Boolean) value);
		} else if (value instanceof Integer) {
			return FREObject.newObject((Integer) value);
		} else if (value instanceof Number) {
			return FREObject.newObject(((Number) value).doubleValue());
		}
		return FREObject.newObject((String) value);
	}

	// Runs the main looper until it and the background tasks have been still for half a second
	private static void settle() throws InterruptedException {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		for (int still = 0, i = 0; still < 5 && i < 300; i++) {
			Thread.sleep(100);
			main.idle();
			boolean busy = tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty() || !main.isIdle();
			still = busy ? 0 : still + 1;
		}
	}
}
