package com.norvinex.appbooster.jar.tools;

/**
 * Custom gradients of the wall's buttons. None is set: the buttons keep their own looks.
 */
public final class af_CustomGradient {

	private static af_CustomGradient sInstance = null;

	private boolean mUsingCustomGradients = false;

	private af_CustomGradient() {
	}

	public static synchronized af_CustomGradient getInstance() {
		if (sInstance == null) {
			sInstance = new af_CustomGradient();
		}
		return sInstance;
	}

	/**
	 * @return true if custom gradients replace the buttons' looks
	 */
	public boolean isUsingCustomGradients() {
		return mUsingCustomGradients;
	}
}
