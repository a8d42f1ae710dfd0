package com.norvinex.appbooster.jar.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinex.appbooster.jar.af_Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads images in the background through the {@link af_ImageCache} (memory, then disk, else from their URL)
 * and puts them in their views once loaded.
 */
public final class af_ImageLoader {

	private static final String TAG = "af_ImageLoader";

	/** HTTP timeout in millisecs */
	private static final int HTTP_TIMEOUT_MILLISECS = 10000;

	/** Alpha of the images of read notifications, greyed like their text */
	private static final int READ_ALPHA = 0x80;

	private static af_ImageCache sCache = null;

	private af_ImageLoader() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Loads an image into an ImageView.
	 * @param url the image url
	 * @param iv the view, made visible once the image is in, unless hidden
	 * @param hidden true to leave the view's visibility as it is
	 * @param read true for a read notification: the image is greyed
	 */
	public static void start(final String url, final ImageView iv, final boolean hidden, final boolean read) {
		new LoadTask(iv, 0, 0, hidden, read).start(url);
	}

	/**
	 * Loads an image as a compound drawable of a TextView, made visible once the image is in.
	 * @param size width and height of the drawable in pixels
	 * @param url the image url
	 * @param tv the view
	 * @param position 0 left, 1 top, 2 right, 3 bottom
	 * @param read true for a read notification: the image is greyed
	 */
	public static void start(final int size, final String url, final TextView tv, final int position, final boolean read) {
		new LoadTask(tv, size, position, false, read).start(url);
	}

	/**
	 * Same as {@link #start(int, String, TextView, int, boolean)} for a view shown only later: its visibility
	 * is left as it is.
	 */
	public static void start_hidden(final int size, final String url, final TextView tv, final int position, final boolean read) {
		new LoadTask(tv, size, position, true, read).start(url);
	}

	private static synchronized af_ImageCache getCache(final Context context) {
		if (sCache == null) {
			sCache = new af_ImageCache(context.getApplicationContext());
		}
		return sCache;
	}

	private static byte[] download(final String url) throws IOException {
		final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(HTTP_TIMEOUT_MILLISECS);
		connection.setReadTimeout(HTTP_TIMEOUT_MILLISECS);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				af_Log.w(TAG, "HTTP " + connection.getResponseCode() + " for " + url);
				return null;
			}
			final InputStream in = connection.getInputStream();
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} finally {
			connection.disconnect();
		}
	}

	private static final class LoadTask extends AsyncTask<String, Void, Bitmap> {

		private final View mView;
		private final af_ImageCache mCache;
		private final int mSize;
		private final int mPosition;
		private final boolean mHidden;
		private final boolean mRead;

		LoadTask(final View view, final int size, final int position, final boolean hidden, final boolean read) {
			mView = view;
			mCache = getCache(view.getContext());
			mSize = size;
			mPosition = position;
			mHidden = hidden;
			mRead = read;
		}

		void start(final String url) {
			if (url == null) {
				af_Log.w(TAG, "no image url");
			} else {
				// Not on the serial executor: downloads must not hold back the other tasks
				executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
			}
		}

		@Override
		protected Bitmap doInBackground(final String... params) {
			final String url = params[0];
			synchronized (mCache) {
				Bitmap b = mCache.getFromMEM(url);
				if (b == null) {
					b = mCache.getFromDisk(url);
				}
				if (b != null) {
					return b;
				}
			}
			try {
				final byte[] data = download(url);
				final Bitmap b = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
				if (b != null) {
					synchronized (mCache) {
						mCache.add(url, data, b);
					}
				}
				return b;
			} catch (IOException e) {
				af_Log.e(TAG, "Error while loading " + url, e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(final Bitmap b) {
			if (b == null) {
				return;
			}
			final BitmapDrawable d = new BitmapDrawable(mView.getResources(), b);
			if (mRead) {
				d.setAlpha(READ_ALPHA);
			}
			if (mView instanceof TextView) {
				final TextView tv = (TextView) mView;
				d.setBounds(0, 0, mSize, mSize);
				final Drawable[] drawables = tv.getCompoundDrawables();
				drawables[mPosition] = d;
				tv.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
			} else {
				((ImageView) mView).setImageDrawable(d);
			}
			if (!mHidden) {
				mView.setVisibility(View.VISIBLE);
			}
		}
	}
}
