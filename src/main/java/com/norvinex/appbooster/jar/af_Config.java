/*
 * Collects constants the library shares: version and build strings, service endpoint addresses,
 * image addresses built on one common prefix, placeholder tags for substitution into addresses,
 * and the default text encoding.
 */
package com.norvinex.appbooster.jar;

/**
 * Storage of several configuration values.
 *
 */
public interface af_Config {

    // Bases urls
    public static final String APPBOOSTER_VERSION = "2.1.2";
    /**
     * As interface fields these are implicitly public static final compile-time constants, so
     * classes that read them inline the values and must be recompiled after any change here.
     */
    public static final String APPBOOSTER_BUILD = "5414683";
    public static final String APPBOOSTER_NOTIFICATIONS_URL = "https://sdk.norvinex.net/ws/sdk/generic/v1/notifications.php";
    public static final String APPBOOSTER_PUSHREGISTRATION_URL = "https://sdk.norvinex.net/ws/sdk/generic/v2/process/index.php";
    public static final String APPBOOSTER_GENERIC_URL = "https://sdk.norvinex.net/ws/sdk/generic/v2/process/index.php";
    public static final String APPBOOSTER_GENERIC_OLD_URL = "https://sdk.norvinex.net/ws/sdk/generic/v1/";
    public static final String AF_API_URL = "https://api.norvinex.com/";
    /**
     * This address contains the same literal text as URL_CUSTOM_TAG_TOKEN and URL_CUSTOM_TAG_DID
     * below, so a string replace on those constants fills in the token and device values.
     */
    public static final String APPBOOSTER_FEEDBACK_URL = "https://sdk.norvinex.net/ws/sdk/generic/v1/feedback/feedbackForm.php?t=[SDKTOKEN]&did=[DID]";
    public static final String APPBOOSTER_MOEVENTS_URL = "https://eve.norvinex.net/ws/adunit/ops.php";
    public static final String APPBOOSTER_ADEVENTS_URL = "https://eve.norvinex.net/ws/sdk/generic/v2/processevents.php";
    
    
    public static final String IMG_URL_PREFIX = "http://static-norvinex.net/sdk/android/";
    /**
     * Each image address joins IMG_URL_PREFIX to a file name at compile time, so changing the
     * prefix moves every image constant below at once.
     */
    public static final String IMG_LOGO = IMG_URL_PREFIX + "norvinex_logo.png";
    public static final String IMG_FEEDBACK = IMG_URL_PREFIX + "feedback.png";
    
    // Close button icon.
    public static final String IMG_CLOSE = IMG_URL_PREFIX+"close.png";
    
    // Back button icon.
    public static final String IMG_BACK = IMG_URL_PREFIX+"back.png";
    
    // Read Button.
    public static final String IMG_READ = IMG_URL_PREFIX+"read.png";
    public static final String IMG_READ_INACTIVE = IMG_URL_PREFIX+"readInactive.png";
    
    // Arrow images for old templates.
    public static final String IMG_MORE_ARROW = IMG_URL_PREFIX + "moreArrow.png";
    
    // Overlay icon images
    public static final String IMG_OVERL_BLACK = IMG_URL_PREFIX + "overlay_icon_black.png";
    public static final String IMG_OVERL_CLOSE = IMG_URL_PREFIX + "overlay_close.png";
    
    /**
     * The bracketed tag text must match the tags embedded in addresses such as
     * APPBOOSTER_FEEDBACK_URL exactly, or substitution will not find them.
     */
    public static final String URL_CUSTOM_TAG_TOKEN = "[SDKTOKEN]";
    public static final String URL_CUSTOM_TAG_DID = "[DID]";
    public static final String URL_CUSTOM_TAG_NID = "[NID]";
    public static final String URL_CUSTOM_TAG_TYPE = "[TYPE]";
    
    /**
     * Charset name in the form accepted by Java encoding methods such as String.getBytes(String)
     * and URLEncoder.encode.
     */
    public static final String DEFAULT_ENCODING = "UTF-8";
    public static final int LAST_KNOWN_TYPE = 11;
}
