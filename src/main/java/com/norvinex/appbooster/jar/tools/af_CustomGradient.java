package com.norvinex.appbooster.jar.tools;

/**
 * Custom gradients of the wall's buttons. None is set: the buttons keep their own looks.
 */
public final class af_CustomGradient {

	private static final af_CustomGradient sInstance = new af_CustomGradient();

	private af_CustomGradient() {
	}

	public static af_CustomGradient getInstance() {
		return sInstance;
	}

	/**
	 * @return true if custom gradients replace the buttons' looks: never, as none can be set
	 */
	public boolean isUsingCustomGradients() {
		return false;
	}
}
