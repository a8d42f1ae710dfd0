/*
 * Builds, in code, one fixed-height list row for a notification, styled from its read, bgcolor,
 * iconurl, smalliconurl, sponsored and goOut fields. The constructor stacks a background, two 1 dp
 * separator lines, an unread marker strip, an icon, a bold one-line title, a two-line content text
 * and a bottom-right tag. It places them with RelativeLayout rules that point at the marker's and
 * icon's ids. No text or image is set here and the icon starts GONE, so content reaches the row
 * through the public view fields.
 */
package com.norvinex.appbooster.jar.xml;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvinex.appbooster.jar.tools.af_Notification;
import com.norvinex.appbooster.jar.views.af_unreadmarker;

public class af_xml_notification extends RelativeLayout {

    private float mScale;
    /**
     * Fixed ids that the RIGHT_OF and ALIGN_TOP rules below point at.
     */
    final int id_iv_icon = 0xAF000002, id_tv_title = 0xAF000003, id_unread = 0xAF000004;

    public final ImageView iv_icon;
    public final TextView tv_title, tv_content, tv_sponsored;

    // colors for top-down gradient (unread notifications)
    final int[] unread_bg_colors = new int[]{0xFFF6F6F6, 0xFFEEEEEE};

    // colors for top-down gradient (sponsored tag)
    final int[] sponsored_colors = new int[]{0xFF646464, 0xFF454545};

    public af_xml_notification(Context context, af_Notification notif) {
        super(context);

        // Sizes are in dp; the row height is iconsize + bottommargin + topmargin = 48 + 12 + 8 =
        // 68 dp, which at density 1.5 becomes dpToPx(68) = 102 px.
        final int iconsize = 48, topmargin = 8, bottommargin = 12;

        // Must be read before the first dpToPx call, since dpToPx multiplies by it; while it is
        // still 0 every size would come out as 0 px.
        mScale = context.getResources().getDisplayMetrics().density;

        final int iconSpace = iconsize + bottommargin;

        // setting the bg color/grad of the view
        this.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, dpToPx(iconSpace + topmargin)));
        // Unread rows use the notification's own bgcolor when one is given, else a light top-down
        // gradient; read rows get a flat colour equal to the gradient's lower stop.
        if (!notif.read) {
            if (notif.bgcolor != null)
                this.setBackgroundColor(notif.bgcolor);
            else
                this.setBackgroundDrawable(new GradientDrawable(Orientation.TOP_BOTTOM, unread_bg_colors));
        } else {
            this.setBackgroundColor(0xFFEEEEEE);
        }

        // setting the upper separator line
        LinearLayout lltop = new LinearLayout(context);
        lltop.setBackgroundColor(0xFFFFFFFF);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, dpToPx(1));
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        lltop.setLayoutParams(lp);

        addView(lltop);

        // setting the lower separator line
        LinearLayout llbottom = new LinearLayout(context);
        llbottom.setBackgroundColor(0xFFAAAAAA);
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, dpToPx(1));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        llbottom.setLayoutParams(lp);

        addView(llbottom);

        // adding the 'unread notification' marker
        af_unreadmarker unread = new af_unreadmarker(context, dpToPx(4), dpToPx(iconSpace + topmargin));
        // The id lets the icon and the content text sit RIGHT_OF this strip, which is 5 dp wide
        // and as tall as the row.
        unread.setId(id_unread);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(dpToPx(5), ViewGroup.LayoutParams.FILL_PARENT);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        lp2.setMargins(0, 0, dpToPx(5), 0);
        unread.setLayoutParams(lp2);

        // INVISIBLE rather than GONE keeps the strip's 5 dp width in the layout, so icon and text
        // start at the same x in read and unread rows.
        if (notif.read)
            unread.setVisibility(View.INVISIBLE);

        addView(unread);

        // adding the icon
        iv_icon = new ImageView(context);
        iv_icon.setId(id_iv_icon);
        lp2 = new RelativeLayout.LayoutParams(dpToPx(iconsize), dpToPx(iconsize));
        lp2.addRule(RelativeLayout.RIGHT_OF, id_unread);
        lp2.setMargins(0, dpToPx(topmargin), dpToPx(5), 0);
        iv_icon.setLayoutParams(lp2);
        iv_icon.setScaleType(ScaleType.FIT_XY);
        // Starts hidden and with no image; the title's RIGHT_OF rule still names it, and when
        // iconurl is set the title aligns with its top, which sits 8 dp down.
        iv_icon.setVisibility(View.GONE);

        addView(iv_icon);

        tv_title = new TextView(context);
        lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        tv_title.setId(id_tv_title);
        tv_title.setTypeface(Typeface.DEFAULT_BOLD);
        tv_title.setTextColor(!notif.read ? 0xFF171717 : 0xFF999999);
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tv_title.setSingleLine(true);
        tv_title.setCompoundDrawablePadding(dpToPx(2));
        tv_title.setEllipsize(TruncateAt.END);
        lp2.addRule(RelativeLayout.RIGHT_OF, id_iv_icon);

        // With a large icon url the title's top lines up with the icon's top; with only a small
        // icon url the 8 dp top margin is set directly; with neither, a 6 dp left margin is added
        // as well.
        if (notif.iconurl != null) {
            lp2.addRule(RelativeLayout.ALIGN_TOP, id_iv_icon);
        } else if (notif.smalliconurl != null) {
            lp2.setMargins(0, dpToPx(topmargin), 0, 0);
        } else {
            lp2.setMargins(dpToPx(6), dpToPx(topmargin), 0, 0);
        }
        tv_title.setLayoutParams(lp2);

        addView(tv_title);

        tv_content = new TextView(context);

        tv_content.setTextColor(!notif.read ? 0xFF171717 : 0xFF999999);
        tv_content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        // Placed right of the marker rather than the icon, so the two content lines start at the
        // marker's edge along the row's bottom.
        lp2.addRule(RelativeLayout.RIGHT_OF, id_unread);
        // The same 6 dp left margin the title gets when neither icon url is set, so both text
        // blocks share one left edge.
        if (notif.iconurl == null && notif.smalliconurl == null) {
            lp2.setMargins(dpToPx(6), 0, 0, 0);
        }
        tv_content.setLayoutParams(lp2);
        tv_content.setLines(2);
        tv_content.setEllipsize(TruncateAt.END);

        addView(tv_content);

        // Sponsored wins over goOut; every branch assigns tv_sponsored because it is a final
        // field, which Java requires to be set exactly once on each path.
        if(notif.sponsored) {
        	tv_sponsored = new TextView(context);
        	GradientDrawable d = new GradientDrawable(Orientation.TOP_BOTTOM, sponsored_colors);
        	d.setCornerRadius(dpToPx(4));
        	tv_sponsored.setBackgroundDrawable(d);
        	tv_sponsored.setTextColor(0xFFFFFFFF);
        	tv_sponsored.setPadding(dpToPx(4), dpToPx(1), dpToPx(4), dpToPx(1));
        	tv_sponsored.setTypeface(Typeface.DEFAULT_BOLD);
        	tv_sponsored.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        	lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        	lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        	lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        	lp2.setMargins(0, 0, dpToPx(2), dpToPx(2));
        	tv_sponsored.setLayoutParams(lp2);
        	
        	addView(tv_sponsored);
        } else if(notif.goOut) {
        	// No badge here: a plain bold 12 dp label that follows the same read/unread text
        	// colours as the title.
        	tv_sponsored = new TextView(context);
        	tv_sponsored.setTypeface(Typeface.DEFAULT_BOLD);
            tv_sponsored.setTextColor(!notif.read ? 0xFF171717 : 0xFF999999);
            tv_sponsored.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            tv_sponsored.setCompoundDrawablePadding(dpToPx(2));
            lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        	lp2.setMargins(0, 0, dpToPx(1), dpToPx(1));
        	tv_sponsored.setLayoutParams(lp2);
        	
        	addView(tv_sponsored);
        } else {
        	// With neither flag set, an empty, unstyled TextView is still created and added, so
        	// tv_sponsored is never null.
        	tv_sponsored = new TextView(context);
        	lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        	lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        	lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        	lp2.setMargins(0, 0, dpToPx(1), dpToPx(1));
        	
        	addView(tv_sponsored);
        }
        
    }

    /**
     * Converts dp to whole pixels, rounding to the nearest by adding 0.5 before truncating: at
     * density 1.5, 5 dp gives 7.5 + 0.5 = 8 px, and 4 dp gives 6 + 0.5 = 6.5, truncated to 6 px.
     */
    private int dpToPx(float dp) {
        return (int) (dp * mScale + 0.5f);
    }
}
