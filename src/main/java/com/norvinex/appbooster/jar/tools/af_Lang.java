/*
 * Supplies localized UI strings looked up by key, preferring a dictionary cached in the app's
 * files directory and falling back to a built-in English or French JSON table. One shared
 * instance, made by getInstance, fixes the language and country from the default locale and parses
 * the built-in table when constructed. initialize reads the cached file named after the
 * language-country tag, and when that yields nothing it starts a background download that writes
 * the response to that same file. getLocalizedString consults the cached dictionary first and the
 * built-in one second.
 */
package com.norvinex.appbooster.jar.tools;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.norvinex.appbooster.jar.af_Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class af_Lang {

	private final static String TAG = "af_Lang";

	public static final String S_SEND_FEEDBACK = "SENDFEEDBACK";
	public static final String S_POWERED_BY = "POWEREDBY";
	public static final String S_CLOSE = "CLOSE";
	public static final String S_BACK = "BACK";
	public static final String S_NOTIFICATION = "NOTIFICATION";
	public static final String S_NOTIFICATIONS = "NOTIFICATIONS";
	public static final String S_HAVE_NOTIF = "YOUHAVENOTIFICATIONS";
	public static final String S_NO_NOTIF = "YOUDONOTHAVENOTIFICATIONS";
	public static final String S_HAVE_X_NOTIF = "YOUHAVEXNOTIFICATIONS"; //"You have %d new notifications"
	public static final String S_VIEW = "VIEW";
	public static final String S_ALL_READ = "ALLREAD";
	public static final String S_LOADING = "LOADING";
	public static final String S_PROMOTED = "SPONSORED";
	public static final String S_VISIT_AF = "PROMPT_GO_TO_NORVINEX";
	public static final String S_MORE = "MORE";

	/**
	 * The %s receives the language-country tag, the same tag that names the cached file.
	 */
	private static final String DICT_DATA_URL = "http://sdk.vendor.example/ws/generic/dictionary.php?sets=COMMON,SDK&lang=%s";
	/**
	 * Takes the files directory and the tag, so a directory /x and tag fr-ca give
	 * /x/af_lang_fr-ca.json.
	 */
	private static final String LOCAL_DICT_DATA_PATH = "%s/af_lang_%s.json";

	/**
	 * Volatile so a thread reading the shared instance sees the reference last written.
	 */
	private static volatile af_Lang sThis = null;

	/**
	 * Stays null without a context or files directory, and then both reading the cache and
	 * downloading are skipped.
	 */
	private String mLocalPath = null;

	private final String mIsoLang;
	private final String mIsoCountry;
	private final String mIsoLangDashCountry;

	/**
	 * Null until a cached file has been read and parsed into a dictionary.
	 */
	private JSONObject mLang = null;
	private JSONObject mDefaultLang = null;

	// <editor-fold desc="Static stuff and Constructor">
	/**
	 * Resolves the local storage path and the current language, then loads the built-in default dictionary
	 *
	 * @param context
	 *            The Context used to locate the application files directory; may be null
	 */

	private af_Lang(Context context) {
		// Set the path for localization files
		if (context != null) {
			File floc = context.getFilesDir();
			if (floc != null) {
				mLocalPath = floc.getAbsolutePath();
			}
		}

		// Determine the language to use
		Locale loc = Locale.getDefault();
		// Lowercased with Locale.US so the "fr" check and the file name do not depend on the
		// device's casing rules.
		mIsoLang = loc.getLanguage().toLowerCase(Locale.US);
		mIsoCountry = loc.getCountry().toLowerCase(Locale.US);
		// A French Canadian locale gives "fr-ca"; a locale with no country gives "fr-".
		mIsoLangDashCountry = String.format(Locale.US, "%s-%s", mIsoLang, mIsoCountry);

		// Must run after mIsoLang is set, since the built-in table is chosen from it.
		buildDefaultDictionaryData();
	}

	/**
	 * Returns the shared instance, creating it on first use
	 *
	 * @param ctx
	 *            The Context used to create the instance if it does not exist yet
	 * @return The shared af_Lang instance
	 */
	public static af_Lang getInstance(Context ctx) {
		if (sThis == null) {
			sThis = new af_Lang(ctx);
		}
		return sThis;
	}

	public static void initialize(Context ctx) {
		af_Lang instance = getInstance(ctx);
		// False means no cached file existed or it could not be read and parsed, so a download is
		// started instead.
		if (!instance.buildDictionaryData()) {
			instance.new DictionaryDataDownloaderAsync().execute();
		}
	}

	private void buildDefaultDictionaryData() {
		try {
			// Only French has its own built-in table; every other language gets English.
			if (mIsoLang.equals("fr")) {
				mDefaultLang = new JSONObject(DEFAULT_LANG_FR);
			} else {
				mDefaultLang = new JSONObject(DEFAULT_LANG_EN);
			}
		} catch (JSONException jsone) {
			af_Log.e(TAG, jsone.getMessage());
		}
	}

	private boolean buildDictionaryData() {

		// Try to get the file from the appropriate locale (<lang>-<country>)
		if (mLocalPath != null) {
			try {
				File f = new File(String.format(Locale.US, LOCAL_DICT_DATA_PATH, mLocalPath, mIsoLangDashCountry));
				// A missing file is not an error here and falls through to return false.
				if (f.exists()) {
					FileInputStream fis = new FileInputStream(f);
					mLang = createDictionaryDataFromStream(fis);
					// A file that fails to parse gives null, and so false.
					return (mLang != null);
				}
			} catch (FileNotFoundException e) {
				af_Log.e(TAG, e.getMessage());
			} catch (SecurityException e) {
				af_Log.e(TAG, e.getMessage());
			}
		}
		return false;
	}

	private JSONObject createDictionaryDataFromStream(InputStream is) {
		try {
			InputStreamReader isr = new InputStreamReader(is, "UTF-8");
			BufferedReader reader = new BufferedReader(isr);
			StringBuilder sb = new StringBuilder();
			char buf[] = new char[1024];
			int numRead = 0;
			// read returns -1 at end of stream, which ends the loop.
			while ((numRead = reader.read(buf)) > 0) {
				sb.append(String.copyValueOf(buf, 0, numRead));
			}
			reader.close();
			isr.close();
			JSONObject json = new JSONObject(sb.toString());

			// The dictionary is the value of the first top-level key
			Iterator<String> keys = json.keys();
			if (keys.hasNext()) {
				String key = keys.next();
				// If that value is not an object, JSONException is thrown and caught below, giving
				// null.
				return json.getJSONObject(key);
			}
		} catch (IOException ioe) {
			af_Log.e(TAG, ioe.getMessage());
		} catch (JSONException jsone) {
			af_Log.e(TAG, jsone.getMessage());
		} finally {
			try {
				// Closing the stream here also covers paths that threw before the readers were
				// closed.
				is.close();
			} catch (IOException e) {
			}
		}
		return null;
	}

	/**
	 * Downloads the dictionary again if the given language is the current one
	 */
	public void forceUpdate(String lang) {
		// Compared with the bare language code, so "fr" matches a French locale but "fr-ca" does
		// not.
		if (mIsoLang.equals(lang)) {
			new DictionaryDataDownloaderAsync().execute();
		}		
	}
	
	public String getLocalizedString(String id) {
		// A key missing from the cached dictionary takes the built-in value; a key missing from
		// both gives an empty string.
		return (mLang == null) ? mDefaultLang.optString(id) : mLang.optString(id, mDefaultLang.optString(id));
	}

	// </editor-fold>

	// <editor-fold desc="Async Downloader">

	private final class DictionaryDataDownloaderAsync extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... v) {
			// Without a files directory there is nowhere to cache the download, so nothing is
			// fetched.
			if (mLocalPath != null) {
				String json = af_Network.getRequest(String.format(Locale.US, DICT_DATA_URL, mIsoLangDashCountry));
				// A null or empty response leaves any existing cached file untouched.
				if (!TextUtils.isEmpty(json)) {
					FileWriter fw = null;
					File f = new File(String.format(Locale.US, LOCAL_DICT_DATA_PATH, mLocalPath, mIsoLangDashCountry));
					try {
						// FileWriter replaces any earlier cached file for this tag.
						fw = new FileWriter(f);
						fw.write(json);
						fw.flush();
					} catch (IOException e) {
						af_Log.e(TAG, e.getMessage());
					} finally {
						if (fw != null) {
							try {
								fw.close();
							} catch (IOException e) {
							}
						}
					}
				}
			}
			// No result is handed back; the written file is read only by a later
			// buildDictionaryData call.
			return null;
		}
	}

	// </editor-fold>

	private static final String DEFAULT_LANG_EN = "{"
											+ "\"NOTIFICATION\": \"Notification\","
											+ "\"NOTIFICATIONS\": \"Notifications\","
											+ "\"YOUHAVENOTIFICATIONS\": \"You have new notifications\","
											+ "\"YOUHAVEXNOTIFICATIONS\": \"You have %d new notifications\","
											+ "\"YOUDONOTHAVENOTIFICATIONS\": \"You do not have new notifications\","
											+ "\"SENDFEEDBACK\": \"Send feedback\","
											+ "\"POWEREDBY\": \"powered by\","
											+ "\"CLOSE\": \"Close\","
											+ "\"BACK\": \"Back\","
											+ "\"VIEW\": \"View\","
											+ "\"MORE\": \"More\","
											+ "\"ALLREAD\": \"Mark as Read\","
											+ "\"LOADING\": \"Loading...\","
											+ "\"PROMPT_GO_TO_NORVINEX\": \"Visit vendor.example?\","
											+ "\"SPONSORED\": \"Promoted\""
											+ "}";

	/**
	 * Has the same keys as the English table, so French built-in lookups cover every key.
	 */
	private static final String DEFAULT_LANG_FR = "{"
											+ "\"NOTIFICATION\": \"Notification\","
											+ "\"NOTIFICATIONS\": \"Notifications\","
											+ "\"YOUHAVENOTIFICATIONS\": \"Vous avez des notifications\","
											+ "\"YOUHAVEXNOTIFICATIONS\": \"Vous avez %d nouvelles notifications\","
											+ "\"YOUDONOTHAVENOTIFICATIONS\": \"Vous n'avez pas de notifications\","
											+ "\"SENDFEEDBACK\": \"Envoyer un Avis\","
											+ "\"POWEREDBY\": \"propulsé par \","
											+ "\"CLOSE\": \"Fermer\","
											+ "\"BACK\": \"Retour\","
											+ "\"VIEW\": \"Voir\","
											+ "\"MORE\": \"Plus\","
											+ "\"ALLREAD\": \"Tout lu\","
											+ "\"LOADING\": \"Chargement...\","
											+ "\"PROMPT_GO_TO_NORVINEX\": \"Ceci vous enverra vers vendor.example. Continuer ?\","
											+ "\"SPONSORED\": \"Sponsorisé\""
											+ "}";

}
