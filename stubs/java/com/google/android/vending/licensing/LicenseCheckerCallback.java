// Stand-in for LicenseCheckerCallback of the Android licensing library (LVL): hears the licence check's answer.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
	int ERROR_INVALID_PUBLIC_KEY = 5;

	void allow(int reason);

	void dontAllow(int reason);

	void applicationError(int errorCode);
}
