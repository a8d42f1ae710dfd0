package com.norvinex.appbooster.jar.xml;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

// Animations of the notifications wall's ViewSwitcher: the feedback slides, the web view fades
public final class af_xml_animations {

	private static final long DURATION_MS = 300;

	private af_xml_animations() {
		throw new UnsupportedOperationException();
	}

	// slides in from the bottom
	public static Animation slide_up_in() {
		return timed(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f), DURATION_MS, null);
	}

	// slides out to the bottom
	public static Animation slide_down_out() {
		return timed(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f), DURATION_MS, null);
	}

	public static Animation fade_in(final Animation.AnimationListener listener) {
		return timed(new AlphaAnimation(0.0f, 1.0f), DURATION_MS, listener);
	}

	public static Animation fade_out(final Animation.AnimationListener listener) {
		return timed(new AlphaAnimation(1.0f, 0.0f), DURATION_MS, listener);
	}

	// keeps the view as it is for the given duration (the other view's animation)
	public static Animation no_anim(final long duration) {
		return timed(new AlphaAnimation(1.0f, 1.0f), duration, null);
	}

	private static Animation timed(final Animation a, final long duration, final Animation.AnimationListener listener) {
		a.setDuration(duration);
		if (listener != null) {
			a.setAnimationListener(listener);
		}
		return a;
	}
}
