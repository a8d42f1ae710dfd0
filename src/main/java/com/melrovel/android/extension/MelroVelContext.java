/*
 * Acts as the native extension context: it maps the names that ActionScript calls to FREFunction
 * handlers and passes activity results on to in-app billing. The constructor registers the context
 * with the AIR activity wrapper as an activity result listener, and dispose removes it again. The
 * only result it forwards is a billing purchase result, and only once the shared billing helper
 * exists, so purchase results can reach GPIABPurchaseItem's listener.
 */
package com.melrovel.android.extension;

import android.content.Intent;
import android.util.Log;

import com.adobe.air.ActivityResultCallback;
import com.adobe.air.AndroidActivityWrapper;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.melrovel.android.StopSplashActivity;
import com.melrovel.android.extension.appbooster.AppBoosterIsInitialized;
import com.melrovel.android.extension.appbooster.AppBoosterNumberOfPendingNotifications;
import com.melrovel.android.extension.appbooster.ShowAppBooster;
import com.melrovel.android.extension.appbooster.StartAppBooster;
import com.melrovel.android.extension.flurry.FlurryEndSession;
import com.melrovel.android.extension.flurry.FlurryEndTimedEvent;
import com.melrovel.android.extension.flurry.FlurryLogEvent;
import com.melrovel.android.extension.flurry.FlurrySetUserId;
import com.melrovel.android.extension.flurry.FlurryStartSession;
import com.melrovel.android.extension.flurry.FlurryStartTimedEvent;
import com.melrovel.android.extension.iab.GPIABHelper;
import com.melrovel.android.extension.iab.GPIABInitialize;
import com.melrovel.android.extension.iab.GPIABIsInitialized;
import com.melrovel.android.extension.iab.GPIABPurchaseItem;
import com.melrovel.android.extension.iab.GPIABQueryInventory;
import com.melrovel.android.extension.licensing.CheckLicense;

import java.util.HashMap;
import java.util.Map;

public class MelroVelContext 
		extends FREContext 
		implements ActivityResultCallback {
	public String 						NAME 		= "";
	/**
	 * Set when the field is initialised, before the constructor body runs; dispose sets it to
	 * null, so a second dispose skips the listener removal.
	 */
	private AndroidActivityWrapper 		aaw 		= AndroidActivityWrapper.GetAndroidActivityWrapper();
	private static final String TAG = "KA_ANE";

	public MelroVelContext()
	{
		 // From here until dispose, every activity result reaches onActivityResult below; without
		 // this registration, purchase flows started with RC_REQUEST would never be finished by
		 // the billing helper.
		 this.aaw.addActivityResultListener(this);
	}

	public void dispose() 
	{
		// This call comes before the null check, so it runs on every dispose, including a repeated
		// one.
		MelroVelUnlockScreen.stopListening(this);
		if (this.aaw != null)
		{
		   this.aaw.removeActivityResultListener(this);
		   this.aaw = null;		
		}	
	}

	public Map<String, FREFunction> getFunctions() 
	{
		// Each call builds a new map with new handler instances; a key that was put twice would
		// quietly replace the earlier handler.
		final Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put("initMe", 					new MelroVelInit());
		functionMap.put("unlockListener", 			new MelroVelUnlockScreen());
		functionMap.put("isHasFocus", 				new MelroVelIsHasFocus());
		
		functionMap.put("moveToNookAppById", 		new MelroVelMoveToNookAppById());
		functionMap.put("moveToNabiAppById", 		new MelroVelMoveToNabiAppById());
		
		functionMap.put("startAppBooster", 			new StartAppBooster());
		functionMap.put("showAppBooster", 			new ShowAppBooster());
		functionMap.put("appBoosterIsInitialized", 	new AppBoosterIsInitialized());
		functionMap.put("appBoosterNumberOfPendingNotifications", 	new AppBoosterNumberOfPendingNotifications());
		
		functionMap.put("isSchemaPresent",			new MelroVelIsSchemaPresent());
		functionMap.put("setVolumeLevel",			new MelroVelSetVolumeLevel());
		
		functionMap.put("initOpenUDID", 			new MelroVelInitOpenUDID());
		functionMap.put("isOpenUDIDInitialized",	new MelroVelIsOpenUDIDInitialized());
		functionMap.put("getOpenUDID", 				new MelroVelGetOpenUDID());
		
		functionMap.put("checkLicenseOnGooglePlay", new CheckLicense());
		functionMap.put("stopSplashActivity",		new StopSplashActivity());
		// The handler returns the expansion path stored by ExpansionFile.storeFilePath, or null if
		// no path was stored.
		functionMap.put("getExpansionPath",			new ExpansionFile());
		
		functionMap.put("flurry_startSession",		new FlurryStartSession());
		functionMap.put("flurry_endSession",		new FlurryEndSession());
		functionMap.put("flurry_logEvent",			new FlurryLogEvent());
		functionMap.put("flurry_startTimedEvent",	new FlurryStartTimedEvent());
		functionMap.put("flurry_endTimedEvent",		new FlurryEndTimedEvent());
		functionMap.put("flurry_setUserId",			new FlurrySetUserId());
		
		functionMap.put("googlePlayBilling_initialize",	new GPIABInitialize());
		functionMap.put("googlePlayBilling_isInitialized",	new GPIABIsInitialized());
		functionMap.put("googlePlayBilling_queryInventory",	new GPIABQueryInventory());
		functionMap.put("googlePlayBilling_purchaseItem",	new GPIABPurchaseItem());
		
		Log.d(TAG, "Were added all functions.");
		
		return functionMap;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		// Pass on the activity result to the helper for handling
		if (GPIABHelper.helper != null) {
			// The && short-circuits, so handleActivityResult runs only for RC_REQUEST; results it
			// does not handle, or results with other request codes, are ignored without any log
			// line.
			if (requestCode == GPIABHelper.RC_REQUEST && GPIABHelper.helper.handleActivityResult(requestCode, resultCode, data)) {
				Log.d(TAG, "onActivityResult handled by IABUtil.");
			}
		}
	}
}
