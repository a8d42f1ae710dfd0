package com.norvinex.appbooster.jar.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.widget.TextView;

// A button of the notifications wall: a TextView on a rounded top-down gradient, blue when highlighted
// (send feedback), grey otherwise; its text is white, grey while disabled
public class af_gradientbutton extends TextView {

	// colors for top-down gradients
	private static final int[] highlighted_colors = new int[]{0xFF4C9BE2, 0xFF1D5FA6};
	private static final int[] plain_colors = new int[]{0xFF6A6A6A, 0xFF3A3A3A};

	public af_gradientbutton(final Context context, final boolean highlighted) {
		super(context);
		final GradientDrawable d = new GradientDrawable(Orientation.TOP_BOTTOM, highlighted ? highlighted_colors : plain_colors);
		d.setCornerRadius(4.0f * context.getResources().getDisplayMetrics().density + 0.5f);
		setBackgroundDrawable(d);
		setTextColor(new ColorStateList(new int[][]{new int[]{-android.R.attr.state_enabled}, new int[0]},
				new int[]{0xFF999999, 0xFFFFFFFF}));
		setClickable(true);
	}
}
