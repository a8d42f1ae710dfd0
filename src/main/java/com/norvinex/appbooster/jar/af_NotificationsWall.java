/*
 * A dialog that shows the notification list and a WebView inside a view switcher. Child 0 holds
 * the list and child 1 the web page, and a second switcher, bvs, holds the bottom bar. show
 * records an event, hides the bar, refreshes counts and then calls initBeforeDisplay, which opens
 * either the list or the feedback page directly. swich moves between the two children according to
 * which one is showing; the mode only picks animations and bottom-bar visibility. close either
 * returns to the list or sends the recorded display events and dismisses. Page script reaches the
 * dialog through an "Android" JavaScript object that posts messages to handler.
 */
package com.norvinex.appbooster.jar;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.norvinex.appbooster.jar.tools.af_CustomGradient;
import com.norvinex.appbooster.jar.tools.af_Lang;
import com.norvinex.appbooster.jar.tools.af_Network;
import com.norvinex.appbooster.jar.tools.af_db;
import com.norvinex.appbooster.jar.xml.af_xml_animations;
import com.norvinex.appbooster.jar.xml.af_xml_notificationswall;

/**
 * Notification wall dialog 
 */
public final class af_NotificationsWall extends Dialog {
	
	private static final String TAG = "af_NotificationsWall";

	public static enum MODE {
		FEEDBACK,
		WEBVIEW
	}
	
	/**
	 * Mode of the last switch to the web view, or null while the list shows; swich falls back to
	 * it when called with a null mode.
	 */
	private MODE mPreviousMode;
	/**
	 * Set by each show call; while true, close(false) dismisses the dialog instead of going back
	 * to the list.
	 */
	private boolean mForceFeeback = false;
	private boolean mKeyboardShowing = false;
	
	private final Context mContext;
	private final af_xml_notificationswall mWallLayout;

	/**
	 * Read only in the constructor, so setFullScreen affects only dialogs created after it.
	 */
	private static boolean sFullScreen = false;

	public af_NotificationsWall(final Context context) {
		super(context, android.R.style.Theme_Dialog);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Full screen or not
		final View v = getWindow().getDecorView();
		if (sFullScreen) {
			v.setPadding(0, 0, 0, 0);
		} else {
			v.setPadding(12, 12, 12, 12);
		}

		// Fully transparent white
		v.setBackgroundColor(0x00FFFFFF);

		mContext = context;
		mWallLayout = new af_xml_notificationswall(context);
		
		setContentView(mWallLayout);

		setCancelable(true);

		// TextViews
		af_NotificationsManager.getInstance().setNotificationsWallTitle(mWallLayout.tv_notifications);
		af_NotificationsManager.getInstance().setNotificationsWallReadButton(mWallLayout.tv_clear);
		
		// ListView
		final af_NotificationAdapter adapter = af_NotificationsManager.getInstance().getAdapter(); 
		// With no adapter the list stays empty, and adapter clicks cannot reach this dialog
		// through setParent.
		if (adapter != null) {
			adapter.setParent(this);
			mWallLayout.lv.setAdapter(adapter);
		}

		// Close button; only the view with this id forces the close
		final View.OnClickListener oclclose = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// tv_back shares this listener, but only tv_close's id forces the close; back
				// therefore returns to the list when the web view is showing.
				close(v.getId() == mWallLayout.id_tv_close);
			}};
		mWallLayout.tv_close.setOnClickListener(oclclose);
		mWallLayout.tv_back.setOnClickListener(oclclose);
		
		// Mark all as read Button
		mWallLayout.tv_clear.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				final boolean allRead = af_NotificationsManager.getInstance().allRead();
				// The list is redrawn only when allRead returns true.
				if (allRead) {
					final af_NotificationAdapter adapter = af_NotificationsManager.getInstance().getAdapter(); 
					adapter.notifyDataSetChanged();
				}
			}
		});

		// Send feedback Button
		mWallLayout.tv_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records an event before switching to the feedback form in FEEDBACK mode.
				new af_db.SetEventTask().execute(mContext, null, "8", false);
				
				final String feedbackURL = af_Network.tweakUrl(mContext, "https://sdk.vendor.example/ws/sdk/generic/v1/feedback/feedbackForm.php?t=[SDKTOKEN]&did=[DID]", null, 0);

				af_CustomGradient.getInstance().isUsingCustomGradients();
				
				swich(MODE.FEEDBACK, feedbackURL, af_Lang.getInstance(mContext).getLocalizedString(af_Lang.S_SEND_FEEDBACK));
			}
		});

		// WebView
		mWallLayout.wv.clearCache(true);
		mWallLayout.wv.getSettings().setJavaScriptEnabled(true);
		mWallLayout.wv.setVerticalScrollbarOverlay(true);
		// The handler field is set before this constructor body runs, because instance field
		// initializers run first. Page script can call Android.close() or Android.refresh().
		mWallLayout.wv.addJavascriptInterface(new JavaScriptInterface(handler), "Android");
		
		mWallLayout.wv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		    @Override
		    public void onGlobalLayout() {
		        Rect r = new Rect();
		        mWallLayout.wv.getWindowVisibleDisplayFrame(r);
		        int screenHeight = mWallLayout.wv.getRootView().getHeight();

		        // r.bottom is the position above soft keypad or device button.
		        int keypadHeight = screenHeight - (r.bottom - r.top);

		        if (keypadHeight > screenHeight * 0.15) { // a keypad, not only the system bars
		            af_Log.d(TAG, "keyboard shown");
		            mKeyboardShowing = true;
		        } else if (mKeyboardShowing) {
		            af_Log.d(TAG, "keyboard hidden");
		            mKeyboardShowing = false;
		            // The web view is laid out again once, on the change from shown to hidden.
		            mWallLayout.wv.requestLayout();
		        }
		    }
		});
		
		
		// WebChromeClient: hide the progress bar once loaded
		mWallLayout.wv.setWebChromeClient(new WebChromeClient() {
		   public void onProgressChanged(final WebView view, final int progress) {
		    // The progress bar is hidden only at 100; swich and initBeforeDisplay make it visible
		    // again before each load.
		    if(progress == 100) {
		    	mWallLayout.pb.setVisibility(View.GONE);
		    }
		   }
		  });

		mWallLayout.wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
				Toast.makeText(mContext, "error: " + description, Toast.LENGTH_SHORT).show();
			}
			
			// Open market links outside the WebView
			@Override
			public boolean shouldOverrideUrlLoading (final WebView view, final String url) {
				// Returning true keeps market links out of the WebView and hands them to the
				// system; all other URLs load in place.
				if (url != null && url.startsWith("market://")) {
		            final Context context = view.getContext();
		            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		            context.startActivity(intent);
		            return true;
		        }
				return false;
		    }

			@Override
			public void onPageFinished (final WebView view, final String url) {
				super.onPageFinished(view, url);
				mWallLayout.wv.requestLayout();
			}
		});
	}

	/**
	 * Steps in order: track the event, hide the bar, update counts, set up the content, and only
	 * then display the dialog.
	 */
	public void show(boolean forceFeedback) {
		af_Log.d(TAG, "show, forceFeedback: " + forceFeedback);
		
		mForceFeeback = forceFeedback;

		final String event;
		if (forceFeedback) {
			event = "13";
		} else {
			event = "4";
		}
		
		
		// Track event if possible
	    try {
			// NoClassDefFoundError is caught so that a failure in event tracking does not stop the
			// dialog from showing.
			new af_db.SetEventTask().execute(mContext, null, event, false);
	    } catch (NoClassDefFoundError e) {
	    	af_Log.e(TAG, "", e);
	    }

			
		// Hide bar
		af_NotificationsManager.getInstance().HideBar();

		// Show some counts
		af_NotificationsManager.getInstance().updateUICount(true);

		initBeforeDisplay(forceFeedback);
		
		super.show();
	}
	
	private void initBeforeDisplay(boolean forceFeedback) {
		af_Log.d(TAG, "initBeforeDisplay, forceFeedback: " + forceFeedback);
		
		// Forced feedback jumps straight to child 1 with no animation and hides the bottom bar;
		// this sets the same state that swich would leave in FEEDBACK mode.
		if (forceFeedback)
		{
			mWallLayout.pb.setVisibility(View.VISIBLE);
			mWallLayout.wv.loadUrl(af_Network.tweakUrl(mContext, "https://sdk.vendor.example/ws/sdk/generic/v1/feedback/feedbackForm.php?t=[SDKTOKEN]&did=[DID]", null, 0));
			mWallLayout.wv.requestFocus(View.FOCUS_DOWN);
			mWallLayout.bvs.setVisibility(View.GONE);
			// Display webview
			mWallLayout.vs.setDisplayedChild(1);
			mWallLayout.tv_notifications.setText(af_Lang.getInstance(mContext).getLocalizedString(af_Lang.S_SEND_FEEDBACK));
			mPreviousMode = MODE.FEEDBACK;
		}
		else
		{
			mWallLayout.bvs.setVisibility(View.VISIBLE);
			mWallLayout.bvs.bringToFront();
			mWallLayout.bvs.setDisplayedChild(0);
			// Display ListView
			mWallLayout.vs.setDisplayedChild(0);
			mPreviousMode = null;
		}
	}
	
	/**
	 * Shows the bottom view switcher on its first child and brings it to front
	 */
	public void bringToFront() {
		af_Log.d(TAG, "bringToFront");
		if (mWallLayout != null && mWallLayout.bvs != null) {
			mWallLayout.bvs.setVisibility(View.VISIBLE);
			mWallLayout.bvs.setDisplayedChild(0);
			mWallLayout.bvs.bringToFront();
		}
	}

	/**
	 * The direction comes from the displayed child, not from mode: calling this while the web view
	 * shows always returns to the list, and url and title_str are then ignored.
	 */
	public void swich(MODE mode, final String url, final String title_str) {
		af_Log.d(TAG, "switch, mode = " + mode);

		// close passes null, so the return replays the reverse of the entry animation. Example:
		// entered as FEEDBACK, it slides down and shows the bottom bar again.
		if (mode == null) {
			mode = mPreviousMode;
		}
		
		// Switch depending on current state
		if (mWallLayout.vs.getDisplayedChild() == 0) {
			
			// WebView
			mWallLayout.pb.setVisibility(View.VISIBLE);
			mWallLayout.wv.loadUrl(url);
			mWallLayout.wv.requestFocus(View.FOCUS_DOWN);
			

			if  (mode == MODE.FEEDBACK) {
				mWallLayout.vs.setInAnimation(af_xml_animations.slide_up_in());
				mWallLayout.bvs.setVisibility(View.GONE);
			} else {
				mWallLayout.vs.setInAnimation(af_xml_animations.fade_in(null));
				mWallLayout.bvs.setVisibility(View.VISIBLE);
				mWallLayout.bvs.setDisplayedChild(0);
			}

			// The outgoing list gets a no-op animation with the same duration as the incoming one,
			// so both children change in step.
			mWallLayout.vs.setOutAnimation(af_xml_animations.no_anim(mWallLayout.vs.getInAnimation().getDuration()));
			
			mWallLayout.vs.showNext();

			// The bottom switcher advances together with the main switcher, and showPrevious below
			// moves them back together.
			mWallLayout.bvs.showNext();
			
			// Set Title
			mWallLayout.tv_notifications.setText(title_str);
			
			// Update mode
			mPreviousMode = mode;
		}
		else {
			// On the way back, loading stops and the list is redrawn so read-state changes show.
			// The title is then reset by the manager.
			mWallLayout.wv.stopLoading();
			
			final af_NotificationAdapter adapter = af_NotificationsManager.getInstance().getAdapter(); 
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			
			if (mode == MODE.FEEDBACK) {
				mWallLayout.vs.setOutAnimation(af_xml_animations.slide_down_out());
				mWallLayout.bvs.setVisibility(View.VISIBLE);
			} else {
				mWallLayout.vs.setOutAnimation(af_xml_animations.fade_out(null));
			}
			
			mWallLayout.vs.setInAnimation(af_xml_animations.no_anim(mWallLayout.vs.getOutAnimation().getDuration()));

			af_NotificationsManager.getInstance().setNotificationsWallTitle(mWallLayout.tv_notifications);

			mWallLayout.vs.showPrevious();
			mWallLayout.bvs.showPrevious();
		}
	}
	
	void close(final boolean force) {
		
		// Only an unforced close that is not forced feedback, made while the web view shows, goes
		// back to the list; any other close dismisses.
		if (mForceFeeback == false && force == false && mWallLayout.vs.getDisplayedChild() != 0) { // Go back to the list instead of closing
			swich(null, null, null);
		}	 else {
			
			// If feedback was displayed, let's switch back to the previous UI status before dismissing
			if (mWallLayout.vs.getDisplayedChild() != 0) {
				// Restores the list first, so the next show starts from child 0 even after
				// feedback.
				swich(null, null, null);
			}
			
			// Send the recorded display events
			final af_NotificationAdapter adapter = af_NotificationsManager.getInstance().getAdapter(); 
			if (adapter != null) {
				// The display events collected by the adapter's getView calls are sent in the
				// background with the SDK token.
				new af_Network.sendEventsAsyncTask(mContext).execute(adapter.getPrintables(), af_NotificationsManager.getInstance().sSDKToken);
			}
			
			dismiss();
			
			// Show bar
			af_NotificationsManager.getInstance().ShowBar();
		}
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent msg) {

		// Only the back key is handled, as an unforced close; every other key returns false.
		boolean handled = true; // Assume we handle it, unless we don't

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			close(false);
			break;
		default:
			handled = false;
		}			

		return handled;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set in onCreate so the window fills the screen once its content exists.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
	
	static void setFullScreen(final boolean fullscreen)	{
		sFullScreen = fullscreen;
	}


	/**
	 * "close" maps to close(false), so page script gets back-key behaviour, and "refresh" reloads
	 * through the manager with this web view; other actions are ignored.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String action = msg.getData().getString("action");
			if (action != null && action.equals("close")) {
				close(false);
			} else if (action != null && action.equals("refresh")) {
				af_NotificationsManager.refresh(mWallLayout.wv);
			}
		}
	};
	
	/**
	 * The annotated methods are exposed to page script. They only post messages, so the work runs
	 * on the handler's thread and not on the thread that calls the JavaScript bridge.
	 */
	public final class JavaScriptInterface {
		
		private Handler mHandler;
		
		JavaScriptInterface(final Handler h) {
			mHandler = h;
		}

		@JavascriptInterface
		public void close() {
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putString("action", "close");
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
		
		@JavascriptInterface
		public void refresh() {
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putString("action", "refresh");
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}
}
