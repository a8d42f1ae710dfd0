/*
 * Checks af_Lang's dictionaries: each start() resets the cached instance and initializes in the
 * given default locale. The first start in a locale uses built-in strings while drain() lets the
 * dictionary download finish. The next start uses the downloaded French entries and falls back to
 * built-in ones for keys the download lacks.
 */
package com.norvinex.appbooster.jar.tools;

import static com.norvinex.appbooster.jar.AppBoosterTestServer.drain;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.norvinex.appbooster.jar.AppBoosterTestServer;

import java.lang.reflect.Field;
import java.util.Locale;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class af_LangTest {

	@Rule
	public final AppBoosterTestServer mServer = new AppBoosterTestServer("{'dictionaries':{'fr':{'VIEW':'Voir ça'}}}");
	private final Context mContext = RuntimeEnvironment.getApplication();
	private final Locale mLocale = Locale.getDefault();

	@After
	public void tearDown() {
		// Restores the default locale for the whole JVM, which start() changed.
		Locale.setDefault(mLocale);
	}

	// A new start of the app in that locale
	private af_Lang start(Locale locale) throws Exception {
		Locale.setDefault(locale);
		final Field lang = af_Lang.class.getDeclaredField("sThis");
		lang.setAccessible(true);
		lang.set(null, null);
		// initialize comes before getInstance, as a new start of the app would call them.
		af_Lang.initialize(mContext);
		return af_Lang.getInstance(mContext);
	}

	@Test
	public void builtInDictionaryUntilTheDownloadedOneIsUsedFromTheNextStart() throws Exception {
		assertEquals("View", start(Locale.US).getLocalizedString(af_Lang.S_VIEW));
		drain();
		assertEquals("View", start(Locale.US).getLocalizedString(af_Lang.S_VIEW)); // the server has no English

		assertEquals("Voir", start(Locale.FRANCE).getLocalizedString(af_Lang.S_VIEW));
		drain();
		final af_Lang lang = start(Locale.FRANCE);
		assertEquals("Voir ça", lang.getLocalizedString(af_Lang.S_VIEW));
		assertEquals("Fermer", lang.getLocalizedString(af_Lang.S_CLOSE)); // not downloaded: built in
	}
}
