/*
 * Builds the notifications wall in code and exposes its parts as public fields. RelativeLayout
 * rules on view ids chain three regions. A black header holds a title and a close label. A button
 * ViewSwitcher sits pinned above a black bottom bar. A main ViewSwitcher fills the space between
 * the header and the buttons. The main switcher's first child is the list, and its second is a
 * FrameLayout with a spinner over a WebView. The button switcher holds the mark-read/feedback
 * pair, then a back button. Only the bottom-bar logo gets behaviour here, a confirmation dialog;
 * everything else, including which child each switcher shows, is left to the code holding these
 * fields.
 */
package com.norvinex.appbooster.jar.xml;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.norvinex.appbooster.jar.tools.af_ImageLoader;
import com.norvinex.appbooster.jar.tools.af_Lang;
import com.norvinex.appbooster.jar.tools.af_Reflect;
import com.norvinex.appbooster.jar.tools.af_db;
import com.norvinex.appbooster.jar.views.af_gradientbutton;

import java.util.Locale;

// Layout of the notifications wall: a header bar, a ViewSwitcher with 2 views (one to display the list
// and another one to display the webview), a ViewSwitcher for the buttons and a bottom bar
public class af_xml_notificationswall extends RelativeLayout {

	/**
	 * These ids exist so RelativeLayout rules can refer to views: rl_top for BELOW, bvs and
	 * rl_bottom for ABOVE, and tv_notifications for the close label's ALIGN_TOP and ALIGN_BOTTOM.
	 */
	private final int id_rl_top = 0xAF000004;
	private final int id_tv_notifications = 0xAF000005;
	private final int id_bvs = 0xAF000007;
	private final int id_tv_clear = 0xAF00000A;
	private final int id_rl_bottom = 0xAF00000B;
	private final int id_tv_send = 0xAF00000C;
	public final int id_tv_close = 0xAF000008;
	
	public final TextView tv_notifications, tv_close, tv_back;
	public final ImageView iv_logo;
	public final af_gradientbutton tv_clear, tv_send;

	public final ViewSwitcher vs, bvs;
	public final ListView lv;
	public final ProgressBar pb;
	public final WebView wv;

	public af_xml_notificationswall(final Context context) {
		super(context);

		final af_Lang lang = af_Lang.getInstance(context);
		final float scale = context.getResources().getDisplayMetrics().density;
		final Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        final boolean noIcons;
        // Button icons are dropped on small-screen layouts and on portrait low-density displays,
        // and noIcons is simply true when either af_Reflect check fails. For example, a 240x320
        // portrait low-density screen yields true, while the same screen in landscape with a
        // normal size class yields false.
        if(af_Reflect.has_densityDpi() && af_Reflect.has_screenLayout())
            noIcons = ((af_Reflect.try_get_screenLayout(getResources().getConfiguration())&Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL ||
                    ( (display.getHeight() > display.getWidth() && af_Reflect.try_get_densityDpi(context.getResources().getDisplayMetrics()) == DisplayMetrics.DENSITY_LOW) ));
        else
            noIcons = true;
		
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		// 10 dp of side padding and 2 dp on top, with the same multiply-and-add-0.5 rounding used
		// for every size below: at density 2, 10 dp is (int) 20.5 = 20 px.
		this.setPadding((int) (10.0f * scale + 0.5f), (int) (2.0f * scale + 0.5f), (int) (10.0f * scale + 0.5f), 0 );
		setBackgroundColor(0xF2000000);

		RelativeLayout rl_top = new RelativeLayout(context);
        rl_top.setId(id_rl_top);
		rl_top.setBackgroundColor(0xFF000000);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		rl_top.setLayoutParams(lp);
		rl_top.setPadding(0, (int) (2.0f * scale + 0.5f), 0, (int) (2.0f * scale + 0.5f));
		
		addView(rl_top);

		// the "notifications" title
		tv_notifications = new TextView(context);
        tv_notifications.setId(id_tv_notifications);
		tv_notifications.setTextColor(0xFFFFFFFF);
        tv_notifications.setTypeface(Typeface.DEFAULT_BOLD);
        // The count in the title starts at 0; nothing in this class updates it.
        tv_notifications.setText(String.format(Locale.getDefault(), "%s (0)", lang.getLocalizedString(af_Lang.S_NOTIFICATION)));
        tv_notifications.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tv_notifications.setLayoutParams(lp2);
		
		rl_top.addView(tv_notifications);

		tv_close = new TextView(context);
        tv_close.setId(id_tv_close);
		tv_close.setText(lang.getLocalizedString(af_Lang.S_CLOSE));
        tv_close.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		tv_close.setTextColor(0xFFFFFFFF);
        tv_close.setTypeface(Typeface.DEFAULT_BOLD);
		lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp2.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        // Aligning top and bottom with the title puts the close label on the title's line and
        // height, at the header's right edge.
        lp2.addRule(ALIGN_TOP, id_tv_notifications);
        lp2.addRule(ALIGN_BOTTOM, id_tv_notifications);
		tv_close.setLayoutParams(lp2);
		tv_close.setCompoundDrawablePadding((int)(2.0f*scale+0.5f));
        af_ImageLoader.start((int)(20.0f*scale+0.5f), "http://static.vendor.example/sdk/android/close.png", tv_close, 2, false);
		
		rl_top.addView(tv_close);

		// containing LinearLayout for the "mark all read" and feedback buttons (100% width, wrap_content height, 2 buttons with a spacer between)
		iv_logo = new ImageView(context);
		
		// The layout is horizontal by default. Two buttons weighted 10 and a spacer weighted 1,
		// all with zero width, split the width 10:1:10; across 420 px each button gets 200 px and
		// the spacer 20 px.
		LinearLayout ll_buttons = new LinearLayout(context);
		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		ll_buttons.setLayoutParams(lp3);
		
		// "mark all notifications read" button
        tv_clear = new af_gradientbutton(context, false);
		tv_clear.setId(id_tv_clear);
        tv_clear.setText(lang.getLocalizedString(af_Lang.S_ALL_READ));
        tv_clear.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		tv_clear.setShadowLayer(1.0f, 0.0f, -1.0f, 0xFF444444);
        tv_clear.setGravity(Gravity.CENTER);
        // The button height is computed once here: 35 dp when the display is taller than wide, 30
        // dp otherwise, which at density 2 is 70 px versus 60 px.
        final LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, (int)(((display.getHeight() > display.getWidth()) ? 35 : 30) * scale + 0.5f), 10.0f);
        // af_ImageLoader.start is called for a button only when noIcons is false.
        if(!noIcons)
        {
            tv_clear.setCompoundDrawablePadding((int) (2.0f * scale + 0.5f));
            af_ImageLoader.start((int)(20.0f*scale+0.5f), "http://static.vendor.example/sdk/android/read.png", tv_clear, 0, false);
        }
		tv_clear.setLayoutParams(llp);
        tv_clear.setPadding((int)(5.0f*scale+0.5f),(int)(5.0f*scale+0.5f),(int)(5.0f*scale+0.5f),(int)(5.0f*scale+0.5f));
		
		ll_buttons.addView(tv_clear);
		
		View dummy = new View(context);
		LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(0, 0, 1.0f);
		dummy.setLayoutParams(llp1);
		
		ll_buttons.addView(dummy);
		
		// "send feedback" button
        tv_send = new af_gradientbutton(context, true);
		tv_send.setId(id_tv_send);
        tv_send.setText(lang.getLocalizedString(af_Lang.S_SEND_FEEDBACK));
        tv_send.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		tv_send.setTextColor(0xFFFFFFFF);
		tv_send.setShadowLayer(1.0f, 0.0f, -1.0f, 0xFF444444);
		// One line with marquee ellipsizing, so a long localized label does not wrap to a second
		// line inside the fixed button height.
		tv_send.setLines(1);
		tv_send.setEllipsize(TruncateAt.MARQUEE);
		tv_send.setScrollContainer(false);
		tv_send.setGravity(Gravity.CENTER);
        final LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(0, (int)(((display.getHeight() > display.getWidth()) ? 35 : 30) * scale + 0.5f), 10.0f);
		if(!noIcons)
        {
            tv_send.setCompoundDrawablePadding((int) (2.0f * scale + 0.5f));
            af_ImageLoader.start((int)(20.0f*scale+0.5f), "http://static.vendor.example/sdk/android/feedback.png", tv_send, 0, false);
        }
		tv_send.setLayoutParams(llp2);
        tv_send.setPadding((int)(5.0f*scale+0.5f),(int)(5.0f*scale+0.5f),(int)(5.0f*scale+0.5f),(int)(5.0f*scale+0.5f));
		ll_buttons.addView(tv_send);
		
		// "back" button (hidden)
        tv_back = new af_gradientbutton(context, false);
        tv_back.setText(lang.getLocalizedString(af_Lang.S_BACK));
        tv_back.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		tv_back.setTextColor(0xFFFFFFFF);
		tv_back.setShadowLayer(1.0f, 0.0f, -1.0f, 0xFF444444);
		tv_back.setGravity(Gravity.CENTER);
		if(!noIcons)
        {
			tv_back.setCompoundDrawablePadding((int) (5.0f * scale + 0.5f));
			af_ImageLoader.start_hidden((int)(20.0f*scale+0.5f), "http://static.vendor.example/sdk/android/back.png", tv_back, 0, false);
        }
		// Its width wraps the text, but it uses the same orientation-dependent 35 or 30 dp height
		// as the other buttons.
		final LinearLayout.LayoutParams llp3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int)(((display.getHeight() > display.getWidth()) ? 35 : 30) * scale + 0.5f));
		tv_back.setLayoutParams(llp3);
        tv_back.setPadding((int)(5.0f*scale+0.5f),(int)(5.0f*scale+0.5f),(int)(10.0f*scale+0.5f),(int)(5.0f*scale+0.5f));
        
   

		
		// The bottom bar is pinned to the parent's bottom; bvs is placed ABOVE it by id, and vs
		// above bvs.
		RelativeLayout rl_bottom = new RelativeLayout(context);
        rl_bottom.setId(id_rl_bottom);
		rl_bottom.setBackgroundColor(0xFF000000);
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		rl_bottom.setLayoutParams(lp);
		
		addView(rl_bottom);
		
		TextView tv_logo = new TextView(context);
		tv_logo.setTextColor(0xFFFFFFFF);
		tv_logo.setText(lang.getLocalizedString(af_Lang.S_POWERED_BY));
		tv_logo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
		tv_logo.setPadding(0, 0, 0, (int)(2.0f*scale+0.5f));
		lp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp2.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		tv_logo.setCompoundDrawablePadding((int)(2.0f*scale+0.5f));
        af_ImageLoader.start((int)(14.0f*scale+0.5f), "http://static.vendor.example/sdk/android/vendor_logo.png", tv_logo, 2, false);
		tv_logo.setLayoutParams(lp2);
		// Starts INVISIBLE, so it keeps its space in the bottom bar without being drawn.
		tv_logo.setVisibility(INVISIBLE);
		
		rl_bottom.addView(tv_logo);
		
		// One listener serves both dialog buttons and branches on which was pressed. The positive
		// one opens a web page through an ACTION_VIEW intent and records event "16"; any other
		// button dismisses and records event "17". AlertDialog buttons close the dialog
		// themselves, so the positive branch needs no dismiss.
		final DialogInterface.OnClickListener logopopupclicker = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int btn) {
                if(btn == DialogInterface.BUTTON_POSITIVE)
                {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/fromsdk")));
                    new af_db.SetEventTask().execute(context, null, "16", false);
                } else {
                    di.dismiss();
                    new af_db.SetEventTask().execute(context, null, "17", false);
                }
            }
        };
		
		tv_logo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog is built on every tap from the context given to the constructor;
				// showing it needs a context able to host windows, such as an Activity.
				AlertDialog.Builder b = new AlertDialog.Builder(context);
                b.setMessage(af_Lang.getInstance(context).getLocalizedString(af_Lang.S_VISIT_AF));
                b.setPositiveButton(android.R.string.yes, logopopupclicker);
                b.setNegativeButton(android.R.string.no, logopopupclicker);

                b.create().show();
			}
		});
		// setting the viewswitcher for the buttons (displayed between the bottom bar & the notifications list)
		bvs = new ViewSwitcher(context);
        bvs.setId(id_bvs);
		lp3 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Sits directly above the bottom bar at full width, with 5 dp of padding above and below
		// its current child.
		lp3.addRule(RelativeLayout.ABOVE, id_rl_bottom);
		bvs.setLayoutParams(lp3);
		bvs.setPadding(0, (int) (5.0f * scale + 0.5f), 0, (int) (5.0f * scale + 0.5f));
		bvs.setBackgroundColor(0xFF000000);
		// Child order matters: a ViewSwitcher first shows its first child, so the button pair is
		// visible and the back button waits as the next view.
		bvs.addView(ll_buttons);
		bvs.addView(tv_back);

		addView(bvs);

		// setting up the viewswitcher for the list/webview
		vs = new ViewSwitcher(context);

		// aligning the viewswitcher below the header bar and above the buttons
		lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// BELOW the header and ABOVE the button switcher, so the list or page fills exactly the
		// height left between them.
		lp.addRule(RelativeLayout.BELOW, id_rl_top);
		lp.addRule(RelativeLayout.ABOVE, id_bvs);

		vs.setLayoutParams(lp);

		addView(vs);

		// setting up the listview
		lv = new ListView(context);
		lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		lv.setBackgroundColor(0xFFFFFFFF);
		lv.setLayoutParams(lp);
		lv.setVerticalScrollBarEnabled(false);
		lv.setDividerHeight(0);

		// The list is vs's first child, so it is what the wall shows at first.
		vs.addView(lv);

		FrameLayout fl = new FrameLayout(context);
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		fl.setLayoutParams(lp);

		pb = new ProgressBar(context);

		pb.setIndeterminate(true);

		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		pb.setLayoutParams(flp);

		wv = new WebView(context);

		WebSettings wvSettings = wv.getSettings();
		// No caching: pages are loaded without the cache and no drawing cache is kept between
		// draws.
		wvSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		wvSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		wv.setPersistentDrawingCache(WebView.PERSISTENT_NO_CACHE);
        wv.setAlwaysDrawnWithCacheEnabled(false);
		// Focusable in touch mode so form fields in a loaded page can take keyboard focus.
		wv.setFocusable(true);
		wv.setFocusableInTouchMode(true); 

		flp = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		wv.setLayoutParams(flp);

		fl.addView(wv);
		// Added after the WebView, so the indeterminate spinner is drawn on top of it, centred by
		// its FrameLayout gravity.
		fl.addView(pb);

		// The FrameLayout is vs's second child, reached by switching vs away from the list.
		vs.addView(fl);
	}
}
