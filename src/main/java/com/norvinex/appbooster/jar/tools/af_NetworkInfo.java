package com.norvinex.appbooster.jar.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The network the device is on: operator, type, subtype and roaming state, read when asked.
 */
public final class af_NetworkInfo {

	private final Context mContext;

	private af_NetworkInfo(Context appContext) {
		mContext = appContext;
	}

	public static af_NetworkInfo getInstance(Context appContext) {
		return new af_NetworkInfo(appContext);
	}

	/**
	 * @return the name of the mobile network operator, "" if none
	 */
	public String getNetworkProvider() {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String name = (tm != null) ? tm.getNetworkOperatorName() : null;
		return (name != null) ? name : "";
	}

	/**
	 * @return the type of the active network ("WIFI", "MOBILE"...), "" if there is none
	 */
	public String getNetworkType() {
		NetworkInfo ni = getActiveNetwork();
		return (ni != null) ? ni.getTypeName() : "";
	}

	/**
	 * @return the subtype of the active network ("LTE", "HSPA"...), "" if there is none
	 */
	public String getNetworkSubType() {
		NetworkInfo ni = getActiveNetwork();
		return (ni != null && ni.getSubtypeName() != null) ? ni.getSubtypeName() : "";
	}

	public boolean isRoaming() {
		NetworkInfo ni = getActiveNetwork();
		return ni != null && ni.isRoaming();
	}

	private NetworkInfo getActiveNetwork() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		return (cm != null) ? cm.getActiveNetworkInfo() : null;
	}
}
