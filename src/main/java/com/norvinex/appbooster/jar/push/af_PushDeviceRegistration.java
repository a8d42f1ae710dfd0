package com.norvinex.appbooster.jar.push;

import android.content.Context;

/**
 * Listener used in {@link af_PushManager#registerDevice(String, Context, af_PushDeviceRegistration, Long, boolean)}.
 */
public interface af_PushDeviceRegistration {

	/**
	 * Should register the device with a push service and return whether it succeeded.  
	 * 
	 * @param context
	 * @param regId
	 * @return true if the registration succeeded
	 */
	public boolean onRegisterDevice(Context context, String regId);
}
