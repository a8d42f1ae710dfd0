/*
 * Tests af_ImageLoader's three sources: the first load downloads the icon from the server into an
 * ImageView and writes a copy to the cache directory. The second, after the file is deleted from
 * the server, comes from the memory cache. The third, after that cache is cleared, comes from
 * disk. loaded() polls up to 100 times 50 ms, running the main looper each time, until the
 * drawable appears.
 */
package com.norvinex.appbooster.jar.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinex.appbooster.jar.AppBoosterTestServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.Supplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class af_ImageLoaderTest {

	private static final String ICON = "http://static.vendor.example/icon.png";

	/**
	 * The notifications file holds only {}; the server's icon.png beside it is all that is used.
	 */
	@Rule
	public final AppBoosterTestServer mServer = new AppBoosterTestServer("{}");
	private final Context mContext = RuntimeEnvironment.getApplication();

	private static Drawable loaded(Supplier<Drawable> drawable) throws Exception {
		for (int i = 0; i < 100 && drawable.get() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(drawable.get());
		return drawable.get();
	}

	// A new start of the app: the memory cache is gone
	private static void restart() throws Exception {
		final Field cache = af_ImageLoader.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		cache.set(null, null);
	}

	@Test
	public void iconsLoadIntoTheirViewsAndAreKeptInMemoryAndOnDisk() throws Exception {
		restart();
		final File icon = mServer.file.resolveSibling("icon.png").toFile();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(icon));

		final ImageView iv = new ImageView(mContext);
		iv.setVisibility(View.GONE);
		af_ImageLoader.start(ICON, iv, false, false);
		loaded(iv::getDrawable);
		// Loading the icon made the GONE view visible.
		assertEquals(View.VISIBLE, iv.getVisibility());
		// The disk copy is named by the url's Base64 encoding under imgs in the cache directory.
		assertTrue(new File(mContext.getCacheDir(), "imgs/" + af_Base64.encodeBytes(ICON.getBytes())).isFile());

		// the server no longer has it: from memory, at the right of a text at that size
		Files.delete(icon.toPath());
		final TextView tv = new TextView(mContext);
		af_ImageLoader.start(20, ICON, tv, 2, true);
		// Compound drawable slot 2 is the right side, and the icon is scaled to 20 px wide.
		assertEquals(20, loaded(() -> tv.getCompoundDrawables()[2]).getBounds().width());

		// then from the disk, into a view shown only later
		restart();
		final TextView back = new TextView(mContext);
		back.setVisibility(View.GONE);
		af_ImageLoader.start_hidden(20, ICON, back, 0, false);
		loaded(() -> back.getCompoundDrawables()[0]);
		// start_hidden sets the icon but leaves the view GONE.
		assertEquals(View.GONE, back.getVisibility());
	}
}
