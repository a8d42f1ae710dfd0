package com.melrovel.android.extension;

import android.content.Context;
import android.content.SharedPreferences;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class ExpansionFile implements FREFunction {
	private static final String EXPANSION_PREFERENCES = "KA_ANE_EXPANSION";
	private static final String EXPANSION_PREFERENCES_KEY_PATH = "EXPANSION_PREFERENCES_KE_PATH";
	private static final String EXPANSION_PREFERENCES_KEY_VERSION = "EXPANSION_PREFERENCES_KEY_VERSION";

	/**
	 * Stores the expansion file path in the shared preferences.
	 * 
	 * @param context
	 *            - the context used to access the shared preferences
	 * @param filePath
	 *            - the path to expansion file path
	 */
	public static void storeFilePath(Context context, String filePath) {
		SharedPreferences.Editor editor = context.getSharedPreferences(EXPANSION_PREFERENCES, Context.MODE_PRIVATE).edit();

		editor.putString(EXPANSION_PREFERENCES_KEY_PATH, filePath);
		editor.commit();
	}

	/**
	 * @param context
	 * @return the expansion path if the preferences are set, or null
	 */
	public static String restoreFilePath(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(EXPANSION_PREFERENCES, Context.MODE_PRIVATE);

		return prefs.getString(EXPANSION_PREFERENCES_KEY_PATH, null);
	}

	public FREObject call(FREContext context, FREObject[] args) {

		FREObject freObjectResult = null;
		Context activityContext = context.getActivity();
		String expansionPath = restoreFilePath(activityContext);

		try {
			freObjectResult = FREObject.newObject(expansionPath);
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}

		return freObjectResult;
	}

	/**
	 * 
	 * @param context
	 * @param expectedVersionCode
	 * @return true if the expansion files for the expected version code was validated
	 */
	public static boolean isExpansionFileValidated(Context context, int expectedVersionCode) {
		SharedPreferences prefs = context.getSharedPreferences(EXPANSION_PREFERENCES, Context.MODE_PRIVATE);
		int storedVersionCode = prefs.getInt(EXPANSION_PREFERENCES_KEY_VERSION, -1);

		return (storedVersionCode == expectedVersionCode);
	}
	
	/**
	 * Marks the expansion file of the given version code as validated.
	 * 
	 * @param context
	 *            - the current context
	 * @param versionCode
	 *            - the version code
	 */
	public static void setExpansionFileValidated(Context context, int versionCode) {

		SharedPreferences.Editor editor = context.getSharedPreferences(EXPANSION_PREFERENCES, Context.MODE_PRIVATE).edit();

		editor.putInt(EXPANSION_PREFERENCES_KEY_VERSION, versionCode);
		editor.commit();
	}
}
