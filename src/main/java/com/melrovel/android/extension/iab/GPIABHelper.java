/*
 * Shared static billing state: a log tag, a request code, and the one IabHelper with its
 * initialized flag.
 */
package com.melrovel.android.extension.iab;

import com.google.android.vending.Iab.IabHelper;

public class GPIABHelper {
	public static final String TAG = "KA_ANE_IAB";

	public static int RC_REQUEST = 11001;
	
	public static IabHelper helper;
	public static boolean isInitialized;
}
