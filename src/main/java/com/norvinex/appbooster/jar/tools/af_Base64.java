package com.norvinex.appbooster.jar.tools;

import android.util.Base64;

/**
 * Base64 encoding with the URL and file name safe alphabet ('-' and '_' instead of '+' and '/').
 */
public final class af_Base64 {

	private af_Base64() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Encodes bytes on one line, usable as a file name.
	 */
	public static String encodeBytes(byte[] source) {
		return Base64.encodeToString(source, Base64.URL_SAFE | Base64.NO_WRAP);
	}
}
