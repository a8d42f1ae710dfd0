package com.norvinex.appbooster.jar.push;

import android.content.Context;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

/**
 * Base class of GCM intent services.
 * <p/>
 * Subclasses <strong>must</strong> have a public constructor that calls
 * {@link #af_GCMBaseIntentService(String, String...)} passing the sdk token and all sender ids as
 * parameters.
 */
public abstract class af_GCMBaseIntentService extends GCMBaseIntentService {
	
	private String mSdkToken;
	
	/**
	 * Constructor of af_GCMBaseIntentService. 
	 */
	public af_GCMBaseIntentService(String sdkToken, String... senderIds) {
		super(senderIds);
		mSdkToken = sdkToken;
	}

	/**
	 * GCM listener called on error.
	 */
	@Override
	protected void onError(Context context, String errorId) {
	}

	/**
	 * GCM listener called on registering GCM.
	 */
	@Override
	protected void onRegistered(Context context, String registrationId) {
		af_PushManager.onRegistered(mSdkToken, context, registrationId);
	}

	/**
	 * GCM listener called on unregistering GCM.
	 */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			af_PushManager.onUnregistered(mSdkToken, context, registrationId);
		}
	}
}
