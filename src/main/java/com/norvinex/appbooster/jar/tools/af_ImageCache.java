package com.norvinex.appbooster.jar.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norvinex.appbooster.jar.af_Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Image cache keeping bitmaps in memory and their raw data on disk.
 */
public final class af_ImageCache {

	// ----- Contants ---------------------------------------------------------

	/** Tag used for logging. See {@link af_Log}. */
	private static final String TAG = "af_ImageCache";

	/** Subdirectory where images are put. */
	private static final String IMGS_DIR = "/imgs/";

	/** TTL for images. */
	private static final int DEFAULT_TTL_MS = 86400000;

	// ----- Attributes -------------------------------------------------------

	private String mDiskCacheRoot = null;
	/**
	 * Keys are the Base64 of the URL bytes and double as disk file names. Entries are never
	 * removed in this class.
	 */
	private Map<String, Bitmap> mCache = new HashMap<String, Bitmap>();

	// ----- Constructors -----------------------------------------------------

	/**
	 * constructor. bind the cache to a directory.
	 */
	public af_ImageCache(Context c) {
		// A null cache dir, or a directory that cannot be created, leaves mDiskCacheRoot null. In
		// that case only the memory cache is used.
		File internalCacheDir = c.getCacheDir();
		if (internalCacheDir != null) {
			mDiskCacheRoot = internalCacheDir.getAbsolutePath() + IMGS_DIR;

			File root = new File(mDiskCacheRoot);
			// The result of mkdir is ignored, since it returns false when the directory already
			// exists. The exists check decides whether disk caching stays enabled.
			root.mkdir();
			if (!root.exists()) {
				mDiskCacheRoot = null;
			}
		}

	}

	// ----- Public methods ---------------------------------------------------

	/**
	 * returns a bitmap from Memory, null if no bitmap as been stored under such name yet
	 */
	public Bitmap getFromMEM(String imgUrl) {

		String hash = af_Base64.encodeBytes(imgUrl.getBytes());
		// A key stored with a null bitmap also returns null here.
		if (mCache.containsKey(hash)) {
			return mCache.get(hash);
		}
		return null;
	}

	/**
	 * returns a bitmap from Disk, null if no bitmap as been stored under such name yet. when retrieved, stores in MEM
	 * cache too for faster access next time
	 */
	public Bitmap getFromDisk(String imgUrl) {

		String hash = af_Base64.encodeBytes(imgUrl.getBytes());

		try {
			if (mDiskCacheRoot != null) {

				byte[] imageData = readValueFromDisk(new File(mDiskCacheRoot + hash));

				if (imageData != null) {
					// decode stored value into a bitmap we can use
					Bitmap b = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
					// decodeByteArray returns null for data it cannot decode, and that null is
					// cached as well.
					mCache.put(hash, b); // don't forget to add it to in MEM Cache for faster retrieval next time
					return b;
				}
			}
		} catch (IOException e) {
			af_Log.e(TAG, e.getMessage());
		}
		return null;
	}

	/**
	 * store an image in cache mem and disk memory.
	 * 
	 * @param imgUrl - the tag in which image is stored
	 * @param b - the image as read by the outStream
	 * @param bb - the decoded image
	 */
	public void add(String imgUrl, byte[] b, Bitmap bb) {

		String hash = af_Base64.encodeBytes(imgUrl.getBytes());

		// The bitmap goes into memory even when writing to disk is disabled or fails.
		mCache.put(hash, bb);

		if (mDiskCacheRoot != null) {

			// write to disk
			try {
				File f = new File(mDiskCacheRoot + hash);

				// If the file already exists, FileOutputStream truncates it, so the old image is
				// overwritten.
				f.createNewFile();
				BufferedOutputStream ostream = new BufferedOutputStream(new FileOutputStream(f),
				        8192);
				try {
					ostream.write(b);
				} finally {
					ostream.close();
				}

			} catch (IOException e) {
				af_Log.e(TAG, e.getMessage());
			}
		}
	}

	// ----- Private methods --------------------------------------------------

	private byte[] readValueFromDisk(File file) throws IOException {

		byte[] imageData = null;
		Date d = new Date();

		// Age is measured from the file's last write. Anything older than DEFAULT_TTL_MS
		// (86,400,000 ms, 24 h) is ignored but not deleted. A missing file reports lastModified 0,
		// so it is treated as expired and null is returned.
		if (d.getTime() - file.lastModified() > DEFAULT_TTL_MS) {
			// expired entry, nothing returned
		} else {

			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file), 8192);
			long fileLength = file.length();
			// Java arrays are indexed by int, so larger files cannot fit into a single byte array.
			if (fileLength > Integer.MAX_VALUE) {
				bis.close();
				throw new IOException("Cannot read files larger than " + Integer.MAX_VALUE
				        + " bytes");
			}
			imageData = new byte[(int) fileLength];
			try {
				bis.read(imageData, 0, imageData.length);
			} finally {
				bis.close();
			}
		}

		return imageData;
	}

}
