package com.norvinex.appbooster.jar.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.norvinex.appbooster.jar.af_Config;
import com.norvinex.appbooster.jar.af_Log;
import com.norvinex.appbooster.jar.af_NotificationsManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is dedicated to provide utils related to device configuration. It should not be instantiated, and methods
 * accessed directly.
 */
public final class af_DeviceConfiguration {

	private static final String TAG = "af_DeviceConfiguration ";

	private static String sChangedConfig = null; // Cached changed config not saved yet
	/**
	 * The flag is set once and never reset here. After the first call, every call returns the
	 * cached value for the life of the process, and saveConfig clears that cached value to null.
	 */
	private static boolean sCheckedForChangesFlag = false; // Cache whether we checked if config has changed yet

	private static final String PREFS_KEY_CONFIG = "config";
	// web service JSON tags
	private static final String WS_DEVICE_BRAND = "brand";
	private static final String WS_DEVICE_LOCALE = "locale";
	private static final String WS_DEVICE_MODEL = "model";
	private static final String WS_DEVICE_OS = "deviceos";
	private static final String WS_DEVICE_TYPE_OLD = "devicetype";
	private static final String WS_DEVICE_ID_JSONROOT = "deviceid";
	private static final String WS_DEVICE_TIMEZONE = "tz";
	private static final String WS_DEVICE_ISADVERTISERID = "is_ad_id"; // Old advertising id tag
	private static final String WS_DEVICE_API_LEVEL = "api_level";
	private static final String WS_DEVICE_TYPE = "type";

	public static final String WS_DEVICE_CONFIG_ANDOROID_JSONROOT = "config_android";
	public static final String WS_HOST_APP_APPBOOSTER_SDK_VERSION = "sdkv";
	public static final String WS_HOST_APP_APPBOOSTER_SDK_VERSION_JSONROOT = "sdkversion";
	public static final String WS_HOST_APP_VERSION = "appv";
	private static final String WS_DEVICE_SDK_TOKEN_JSONROOT = "sdktoken";
	// same as above
	public static final String WS_HOST_APP_VERSION_OLD = "appversion";
	private static final String WS_SDK_VERSION_OLD = "sdkVersion";

	// Network platform
	private static final String WS_NETWORK_PROVIDER = "netProvider";
	private static final String WS_NETWORK_TYPE = "netType";
	private static final String WS_NETWORK_SUBTYPE = "netSubtype";
	private static final String WS_NETWORK_ISROAMING = "netIsRoam";

	private af_DeviceConfiguration() {
		// Prevents instantiation
		throw new UnsupportedOperationException();
	}

	/**
	 * this method returns the device's current configuration if it differs from the latest registered version, null
	 * otherwise. note that. once called, subsequent calls return the cached result and won't update if device's
	 * config changed.
	 * 
	 * @param c - a context used to get preferences.
	 * @return a string encoding the current config, null if it's unchanged from the last one.
	 */
	public static String getDeviceConfigIfChanged(Context c) {
		if (!sCheckedForChangesFlag) {
			String deviceConfig = getCurrentConfig(c);
			// get last saved config
			if (deviceConfig == null) {
				// If the current config is null, the stored one is used instead. Compared with
				// itself it never counts as changed, so nothing is reported.
				deviceConfig = getLastKnownConfig(c);
			}
			// This only compares. Nothing is stored here, so saveConfig must be called after the
			// config has been sent.
			if (hasConfigChanged(c, deviceConfig)) {
				// a change was detected, set cache
				sChangedConfig = deviceConfig;
			} else {
				// don't send any new changes
				sChangedConfig = null;
			}

			sCheckedForChangesFlag = true;
		}
		return sChangedConfig;
	}

	/** Gets last stored config or null */
	public static String getLastKnownConfig(Context appContext) {

		if (appContext == null) {
			return null;
		}
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
		return sp.getString(PREFS_KEY_CONFIG, null);

	}

	/**
	 * Method used to create a JSon string payload. it contains config_android, deviceId and
	 * sdkToken. Use a device id key as string.
	 */
	public static String createDevicePayloadJSon(Context appContext,
	        String deviceID,
	        String sdkToken) {

		// Create final JSON object and the inner request JSON object
		JSONObject payloadRootJSon = new JSONObject();
		JSONObject androidConfigJSon = new JSONObject();

		try {

			// org.json drops the key when the value is null, so a null deviceID or sdkToken leaves
			// that key out of the payload.
			payloadRootJSon.put(WS_DEVICE_ID_JSONROOT, deviceID);
			payloadRootJSon.put(WS_DEVICE_SDK_TOKEN_JSONROOT, sdkToken);
			payloadRootJSon.put(WS_HOST_APP_APPBOOSTER_SDK_VERSION_JSONROOT,
			        af_utils.getAppBoosterJARVersionAsStr());

			// androidConfig = { android config values}
			androidConfigJSon.put(WS_DEVICE_CONFIG_ANDOROID_JSONROOT,
			        getCurrentConfigAsJSonObject(appContext));

			// put androidConfig into RequestRootJSon, as RequestRootJSon = {deviceid, sdktoken,requests{android config
			// values}}
			payloadRootJSon.put("requests", androidConfigJSon);

		} catch (JSONException ex) {
			af_Log.e(TAG, ex.getMessage());
		}

		return payloadRootJSon.toString();

	}

	private static JSONObject getCurrentConfigAsJSonObject(Context appContext) {

		JSONObject deviceConf = new JSONObject();
		int thisJARVersion = af_utils.getAppBoosterJARVersionAsInt();
		try {

			// deviceos is written for every version. The pre-104 branch below writes the same
			// value again.
			try { // fallback for all versions
				deviceConf.put(WS_DEVICE_OS, URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8"));
			} catch (java.io.UnsupportedEncodingException e) {
			}
			// The language code is lowercased with Locale.US, so locale-specific case rules (such
			// as Turkish dotted and dotless i) cannot alter it. For example "EN" becomes "en".
			deviceConf.put(WS_DEVICE_LOCALE, Locale.getDefault().getLanguage().toLowerCase(Locale.US));

			// Versions below 104 send the legacy keys. From 104 onward, the newer key set is sent
			// instead.
			if (thisJARVersion < 104) {
				try { // fallback for < 104 versions
					deviceConf.put(WS_DEVICE_OS, URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8"));
					deviceConf.put(WS_DEVICE_TYPE_OLD, URLEncoder.encode(Build.MODEL, "UTF-8"));
				} catch (java.io.UnsupportedEncodingException ex) {
					ex.getStackTrace();
				}
				deviceConf.put(WS_SDK_VERSION_OLD, af_Config.APPBOOSTER_VERSION);
			} else if (thisJARVersion >= 104) {
				// Concatenating with "" always gives a String. A null version is sent as "null".
				deviceConf.put(WS_HOST_APP_VERSION, "" + af_utils.getHostAppVersionAsStr(appContext));
				deviceConf.put(WS_HOST_APP_APPBOOSTER_SDK_VERSION, af_Config.APPBOOSTER_VERSION);

				try {
					// The API level is sent as a string, for example 19 becomes "19".
					deviceConf.put(WS_DEVICE_API_LEVEL, URLEncoder.encode(af_utils.getAPILevel() + "", "UTF-8"));
				} catch (java.io.UnsupportedEncodingException e) {
				}

				try {
					deviceConf.put(WS_DEVICE_TYPE, URLEncoder.encode(af_utils.getDeviceType(appContext), "UTF-8"));
				} catch (java.io.UnsupportedEncodingException e) {
				}

				try {
					deviceConf.put(WS_DEVICE_BRAND, URLEncoder.encode(Build.BRAND, "UTF-8"));
				} catch (java.io.UnsupportedEncodingException e) {
				}

				try {
					deviceConf.put(WS_DEVICE_MODEL, URLEncoder.encode(Build.MODEL, "UTF-8"));
				} catch (java.io.UnsupportedEncodingException e) {
				}

				try { // old flag still broadcasted for compatibility
					deviceConf.put(WS_DEVICE_ISADVERTISERID,
					        URLEncoder.encode(af_NotificationsManager.getIsAdvertiserID() ? "1" : "0", "UTF-8"));
				} catch (java.io.UnsupportedEncodingException e) {
				}

				deviceConf.put(WS_DEVICE_TIMEZONE, af_utils.getTimeZoneAsGMTOffset());

				deviceConf.put(WS_DEVICE_LOCALE, Locale.getDefault().getLanguage().toLowerCase(Locale.US));

				af_NetworkInfo netInfo = af_NetworkInfo.getInstance(appContext.getApplicationContext());

				deviceConf.put(WS_NETWORK_PROVIDER, netInfo.getNetworkProvider());
				deviceConf.put(WS_NETWORK_TYPE, netInfo.getNetworkType());
				deviceConf.put(WS_NETWORK_SUBTYPE, netInfo.getNetworkSubType());
				// Roaming is sent as the number 1 or 0, not as a boolean.
				deviceConf.put(WS_NETWORK_ISROAMING, netInfo.isRoaming() ? 1 : 0);

			} else {
				throw new RuntimeException(
				        "AppBooster jar version is incorrect or absent - Appbooster library release number somehow not found!!");
			}

		} catch (JSONException e) {
			// Any JSONException discards the whole object, and null is returned instead of a
			// partial config.
			deviceConf = null;
		}

		return deviceConf;
	}

	// get current config
	private static String getCurrentConfig(Context c) {

		JSONObject deviceConf = getCurrentConfigAsJSonObject(c);
		return deviceConf.toString();

	}

	/**
	 * checks to see if the current config has changed. if needed, store the current config using saveConfig.
	 * 
	 * @param c
	 * @param keyName
	 * @param newConfig
	 * @return true if the config differs from the stored one
	 */
	public static boolean hasConfigChanged(Context c, String keyName, String newConfig) {
		if (newConfig != null) {

			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);

			// get last saved config
			String oldConfig = sp.getString(keyName, null);

			// A missing stored value always counts as a change. A null newConfig never does.
			// Otherwise any textual difference counts.
			if ((oldConfig == null) || (newConfig.compareTo(oldConfig) != 0)) {

				// config has changed
				return true;
			}
		}
		return false;
	}

	public static boolean hasConfigChanged(Context c, String newConfig) {
		return hasConfigChanged(c, PREFS_KEY_CONFIG, newConfig);
	}

	/**
	 * save the current config using shared prefs.
	 * 
	 * @param c
	 * @param keyName
	 * @param newConfig
	 */
	public static void saveConfig(Context c, String keyName, String newConfig) {
		// get Shared prefs manager
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor e = sp.edit();

		e.putString(keyName, newConfig);
		// commit writes synchronously, and its boolean result is not checked.
		e.commit();

		// release cache
		sChangedConfig = null;
	}

	public static void saveConfig(Context c, String newConfig) {
		saveConfig(c, PREFS_KEY_CONFIG, newConfig);
	}
}
