package com.norvinex.appbooster.jar.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.view.View;

// The mark on the left of an unread notification: a top-down blue gradient bar of the given size
public class af_unreadmarker extends View {

	// colors for top-down gradient
	private static final int[] marker_colors = new int[]{0xFF3FA9F5, 0xFF1C6FB5};

	private final GradientDrawable mMark;

	public af_unreadmarker(final Context context, final int width, final int height) {
		super(context);
		mMark = new GradientDrawable(Orientation.TOP_BOTTOM, marker_colors);
		mMark.setBounds(0, 0, width, height);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		mMark.draw(canvas);
	}
}
