/*
 * Thin static wrappers over android.util.Log for the SDK, one per level; each passes the message
 * through String.valueOf, so a null message is logged as the text "null".
 */
package com.norvinex.appbooster.jar;

import android.util.Log;

/**
 * Logging of the SDK, over Android's log.
 */
public final class af_Log {

	private af_Log() {
		throw new UnsupportedOperationException();
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}
}
