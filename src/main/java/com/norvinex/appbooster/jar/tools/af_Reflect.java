package com.norvinex.appbooster.jar.tools;

import android.content.res.Configuration;
import android.util.DisplayMetrics;

import java.lang.reflect.Field;

/**
 * Reads the fields that older Android versions lack (Configuration.screenLayout, DisplayMetrics.densityDpi)
 * through reflection.
 */
public final class af_Reflect {

	private af_Reflect() {
		throw new UnsupportedOperationException();
	}

	public static boolean has_densityDpi() {
		return field(DisplayMetrics.class, "densityDpi") != null;
	}

	public static boolean has_screenLayout() {
		return field(Configuration.class, "screenLayout") != null;
	}

	/**
	 * @return the screen layout, SCREENLAYOUT_SIZE_UNDEFINED when it can't be read
	 */
	public static int try_get_screenLayout(final Configuration configuration) {
		return get(field(Configuration.class, "screenLayout"), configuration, Configuration.SCREENLAYOUT_SIZE_UNDEFINED);
	}

	/**
	 * @return the density dpi, DENSITY_DEFAULT when it can't be read
	 */
	public static int try_get_densityDpi(final DisplayMetrics metrics) {
		return get(field(DisplayMetrics.class, "densityDpi"), metrics, DisplayMetrics.DENSITY_DEFAULT);
	}

	private static Field field(final Class<?> c, final String name) {
		try {
			return c.getField(name);
		} catch (NoSuchFieldException e) {
			return null;
		}
	}

	private static int get(final Field f, final Object o, final int defaultValue) {
		if (f != null) {
			try {
				return f.getInt(o);
			} catch (IllegalAccessException e) {
				// falls back to the default value
			}
		}
		return defaultValue;
	}
}
