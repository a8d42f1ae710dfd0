package com.norvinex.appbooster.jar;

/**
 * Implemented by the app: receives the in-app actions of the notifications of type 11.
 */
public interface af_InAppActionManager {

	/**
	 * Called when the user clicks a notification of type 11.
	 *
	 * @param trigger the notification's inAppActionTrigger
	 * @param arg the notification's inAppActionArg
	 */
	public void launchInAppAction(String trigger, String arg);
}
