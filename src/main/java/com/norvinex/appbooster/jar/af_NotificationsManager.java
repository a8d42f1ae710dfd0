package com.norvinex.appbooster.jar;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvinex.appbooster.jar.tools.af_ArrayList;
import com.norvinex.appbooster.jar.tools.af_DeviceConfiguration;
import com.norvinex.appbooster.jar.tools.af_JSONNotifications;
import com.norvinex.appbooster.jar.tools.af_Lang;
import com.norvinex.appbooster.jar.tools.af_List;
import com.norvinex.appbooster.jar.tools.af_Network;
import com.norvinex.appbooster.jar.tools.af_Notification;
import com.norvinex.appbooster.jar.tools.af_db;
import com.norvinex.appbooster.jar.tools.af_utils;
import com.norvinex.appbooster.jar.views.af_gradientbutton;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Centre of the SDK. Started with the app's activity and its SDK token, it registers the device with the server,
 * downloads the notifications (kept in the local database when the custom filters let them through), and shows them
 * in the notifications wall and in a small notifications bar over the activity.
 */
public final class af_NotificationsManager {

	private static final String TAG = "af_NotificationsManager";

	// Android's log level for this tag turns the SDK's detailed logging on (setprop log.tag.AppBooster DEBUG)
	private static final String LOG_TAG = "AppBooster";

	public static final String SHAREDPREFS_KEYNAME_DEVICEID = "af_deviceid";
	// Device data last delivered to the server, kept per package
	public static String SHAREDPREFS_KEYNAME_DEVICEDATA = "af_devicedata_%PkgNamePlaceHolder";

	public static String sSDKToken = null;
	private static String sDeviceID = null;

	private static final af_NotificationsManager sThis = new af_NotificationsManager();

	private Activity mActivity;
	private Context mContext; // the activity, or the context the wall was last shown in
	private af_InAppActionManager mInAppAction;
	private volatile boolean mInitialized = false;

	// The wall's list: changed on the main thread only
	private final af_List mNotifications = new af_List();
	private af_NotificationAdapter mAdapter;

	// Views of the wall and of the bar that show the counts
	private TextView mWallTitle;
	private TextView mWallReadButton;
	private LinearLayout mBar;
	private TextView mBarText;

	private af_NotificationsManager() {
		// Singleton: use getInstance()
	}

	public static af_NotificationsManager getInstance() {
		return sThis;
	}

	public static boolean isLoggingEnabled() {
		return Log.isLoggable(LOG_TAG, Log.DEBUG);
	}

	public static String getDeviceID() {
		return sDeviceID;
	}

	/**
	 * @return false: the device ID is the SDK's own, not an advertising ID
	 */
	public static boolean getIsAdvertiserID() {
		return false;
	}

	/**
	 * Starts the SDK: keeps the token, makes the device ID once, loads the dictionary and sends the device data.
	 * The server's acceptance of the device data enables the notifications ({@link #enableNotificationsAsyncTask()}).
	 *
	 * @param activity the app's activity, over which the bar and the wall are shown
	 * @param sdkToken the app's SDK token
	 * @param inAppAction receives the in-app actions of the notifications of type 11
	 */
	public void start(Activity activity, String sdkToken, af_InAppActionManager inAppAction) {
		final Context appContext = activity.getApplicationContext();
		mActivity = activity;
		mContext = activity;
		mInAppAction = inAppAction;
		mInitialized = false;
		sSDKToken = sdkToken;

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		sDeviceID = prefs.getString(SHAREDPREFS_KEYNAME_DEVICEID, null);
		if (sDeviceID == null) {
			sDeviceID = UUID.randomUUID().toString();
			prefs.edit().putString(SHAREDPREFS_KEYNAME_DEVICEID, sDeviceID).commit();
		}
		SHAREDPREFS_KEYNAME_DEVICEDATA = SHAREDPREFS_KEYNAME_DEVICEDATA.replaceAll("%PkgNamePlaceHolder", appContext.getPackageName());

		af_Lang.initialize(appContext);

		mAdapter = new af_NotificationAdapter(activity, mNotifications, inAppAction);
		setNotifications(af_db.getDBSync(appContext).getNotifications(appContext, false));

		// args: server URL (unused), device ID, SDK token, SDK version, payload, retries on server error, resends, ms between
		final String payload = af_DeviceConfiguration.createDevicePayloadJSon(appContext, sDeviceID, sdkToken);
		new af_Network.SendDeviceDataAsyncTask(appContext, true).execute("", sDeviceID, sdkToken,
				af_utils.getAppBoosterJARVersionAsStr(), payload, "3", "3", "1000");
	}

	/**
	 * @return true once the first download of notifications since {@link #start} finished
	 */
	public boolean isInitialized() {
		return mInitialized;
	}

	/**
	 * @return the number of unread notifications
	 */
	public int getNumberOfPendingNotifications() {
		int unread = 0;
		for (af_Notification n : mNotifications) {
			if (!n.read) {
				unread++;
			}
		}
		return unread;
	}

	// The app's values for the custom filters of the notifications
	public void putCustomFilter(String key, String value) {
		af_CustomFilterManager.getInstance().put(key, value);
	}

	public void putCustomFilter(String key, long value) {
		af_CustomFilterManager.getInstance().put(key, value);
	}

	public void putCustomFilter(String key, BigDecimal value) {
		af_CustomFilterManager.getInstance().put(key, value);
	}

	public void putCustomFilter(String key, List<String> values) {
		af_CustomFilterManager.getInstance().put(key, values);
	}

	/**
	 * Downloads the notifications in the background; the first download that succeeds initializes the SDK.
	 */
	public void enableNotificationsAsyncTask() {
		new DownloadNotificationsTask().execute(mContext.getApplicationContext());
	}

	/**
	 * Downloads the notifications released after the newest one known, keeps those that the custom filters let
	 * through, and refreshes the wall's list from the database. Runs on the calling thread, which must not be the
	 * main thread.
	 *
	 * @param autoRefresh whether the download is an automatic refresh
	 * @return true if the server answered with notifications
	 */
	public boolean downloadLatestNotifications(Context c, boolean autoRefresh) {
		final Context appContext = c.getApplicationContext();
		final boolean log = isLoggingEnabled();
		final af_db db = af_db.getDBSync(appContext);

		long newestRelease = -1;
		for (af_Notification n : db.getNotifications(appContext, false)) {
			if (n.release_date != null && n.release_date > newestRelease) {
				newestRelease = n.release_date;
			}
		}

		final String json = af_Network.getNotifications(sSDKToken, null, autoRefresh, newestRelease);
		if (json == null) {
			return false; // no answer
		}
		try {
			final af_ArrayList notifs = new af_ArrayList();
			for (af_Notification n : new af_JSONNotifications(json).getNotifications(appContext)) {
				if (af_CustomFilterManager.getInstance().displayNotification(n)) {
					notifs.add(n);
				} else if (log) {
					af_Log.i(TAG, "Notification " + n.id + " dropped by its filters");
				}
			}
			db.updateBatch(notifs);
		} catch (Exception e) {
			af_Log.e(TAG, "No notifications from the server: " + json, e);
			return false;
		}

		final af_List stored = db.getNotifications(appContext, false);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				setNotifications(stored);
			}
		});
		return true;
	}

	private void setNotifications(List<af_Notification> notifications) {
		mNotifications.clear();
		mNotifications.addAll(notifications);
		Collections.sort(mNotifications); // by priority, newest first among equals
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		updateUICount(false);
	}

	// <editor-fold desc="Wall">

	public af_NotificationAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * Shows the notifications wall, with the notifications stored.
	 *
	 * @param forceFeedback opens the wall on the feedback form
	 */
	public void show(Context context, boolean forceFeedback) {
		mContext = context;
		if (mAdapter == null) {
			mAdapter = new af_NotificationAdapter(context, mNotifications, mInAppAction);
		} else {
			mAdapter.setContext(context);
		}
		setNotifications(af_db.getDBSync(context.getApplicationContext()).getNotifications(context, false));
		new af_NotificationsWall(context).show(forceFeedback);
	}

	/**
	 * Shows the wall, then opens the notification as a click on it would.
	 */
	public void show(af_Notification n) {
		show(mContext, false);
		final int i = mNotifications.indexOf(n);
		mAdapter.onNotificationClick(i >= 0 ? mNotifications.get(i) : n);
	}

	/**
	 * Sets the wall's title, "Notifications (N)" with N unread; {@link #updateUICount} keeps it up to date.
	 */
	public void setNotificationsWallTitle(TextView title) {
		mWallTitle = title;
		title.setText(String.format(Locale.getDefault(), "%s (%d)",
				af_Lang.getInstance(mContext).getLocalizedString(af_Lang.S_NOTIFICATIONS), getNumberOfPendingNotifications()));
	}

	/**
	 * Enables the wall's "mark as read" button while something is unread; {@link #updateUICount} keeps it so.
	 */
	public void setNotificationsWallReadButton(TextView button) {
		mWallReadButton = button;
		button.setEnabled(getNumberOfPendingNotifications() > 0);
	}

	/**
	 * Marks all the notifications read.
	 *
	 * @return true if some were unread
	 */
	public boolean allRead() {
		boolean changed = false;
		for (af_Notification n : mNotifications) {
			if (!n.read) {
				n.read = true;
				changed = true;
			}
		}
		if (changed) {
			new af_db.setEventAllReadAsyncTask().execute(mContext.getApplicationContext());
			updateUICount(true);
		}
		return changed;
	}

	/**
	 * Shows the unread count on the wall's read button, on the bar and, if asked, in the wall's title.
	 *
	 * @param updateTitle false where the title shows something else (a web notification's title)
	 */
	public void updateUICount(boolean updateTitle) {
		if (updateTitle && mWallTitle != null) {
			setNotificationsWallTitle(mWallTitle);
		}
		if (mWallReadButton != null) {
			setNotificationsWallReadButton(mWallReadButton);
		}
		if (mBarText != null) {
			mBarText.setText(getBarText());
		}
	}

	/**
	 * Reloads a web view of the wall (the page's JavaScript asks for it).
	 */
	public static void refresh(WebView wv) {
		wv.reload();
	}

	// </editor-fold>

	// <editor-fold desc="Bar">

	/**
	 * Shows the notifications bar over the activity: how many notifications are new, and a View button that
	 * opens the wall.
	 */
	public void ShowBar() {
		if (mActivity == null) {
			return;
		}
		if (mBar == null || mBar.getContext() != mActivity) {
			createBar(mActivity);
		}
		mBar.setVisibility(View.VISIBLE);
		mBarText.setText(getBarText());
	}

	public void HideBar() {
		if (mBar != null) {
			mBar.setVisibility(View.GONE);
		}
	}

	private void createBar(final Activity activity) {
		final float scale = activity.getResources().getDisplayMetrics().density;
		final af_Lang lang = af_Lang.getInstance(activity);

		mBar = new LinearLayout(activity);
		mBar.setBackgroundColor(0xE6000000);
		mBar.setGravity(Gravity.CENTER_VERTICAL);
		mBar.setPadding((int) (10.0f * scale + 0.5f), (int) (4.0f * scale + 0.5f), (int) (10.0f * scale + 0.5f), (int) (4.0f * scale + 0.5f));

		mBarText = new TextView(activity);
		mBarText.setTextColor(0xFFFFFFFF);
		mBar.addView(mBarText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));

		final TextView view = new af_gradientbutton(activity, true);
		view.setText(lang.getLocalizedString(af_Lang.S_VIEW));
		view.setGravity(Gravity.CENTER);
		view.setPadding((int) (10.0f * scale + 0.5f), (int) (4.0f * scale + 0.5f), (int) (10.0f * scale + 0.5f), (int) (4.0f * scale + 0.5f));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show(activity, false);
			}
		});
		mBar.addView(view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		activity.addContentView(mBar, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
	}

	private String getBarText() {
		final int unread = getNumberOfPendingNotifications();
		final af_Lang lang = af_Lang.getInstance(mActivity);
		if (unread == 0) {
			return lang.getLocalizedString(af_Lang.S_NO_NOTIF);
		} else if (unread == 1) {
			return lang.getLocalizedString(af_Lang.S_HAVE_NOTIF);
		}
		return String.format(Locale.getDefault(), lang.getLocalizedString(af_Lang.S_HAVE_X_NOTIF), unread);
	}

	// </editor-fold>

	private final class DownloadNotificationsTask extends AsyncTask<Context, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Context... c) {
			return downloadLatestNotifications(c[0], false);
		}

		@Override
		protected void onPostExecute(Boolean downloaded) {
			if (downloaded && !mInitialized) {
				mInitialized = true;
				ShowBar();
			}
		}
	}
}
