// Stand-in for LicenseChecker of the Android licensing library (LVL) and for Google Play's licence server behind
// it, which can't be had here. This licence server refuses: whatever the key, policy or date, every check is
// answered dontAllow(Policy.NOT_LICENSED), on the main thread, as the answer of a server comes in later.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

public class LicenseChecker {
	private static final String TAG = "LicenseChecker";

	private final Handler mHandler;
	private final String mPackageName;

	public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
		mHandler = new Handler(context.getMainLooper());
		mPackageName = context.getPackageName();
	}

	public synchronized void checkAccess(final LicenseCheckerCallback callback) {
		Log.i(TAG, "Checking licence of " + mPackageName);
		mHandler.post(new Runnable() {
			public void run() {
				Log.i(TAG, "Server answer: not licensed");
				callback.dontAllow(Policy.NOT_LICENSED);
			}
		});
	}
}
