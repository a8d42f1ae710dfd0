/*
 * Builds one row view for each notification in a list and handles clicks on those rows. getView
 * creates a new row each time, fills its icon, labels and text, and records the row's id in an
 * af_Printables collection; getPrintables hands that collection to the wall, which sends it when
 * it closes. onNotificationClick queues a click event and marks the item read. It then turns the
 * action string into a numeric type, rewrites the URL, and picks by type: resolve the link in a
 * background task, ask the parent wall to show a web page, open a browser, or run an in-app
 * action. setParent must be called first, or the wall-based types only log a warning.
 */
package com.norvinex.appbooster.jar;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norvinex.appbooster.jar.tools.af_ImageLoader;
import com.norvinex.appbooster.jar.tools.af_Lang;
import com.norvinex.appbooster.jar.tools.af_Network;
import com.norvinex.appbooster.jar.tools.af_Notification;
import com.norvinex.appbooster.jar.tools.af_Printables;
import com.norvinex.appbooster.jar.tools.af_db;
import com.norvinex.appbooster.jar.xml.af_xml_notification;

import java.util.List;

public final class af_NotificationAdapter extends BaseAdapter {

	private static final String TAG = "af_NotificationAdapter";
	
	/**
	 * Null until setParent is called; the web-view and feedback click types check it before use.
	 */
	private af_NotificationsWall mParent;
	/**
	 * Held by reference; getCount and getItem treat a null list as empty.
	 */
	private final List<af_Notification> mNotifications;
	/**
	 * One entry is added for each getView call, with a code that depends on whether the
	 * notification was read; af_NotificationsWall.close sends the collection.
	 */
	private final af_Printables mPrintables;
	private Context mContext;
	private af_InAppActionManager mInAppAction;
	
	public af_NotificationAdapter(final Context context, final List<af_Notification> notifications, final af_InAppActionManager inAppAction) {
		mContext = context;
		mNotifications = notifications;
		mInAppAction = inAppAction;
		mPrintables = new af_Printables();
	}
	
	public void setContext(final Context context) {
		mContext = context;
	}
	
	public void setParent(final af_NotificationsWall parent) {
		mParent = parent;
	}
	
	public int getCount() {
		return mNotifications == null ? 0 : mNotifications.size();
	}

	public Object getItem(int position) {
		return mNotifications == null ? null : mNotifications.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public af_Printables getPrintables() {
		return mPrintables;
	}
	
	/**
	 * convertView is never reused, so each call inflates a fresh af_xml_notification and calls
	 * mPrintables.add again, including when a row scrolls back into view.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		final af_Notification notif = (af_Notification) getItem(position);
		final af_xml_notification notifView = new af_xml_notification(mContext, notif);

		mPrintables.add(notif.id, notif.read ? "14" : "3");
		
		// Set icon
		if (notif.iconurl != null) {
			af_ImageLoader.start(notif.iconurl, notifView.iv_icon, false, notif.read);
		} else if (notif.smalliconurl != null) {
			// The small icon size is 20dp turned into whole pixels: at density 2.0, 20*2.0+0.5 =
			// 40.5, truncated to 40.
			af_ImageLoader.start((int) (20 * mContext.getResources().getDisplayMetrics().density + 0.5f), notif.smalliconurl, notifView.tv_title, 0, notif.read);
		}
		
		// A sponsored label takes precedence; the goOut image and label are used only for
		// non-sponsored items.
		if (notif.sponsored) {
			notifView.tv_sponsored.setText(notif.sponsoredLabel);
		} else if (notif.goOut) {
			af_ImageLoader.start((int)(14*mContext.getResources().getDisplayMetrics().density+0.5f), notif.moreImage, notifView.tv_sponsored, 2, notif.read);
			notifView.tv_sponsored.setText(notif.moreLabel);
		}
		notifView.tv_title.setText(notif.title);
		notifView.tv_content.setText(notif.content);

		notifView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				af_NotificationAdapter.this.onNotificationClick(notif);
			}});
		
		return notifView;
	}

	public void onNotificationClick(af_Notification n) {
		
		// Send/queue click event
		if (!n.test) {
			// Test notifications send no event and stay unread; the last argument is true only on
			// the first click, because read is set right after.
			new af_db.SetEventTask().execute(mContext, n, "1", !n.read);
			n.read = true;
		}

		// Map the action name to a click type
		if (n.action != null) {
			if (n.action.equals("url")) {
				n.type = 3;
			} else if (n.action.equals("webview")) {
				n.type = 2;
			} else if (n.action.equals("getapps")) {
				n.type = 1;
			}
		}

		// Rewritten with the type after remapping, and stored back into the notification.
		n.url = af_Network.tweakUrl(mContext, n.url, n.id, n.type);

		// Do the appropriate action depending on given type 
		switch (n.type) {
		case 1:
		case 4:
		case 6:
		case 7:
			new doClickAsyncTask().execute(n.url);
			break;
		case 2:
		case 5:
		case 9:
			if (n.url != null) {
				if (mParent == null) {
					af_Log.w(TAG, "mParent is null");
				} else {
					mParent.swich(af_NotificationsWall.MODE.WEBVIEW, n.url, n.title);
				}
			}
			break;
		case 3:
			if (n.url != null) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(n.url));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(i);
				notifyDataSetChanged();
			}
			break;
		case 8:
			if (mParent != null) {
				
				final String feedbackURL = af_Network.tweakUrl(mContext, "https://sdk.vendor.example/ws/sdk/generic/v1/feedback/feedbackForm.php?t=[SDKTOKEN]&did=[DID]", null, 0);

				mParent.swich(af_NotificationsWall.MODE.FEEDBACK, feedbackURL, af_Lang.getInstance(mContext).getLocalizedString(af_Lang.S_SEND_FEEDBACK));
			}
			break;
		case 10:
			notifyDataSetChanged();
			break;
		case 11:
			mInAppAction.launchInAppAction(n.inAppActionTrigger, n.inAppActionArg);
			notifyDataSetChanged();
			break;
		}

		// Passes false only for type 2, the web-view case.
		af_NotificationsManager.getInstance().updateUICount(n.type != 2);
	}
	
	/**
	 * Shows a cancelable progress dialog, resolves the click URL off the main thread, then opens
	 * the resulting URL with an ACTION_VIEW intent.
	 */
	private final class doClickAsyncTask extends AsyncTask<String, Void, String> {

		private static final String TAG = "doClickAsyncTask";
		private ProgressDialog mDialog = null;
		
		@Override
		protected void onPreExecute()
		{
			try {
				mDialog = ProgressDialog.show(mContext, "", af_Lang.getInstance(mContext).getLocalizedString(af_Lang.S_LOADING), true);
				mDialog.setCancelable(true);
			} catch (Exception e) {
				af_Log.e(TAG, "", e);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// If the dialog could not be shown, no network call is made and the result is null.
			return mDialog == null ? null : af_Network.doGetAppsClick(mContext, params[0]);
		}
		
		@Override
		protected void onPostExecute(final String url) {
			// If the user cancelled the dialog before the result arrives, the result is dropped
			// and no browser opens.
			if (mDialog != null && mDialog.isShowing())
			{
				mDialog.dismiss();
				if (url == null) {
					return; // the click link could not be reached
				}

				final Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(myIntent);

				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Posts a Bundle with action "close" to the given handler; the receiving handler decides what
	 * that does.
	 */
	public final class JavaScriptInterface {

		private Handler mHandler;
		
		JavaScriptInterface(final Handler h) {
			mHandler = h;
		}

		public void close() {
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putString("action", "close");
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}
}
