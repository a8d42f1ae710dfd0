/*
 * Static helpers that report device type, API level, version numbers and the local GMT offset,
 * mostly read from a Context's configuration and PackageManager. getDeviceType combines the three
 * device checks, and the version-string helpers derive their text from integer or dotted sources.
 */
package com.norvinex.appbooster.jar.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.norvinex.appbooster.jar.af_Config;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class af_utils {
    
    public static boolean isTablet(Context appContext) {
        // Masks the size bits of screenLayout; both LARGE and XLARGE pass the >= test.
        return (appContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isPhone(Context appContext) {
        // Android PHONE
        if (appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            return true;
        }
        return false;
    }

    public static boolean isTV(Context appContext) {
        // Android TV
        if (!appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)) {
            return true;
        }
        return false;
    }
    
    public static String getDeviceType(Context appContext) {
        String deviceType = "other";
        // Order matters: telephony is checked first, so a large-screen device with telephony
        // reports "phone". A device matching none of the three checks stays "other".
        if(af_utils.isPhone(appContext)) {
            deviceType = "phone";
        }
        else if(af_utils.isTablet(appContext)) {
            deviceType = "tablet";
        }
        else if(af_utils.isTV(appContext)) {
            deviceType = "tv";
        }
        return deviceType;
    }
    
    public static int getAPILevel() {
        int apiLevel;
        try {
            apiLevel = android.os.Build.VERSION.SDK_INT;
        }
        catch (Exception e) {
            // Falls back to parsing the older string field only if reading SDK_INT throws.
            apiLevel = Integer.valueOf(android.os.Build.VERSION.SDK);
        }
        return apiLevel;
    }
    
	public static int getAppBoosterJARVersionAsInt()
	{
        // Dots are removed before parsing, so "1.2.3" becomes 123.
        return Integer.parseInt(af_Config.APPBOOSTER_VERSION.replaceAll("\\.", ""));
    }
	
	public static String getAppBoosterJARVersionAsStr()
	{
        return af_Config.APPBOOSTER_VERSION;
    }
	
	public static String getTimeZoneAsGMTOffset()
	{
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        Date currentLocalTime = cal.getTime();
        // The formatter uses the default time zone, so "Z" prints the device's local offset, such
        // as "+0530" or "-0800", even though the Calendar is in GMT.
        DateFormat date = new SimpleDateFormat("Z");
        // local offset formatted as "+hhmm" / "-hhmm"
        String localTime = date.format(currentLocalTime);
        int itzHour = Integer.parseInt(localTime.substring(1,3));
        int itzMin = Integer.parseInt(localTime.substring(3));
        float ftz = 0.0f;
        String sTzOffset = "";
        
        if (itzMin != 0){
        	if (localTime.charAt(0) == '+') {
            	// Non-whole offsets become decimal hours: "+0530" gives 5 + 30/60 = 5.5, returned
            	// as "5.5"; "-0330" gives "-3.5".
            	ftz = (float) (itzHour + itzMin / 60.0);
            	if (localTime.charAt(2) == '0') {
            		char lt = localTime.charAt(3);
            		switch(lt){
	        			case '1': sTzOffset = "0.25"; break;
	        			case '3': sTzOffset = "0.75"; break;
            		}
            	}
        	}
        	else if (localTime.charAt(0) == '-') {
            	ftz = (float) (-1*(itzHour + itzMin / 60.0));
        	}
        	sTzOffset = Float.toString(ftz);
        }
        else {
        	// Whole-hour offsets keep the sign with no leading zero or decimals: "+0100" gives
        	// "+1", "-0800" gives "-8", "+0000" gives "+0".
        	ftz = itzHour;
            if (localTime.charAt(0) == '+'){
            	sTzOffset = "+" + Integer.toString((int)ftz);
            }
            else if (localTime.charAt(0) == '-') {
            	sTzOffset = "-" + Integer.toString((int)ftz);
            }
        }
        return sTzOffset;
        
    }
	
	public static String getHostAppVersionAsStr(Context ctx)
	{
		String appVersion = "" + getHostAppVersionAsInt(ctx);
		// Puts a dot after every digit, then the trailing dot is cut: versionCode 123 becomes
		// "1.2.3", and 0 becomes "0".
		appVersion = appVersion.replaceAll("(.)", "$1.");
		return appVersion.substring(0,appVersion.length()-1);
	}
	
	public static int getHostAppVersionAsInt(Context ctx)
	{
		int appVersion = 0;
		try {
			// Returns 0 when the package cannot be found, since that exception is swallowed.
			appVersion = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).versionCode;
		} catch (PackageManager.NameNotFoundException e) {	}
		return appVersion;
	}



}
