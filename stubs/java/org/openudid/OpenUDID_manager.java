// Stand-in for OpenUDID's Android library (org.openudid.OpenUDID_manager), which no registry serves: the id is
// a random 64-bit hex number, made once and kept in the app's shared preferences.
package org.openudid;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class OpenUDID_manager {
	public static final String PREFS_NAME = "openudid_prefs";
	public static final String PREF_KEY = "openudid";

	private static String OpenUDID = null;
	private static boolean mInitialized = false;

	public static void sync(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String id = prefs.getString(PREF_KEY, null);

		if (id == null) {
			id = String.format("%016x", new SecureRandom().nextLong());
			prefs.edit().putString(PREF_KEY, id).commit();
		}
		OpenUDID = id;
		mInitialized = true;
	}

	public static boolean isInitialized() {
		return mInitialized;
	}

	public static String getOpenUDID() {
		return OpenUDID;
	}
}
