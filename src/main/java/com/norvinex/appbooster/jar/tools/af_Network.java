package com.norvinex.appbooster.jar.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.norvinex.appbooster.jar.af_Config;
import com.norvinex.appbooster.jar.af_Log;
import com.norvinex.appbooster.jar.af_NotificationsManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Network tools for communication with the platform
 *   
 */
public final class af_Network {
	
	private static final String TAG = "af_Network";
	
	/** HTTP timeout in millisecs */
	private static final int HTTP_TIMEOUT_MILLISECS = 10000;
		
	
    // Webservices data	             
	private static final String WS_DEVICE_ID = "deviceid"; 
	private static final String WS_DEVICE_SDKTOKEN = "sdktoken"; 
	private static final String WS_PAYLOAD = "p"; 
	private static final String WS_DEVICE_PUSHTOKEN = "pt"; 
	private static final String WS_DEVICE_SDK_VERSION = "sdkversion"; 
	
	/**
	 * Holds the last push-token payload that the server accepted with error 0.
	 */
	private static String m_lastPushTokenPayloadStr = null;
    
    /* Error codes returned from the server  */
    
    /** Error code succes */
    private static final int NO_ERROR=0;

    /** Error code No json in the post request */
    private static final int ERROR_NO_REQUEST=1;

    /** Error code for invalid json in the post request */
    private static final int ERROR_INVALID_REQUEST=2;

    /** Error code for invalid JSON from server */
    private static final int ERROR_INVALID_JSON=3;

    /** Error because the post request is missing tokenID or deviceID */
    private static final int ERROR_MISSING_TOKEN_OR_DEVICEID=4;

    /** Error code because the post request is missing android config */
    private static final int ERROR_CONFIG_MISSING=5;

    /** Error code because server info is wrong */
    private static final int ERROR_DEVICEINFO_FAILED=6;

    /** Error code expected array */
    private static final int ERROR_EXPECTED_ARRAY=7;

    /** Error code for unexpected format */
    private static final int ERROR_UNEXPECTED_FORMAT=8;

    /** Error code when push token failed the hexa test on server */
    private static final int ERROR_UNEXPECTED_PUSHTOKEN_SIZE=9;

    /** Error code for binary values coming from the server */
    private static final int ERROR_EXPECTED_BINARY_VALUE=10;
    
    
    private af_Network() {
        // Throwing here also blocks creating an instance through reflection.
        throw new UnsupportedOperationException();
    }

    /**
     * Shortcut for getting the device ID.
     * @return the ID of the device
     */
    public static String getDeviceID() {
    	
    	return af_NotificationsManager.getDeviceID();
    }
    
    /**
     * Same as {@link #getDeviceID()} but falls back to the ID stored in the shared preferences.
     * @param appContext context of the calling app (used for accessing the Shared prefs)
     * @return the ID of the device
     */
    public static String getDeviceID(Context appContext) {
		String deviceID;
    	    	
    	deviceID = af_NotificationsManager.getDeviceID();
    	
    	if (deviceID == null || deviceID.length() == 0)  {

    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
    		
    		deviceID = prefs.getString(af_NotificationsManager.SHAREDPREFS_KEYNAME_DEVICEID , null);
    	}
    	
    	return deviceID;
    }

    
    /**
     * Blocks until a device ID has been received 
     * @param context the current context
     * @param sleepSteps number of steps the algorithm will await a DeviceID prior to giving up
     * @return a valid device ID or null 
     */
    public static String waitForDeviceID(Context context, int sleepSteps) {

    	// Wait for SDK initialization to receive a device ID 
        String deviceId = null;
        int sleepTime = 250;
        // The step count is capped at 480. At 250 ms per step that is a wait of 2 minutes at most,
        // whatever sleepSteps is.
        for (int i=0; i<sleepSteps && i<480; i++) {
        	deviceId = af_Network.getDeviceID(context);
        	// The literal string "null" is treated as no ID, as well as a real null.
        	if (deviceId != null && !deviceId.equals("null")) {
        		break;	
        	}
        	try {
        		Thread.sleep(sleepTime);
        	} catch (InterruptedException e) {}
        }
    	return deviceId;
    }

    

    /**
     * Tweak url by replacing certain patterns by actual values.
     * @param context A valid application Context to be able to get the device ID
     * @param url the url to tweak
     * @param notifId the notification ID the url is attached to
     * @param actionType the click type
     * @return the tweaked url
     */
    public static String tweakUrl(Context context, String url, Integer notifId, int actionType) {
    	if (url != null) {
    		af_NotificationsManager.getInstance();
    		String sdkToken = af_NotificationsManager.sSDKToken;
    		if (sdkToken == null) {
    			af_Log.w(TAG, "sdkToken is null");
    			sdkToken = "";
    		}
	    	// A missing token or device ID is replaced by an empty string, so its tag is removed
	    	// rather than left in the url.
	    	url = url.replace(af_Config.URL_CUSTOM_TAG_TOKEN, sdkToken);
	    	
	    	String deviceID = getDeviceID(context);
	    	if (deviceID == null) {
	    		af_Log.w(TAG, "deviceId is null!" );
	    		deviceID = "";
	    	}
	    	url = url.replace(af_Config.URL_CUSTOM_TAG_DID, deviceID);
	    	
	    	url = url.replace(af_Config.URL_CUSTOM_TAG_TYPE, String.valueOf(actionType));
	    	
	    	// With no notification ID, the NID tag stays in the url unchanged.
	    	if (notifId != null) {
	    		url = url.replace(af_Config.URL_CUSTOM_TAG_NID, Integer.toString(notifId) );
	    	}
    	}
    	return url;
    }
    
    /**
     * Queries an app click link and follows its redirects.
     * @param context A valid application Context to be able to get the device ID
     * @param url the click url to query
     * @return the redirect url from an app click
     */
    public static String doGetAppsClick(Context context, String url){
    	String response;
    	// Initialize http client
    	HttpClient httpclient = getNewHttpClient();
    	try{
	    	// Prepare a request object
	        HttpContext localContext = new BasicHttpContext();
	        HttpUriRequest httpget = new HttpGet(url); 
	        // Execute the request
	        httpclient.execute(httpget, localContext);
	        // Searching for the target host.
	        HttpHost target = (HttpHost)localContext.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
	        // request
	        HttpUriRequest req = (HttpUriRequest) localContext.getAttribute(ExecutionContext.HTTP_REQUEST);
	        URI uri = req.getURI();
	        boolean bURIHasHost = uri.getHost()!=null && uri.getHost().length()!=0;
	        af_Log.d(TAG,"doGetAppsClick: host is '"+target.toString()+"'");
	        af_Log.d(TAG,"doGetAppsClick: URI is '"+uri.toString()+"', already contains host: "+bURIHasHost);
	        // After redirects the context holds the last request sent. Its URI may be only a path,
	        // so the target host is prefixed in that case.
	        response = bURIHasHost ? 
	        	req.getURI().toString() : target.toString() + req.getURI().toString();

    	}catch(IOException e){
    		af_Log.e(TAG,"Error in doGetAppsClick", e);
    		response = null;
    	}finally{
    		// Shutting down the manager releases the connection even though the response body is
    		// never read. Exceptions other than IOException, such as a malformed url in HttpGet,
    		// still propagate after this runs.
    		httpclient.getConnectionManager().shutdown();
    	}
    	return response;
    }
    
    public static List<NameValuePair> buildPostRequestValues(Context appContext, String deviceID, String sdkToken, String sdkVersion, String payloadStr){    	
    	// Build list of parameters
        List<NameValuePair> postRequestValues = new ArrayList<NameValuePair>();
        
      	postRequestValues.add(new BasicNameValuePair(WS_DEVICE_ID, deviceID));
       	postRequestValues.add(new BasicNameValuePair(WS_DEVICE_SDKTOKEN, sdkToken));
       	postRequestValues.add(new BasicNameValuePair(WS_DEVICE_SDK_VERSION, sdkVersion ));
       	
       	// deviceid, sdktoken and sdkversion are always sent. The "p" payload is sent only when it
       	// differs from the stored device data.
       	if (af_DeviceConfiguration.hasConfigChanged(appContext, af_NotificationsManager.SHAREDPREFS_KEYNAME_DEVICEDATA, payloadStr)) {
        	postRequestValues.add(new BasicNameValuePair(WS_PAYLOAD, payloadStr ));
        	af_Log.d(TAG,"Device data payload is new or has changed since last known conf. So adding payload to postRequest.");
       }else {
    	   af_Log.d(TAG,"Device data payload has not changed since last known conf. So not adding payload to postRequest.");
       }
       	
     	return postRequestValues;
    }
    
    
    /**
     * Sends a push token request to server
     *
     * @param sdkToken the client SDK Token
     * @param context A valid application Context to be able to get the device ID
     * @param pushToken the push token string to submit
     * @return "ACK" on success, "ERR" on a server error, null if there is no device ID or no response
     */
    public static String sendPushToken(String sdkToken, Context context, String pushToken) {
    	String retPushToken = null;
    	// 40 steps of 250 ms wait up to 10 seconds for a device ID.
    	String deviceID = waitForDeviceID(context, 40);
    	af_Log.d(TAG,"sendPushToken");
    	if(TextUtils.isEmpty(deviceID)) {
    		af_Log.d(TAG,"sendPushToken: empty device ID");
    	}
    	else {
    		String appVersion = "??";
    		String strDeviceType="phone";
    		String strDeviceLang ="en";
            
            try {
            	appVersion = 
            	    URLEncoder.encode(
            	        context.getPackageManager().getPackageInfo(
            	            context.getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
              af_Log.e(TAG,"Name not found for appVersion", e);  
            }
            
    		// Any failure here keeps the defaults "en" and "phone".
    		try {
    			strDeviceLang = context.getResources().getConfiguration().locale.getLanguage();
    			//determine if we have a phone or tablet
    			//rough check on the screen diagonal in inches
    			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                if(null != wm)
                {
                    Display display = wm.getDefaultDisplay();
                    if(null != display)
                    {
                        DisplayMetrics dm = new DisplayMetrics();
                        display.getMetrics(dm);
                        // The diagonal is in inches. For example, 1080x1920 pixels at 420 dpi
                        // gives 2.57 by 4.57 inches, a diagonal of about 5.24, so the device
                        // counts as a phone. The pixel counts are ints, but the dpi values are
                        // floats, so the division is not truncated.
                        Double fInches = Math.sqrt(Math.pow(dm.widthPixels/dm.xdpi, 2) +
                                                     Math.pow(dm.heightPixels/dm.ydpi, 2));
                        if(fInches >= 6.5) {
                        	strDeviceType="tablet";
                        }
                    }
                }
    		}catch(Exception e) {}
            
            
            //create payload string
            String payloadStr = "";

            JSONObject requestsObj;
            JSONObject payloadObj = new JSONObject();
            try {
              requestsObj = new JSONObject();
              payloadObj.put("deviceid", deviceID);
              payloadObj.put("sdktoken", sdkToken);  

              requestsObj.put("appv", appVersion);
              requestsObj.put("sdkv", af_Config.APPBOOSTER_VERSION);
              requestsObj.put("deviceos", Build.VERSION.RELEASE);
              requestsObj.put("type", strDeviceType);

              String strDeviceManufacturer = Build.MANUFACTURER;
              String strModel = Build.MODEL;
              String strAdIDOnServer = "1";

              requestsObj.put("brand", strDeviceManufacturer );
              requestsObj.put("model", strModel );
              requestsObj.put("is_ad_id",strAdIDOnServer);

              String strTimeZone = "1";
              requestsObj.put("tz", strTimeZone );
              requestsObj.put("locale", strDeviceLang );
              requestsObj.put("pt", pushToken);

              JSONObject nameObj = new JSONObject();
              nameObj.put("config_android", requestsObj);

              payloadObj.put("requests", nameObj);
              payloadStr = payloadObj.toString();
            }catch( JSONException e){}
    		
	        // The payload contains the device ID, SDK token, push token, app version, locale and
	        // device type, so a change in any of them causes a new send. An identical payload that
	        // the server already accepted returns "ACK" without a request.
	        if(m_lastPushTokenPayloadStr != null 
	        		&& payloadStr.equals(m_lastPushTokenPayloadStr)) {
	        	retPushToken = "ACK";
	        	af_Log.d(TAG,"push token already sent, skipping");
	        }else {
	        	List<NameValuePair> postRequestValues = new ArrayList<NameValuePair>();
	        	postRequestValues.add(new BasicNameValuePair(WS_PAYLOAD, payloadStr));
	        	af_Log.d(TAG,"sendPushToken: send token to server now");
	        	// postRequest returns "" on a connect timeout. That fails JSON parsing below and
	        	// yields "ERR". A null result is returned to the caller unchanged.
	        	String ret = postRequest("https://sdk.platform.example/ws/sdk/generic/v2/process/index.php", postRequestValues);
	        	af_Log.d(TAG,"sendPushToken: HTTP Response:"+ret);
	        	retPushToken = ret;
	
	        	if(ret != null) {
	        		JSONObject obj;
		    		try {
		    			obj = new JSONObject(ret);
		    			int serverErrCode = obj.getInt("error");
		    			af_Log.d(TAG,"sendPushToken: server result: " + serverErrCode);
		    			switch(serverErrCode) {
		    			case af_Network.NO_ERROR: {
		    				//return ACK if we got an ACK from the server
		    				retPushToken = "ACK";
		    				// The payload is remembered only after error 0, so failed or rejected
		    				// sends are retried on the next call. The value lasts only as long as
		    				// the process.
		    				m_lastPushTokenPayloadStr = payloadStr;
		    				break;
		    			}
		    			default: {
		    				retPushToken = "ERR";
		    				break;
		    			}
		    			}
		    		}
		    		catch (JSONException e) {
		    			af_Log.d(TAG,"sendPushToken: server is not sending correct JSON.");
		    			retPushToken = "ERR";
		    		}
		    	}
	        	af_Log.d(TAG,"sendPushToken: response to app:" + retPushToken);
            }
    	}	
        return retPushToken;
    }

    
    /**
     * Fetches notifications from the Server
     * @param sdktoken client tokenID 
     * @param conf not used
     * @param autoRefresh whether the request is an automatic refresh
     * @param lastNotificationTS timestamp of the last notification, negative if none
     * @return Server response
     */
    public static String getNotifications(String sdktoken, String conf, boolean autoRefresh, long lastNotificationTS) {
    				
   		
        // Build list of parameters
        List<NameValuePair> postRequestValues = new ArrayList<NameValuePair>();
        
        // Only the in-memory device ID is used here, without the shared preferences fallback.
        postRequestValues.add(new BasicNameValuePair(WS_DEVICE_ID, getDeviceID()));
        
        postRequestValues.add(new BasicNameValuePair("sdktoken", sdktoken));
        
        if (autoRefresh) {
        	postRequestValues.add(new BasicNameValuePair("autorefresh", "1"));
        }
        
        // A negative timestamp means no notification yet and is sent as "0".
        if (lastNotificationTS < 0) {
        	postRequestValues.add(new BasicNameValuePair("timestamp", "0"));
        }else {
        	postRequestValues.add(new BasicNameValuePair("timestamp", Long.valueOf(lastNotificationTS).toString()));
        }
       
       return postRequest("https://sdk.platform.example/ws/sdk/generic/v1/notifications.php", postRequestValues);
    } 
        

    
    private static HttpParams  createParamsForPosting() {
    	 
        HttpParams params = new BasicHttpParams();

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        // Without Expect: 100-continue the body is sent along with the headers instead of waiting
        // for an interim reply.
        HttpProtocolParams.setUseExpectContinue(params, false);
        
        // Set the default socket timeout (SO_TIMEOUT) 
        // in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(params, HTTP_TIMEOUT_MILLISECS);

        return params;
    }
    
    static String convertStreamToString(java.io.InputStream is) {
    	    // The "\\A" delimiter makes the whole stream a single token. An empty stream yields
    	    // "".
    	    java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
    	    return s.hasNext() ? s.next() : "";
    }
    
    public static String getRequest(String url){
    	HttpClient httpclient = new DefaultHttpClient();

        HttpGet httpget = new HttpGet(url); 

        try{
            HttpResponse res = httpclient.execute(httpget);
            HttpEntity resEntity = res.getEntity();

            if (resEntity != null) {
            	// A response without an entity falls through to return null, just like an IO error
            	// or running out of memory.
            	return EntityUtils.toString(resEntity,"UTF-8");
            }
        }catch (IOException e) {
        	af_Log.e(TAG,"connect(): IO error: " + url + ": " + e);
        }catch (OutOfMemoryError e) {
        	af_Log.e(TAG,"connect(): OutOfMemory error: " + url + ": " + e);
        }finally {
        	// A new client is created per call, and its connections are released here.
        	httpclient.getConnectionManager().shutdown();
        }
        
        return null;
    }

    /** Web Service Post request data
     * @param postRequestValues list of values for the post values
     **/
    public static String postRequest(String url, List<NameValuePair> postRequestValues) {
    	// Initialise http client
    	
    	DefaultHttpClient httpclient = new DefaultHttpClient();
    	
    	// Set parameters
    	httpclient.setParams(createParamsForPosting());
    	
    	// Define http post method
        HttpPost httpPostMethod = new HttpPost(url);
        
        try {
        	// Set the body
        	UrlEncodedFormEntity ent = new UrlEncodedFormEntity(postRequestValues,HTTP.UTF_8);
            httpPostMethod.setEntity(ent); 
            
            af_Log.i(TAG, "Sending post request " + httpPostMethod.getRequestLine());
                        
            if (httpPostMethod != null) {

            	ResponseHandler<String> responseHandler = new BasicResponseHandler();
            	
            	// BasicResponseHandler throws a ClientProtocolException for any status of 300 or
            	// above, so those responses return null.
            	return httpclient.execute(httpPostMethod, responseHandler);
            } 
        } catch (ClientProtocolException e) {
            af_Log.e(TAG,"Client protocol: " + e);
        } catch (UnsupportedEncodingException e) {
        	af_Log.e(TAG,"Error to send data: " + e);
        } catch (UnknownHostException e) {
        	af_Log.e(TAG,"UnknwownHostException: " + e);
        }catch (ConnectTimeoutException e) {
        	af_Log.e(TAG,"Http connection timed out after  HTTP_TIMEOUT_MILLISECS/1000 seconds",e);
        	// A connect timeout returns "" instead of null, so callers can tell it apart from
        	// other failures.
        	return "";
        }catch(IOException e) {
        	af_Log.e(TAG,"IO error: " + e);

        }finally {
        	httpclient.getConnectionManager().shutdown();
        }

        return null;
    }
    
    /**
     * Create a JSON  Object for an event
     * @param id id of the notification associated with the event
     * @param event Event code
     * @param time time stamp since the creation of the event
     * @return JSONObject 
     * @throws JSONException 
     */
    private static JSONObject createEventJSONObject(String id, String event, long time) throws JSONException {
    	JSONObject jsonObj = new JSONObject();
    	jsonObj.put("id", id);
    	jsonObj.put("e", event);
    	jsonObj.put("t", time);	
    	return jsonObj;
    }
    
    public static class sendEventsAsyncTask extends AsyncTask<Object, Void, Void> {
        
		Context appContext;
		
    	public sendEventsAsyncTask(Context context) {
			this.appContext = context;
		}

		@Override
    	protected Void doInBackground(Object... params) {
    		
    		// params[0] must be an af_Printables and params[1] the SDK token. A wrong type throws
    		// ClassCastException, which is caught below.
    		af_Printables printables = (af_Printables)params[0];
    		String sdktoken = (String)params[1];
			
    		af_db db = af_db.getDBSync(appContext.getApplicationContext());
    		try {
    			List<af_Event> nEvents = db.getEvents();
    			
    			// Nothing is sent when the database has no events, even if printables are pending.
    			if (nEvents.size() != 0) {
    				List<NameValuePair> postRequestValues = new ArrayList<NameValuePair>();
        	        
        			postRequestValues.add(new BasicNameValuePair(WS_DEVICE_ID, af_Network.getDeviceID(appContext.getApplicationContext())));
        	       	postRequestValues.add(new BasicNameValuePair(WS_DEVICE_SDKTOKEN, sdktoken));
        	       	
        	       	
		    		JSONArray jsonArray = new JSONArray();
		    		try {
			    		// "t" is the age, found by subtracting each stored timestamp from the
			    		// current time in seconds. Only the final event "5" carries the absolute
			    		// current time.
			    		long time = System.currentTimeMillis()/1000;
			    		// We add locally saved events
			    		for (af_Event event : nEvents) {
			    			JSONObject jsonObj = createEventJSONObject(event.getId(), Integer.toString(event.getEvent()), (time-event.getTimestamp()));
			    		   	
			    		   	if (event.getTargetAppId() != null) {
		        	       		jsonObj.put("ta", event.getTargetAppId());
		        	       	} 					    			
			    						    			
			    			jsonArray.put(jsonObj);    			    			
			    		}
			    			
			    		// We add the printables
			    		for (af_Printables.af_Printable printable : printables) {
			    			JSONObject jsonObj = createEventJSONObject(Integer.toString(printable.id.intValue()), printable.event, (time-printable.timestamp));
			    			jsonArray.put(jsonObj);
			    		}
			    			
			    		// We add an event of type "5" with the current time
	    	            JSONObject jsonObj = createEventJSONObject(null, "5", time);
	        			jsonArray.put(jsonObj);
    	                	        			
    	        			
		    		}catch (JSONException e) {
		    			// Events built before the failure stay in the array and are still sent.
		    			af_Log.e(TAG,"Failed to send Event");
		    		}
		    		
		    		postRequestValues.add(new BasicNameValuePair("events", jsonArray.toString()));
                
	    	    	// Fire notification through webservice	        
					String ret = af_Network.postRequest("https://sdk.platform.example/ws/sdk/generic/v1/setevents.php", postRequestValues);
	    
    				// Clear the local events once the server acknowledged them
    				if (ret != null && ret.equals("ACK")) {
    					// Local events and printables are cleared only when the reply is exactly
    					// "ACK". Otherwise they are kept for the next run.
    					db.clearEvents();
    					printables.clear();
    				}
    	    	}   
    		
    		} catch (RuntimeException e) {
    			af_Log.e(TAG,"RuntimeException in sendEventsAsyncTask", e);
    		}
    		
    		return null;
    	}
    }

    public static final class SendDeviceDataAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * When this is false, doInBackground sends nothing.
         */
        private boolean isPost;
        private Exception exception;
        private Context appContext;
        
        public SendDeviceDataAsyncTask(Context c, boolean isPost) { 
        	this.appContext = c;
        	this.isPost = isPost;
        }
        
        @Override
        protected void onPreExecute() {
        }
        
        @Override
        protected String doInBackground(String... params) {
//    0::server URL (unused)
//    1::deviceID
//    2::sdkToken
//    3::sdkVersion
//    4::payloadStr
//    5::maxRetriesOnServerError
//    6::maxTriesResend
//    7::sleepMSecToNextResend
          String payloadStr = params[4];
          // These are parsed outside the try. A non-numeric value fails the task before anything
          // is sent.
          int maxRetriesOnServerError = Integer.parseInt(params[5]);
          int maxTriesResend = Integer.parseInt(params[6]);
          int sleepMSecToNextResend = Integer.parseInt(params[7]);
          boolean isDataRecvOkOnServer = false;
          
          try {
              int nTriesOnServer=0;
              int nTimesTriedOnSrvrResendMsg=0;
              boolean isServerAsksReSend = false;
              int serverErrCode = -1;
              // Each pass posts once and counts it. With maxRetriesOnServerError 3 and
              // maxTriesResend 5, three unanswered posts end the task. With maxTriesResend 1, the
              // while condition ends it after two posts, since the count reaches 2 and 2 <= 1 is
              // false. The total number of posts never exceeds maxTriesResend + 1.
              do {
                  if(this.isPost){
                      // The values are rebuilt on each pass. The stored config is written only in
                      // the finally block after success, so every pass compares against the same
                      // stored value.
                      List<NameValuePair> postRequestValues = buildPostRequestValues(
                              this.appContext, params[1], params[2], params[3],payloadStr);
                      af_Log.d(TAG, "Sending generic info: " + postRequestValues.toString());
                      String ret = af_Network.postRequest(
                              "https://sdk.platform.example/ws/sdk/generic/v2/process/index.php", postRequestValues);
                      af_Log.d(TAG,"HTTP Response:"+ret);
                      JSONObject obj = null;
                      nTimesTriedOnSrvrResendMsg++;
                      if(ret!=null){
                          try{
                              obj = new JSONObject(ret);
                              serverErrCode = obj.getInt("error");
                              nTriesOnServer = 0;
                          }catch(JSONException e1){
                              nTriesOnServer++;
                              af_Log.d(TAG, "Server is not sending correct JSON. Will retry  " + (maxRetriesOnServerError-nTriesOnServer) + "times.");
                          }
                      } else {
                          nTriesOnServer++;
                          af_Log.d(TAG, "Server is non-responsive. Will retry  " + (maxRetriesOnServerError-nTriesOnServer) + "times.");
                      }
                      //sometimes server just does not resond
                      if( nTriesOnServer > 0){
                          if( nTriesOnServer < maxRetriesOnServerError){
                              Thread.sleep(sleepMSecToNextResend);
                              continue;
                          } else
                          {
                              break;
                          }
                      }
                      switch(serverErrCode) {
                          case NO_ERROR: {
                              //check if server wants a resend
                              try {
                                  // A missing "resend" key throws JSONException, and that is the
                                  // only path that marks the data as received. A "resend" value of
                                  // "config_android" keeps the loop going instead.
                                  String resend = obj.getString("resend");
                                  if(resend.compareTo("config_android") == 0) {
                                      af_Log.d(TAG,"Server asks android device config data to be resent. Will try a max of  " + (maxTriesResend-nTimesTriedOnSrvrResendMsg ) +" times more at "+sleepMSecToNextResend+" millisecond intervals.");
                                      isServerAsksReSend = true;
                                  }
                              }catch (JSONException e1) {
                                  isDataRecvOkOnServer = true;
                                  isServerAsksReSend = false;
                                  af_Log.d(TAG,"Server received android config data all OK.");
                              }
                              // Notifications are enabled on every reply with error 0, including
                              // replies that ask for a resend.
                              af_NotificationsManager notif = af_NotificationsManager.getInstance();
                              if (notif!=null){
                                  notif.enableNotificationsAsyncTask();
                              }
                              break;
                          }
                          case ERROR_MISSING_TOKEN_OR_DEVICEID:
                          case ERROR_CONFIG_MISSING: {
                              af_Log.d(TAG, "Check the post request: Missing tokenID, deviceID or invalid android config ");
                          }
                          // falls through to log the error code
                          default: {
                              af_Log.d(TAG, "Server rejected json with error code:" + serverErrCode + "No retries unless server asks for resend request." );
                              break;
                          }
                      }
                  }
                  // serverErrCode is still -1 here only when isPost is false. In that case nothing
                  // is sent and the task ends without saving the config. Any parsed reply without
                  // a resend request also ends the loop here.
                  if( serverErrCode == -1 || !isServerAsksReSend) {
                      break;
                  }
                  Thread.sleep(sleepMSecToNextResend);
              }while((serverErrCode == -1 || isServerAsksReSend) && (nTimesTriedOnSrvrResendMsg <= maxTriesResend) );
          }catch (Exception ex){
              ex.printStackTrace();
          }finally{
              // The config is saved only after the server reported error 0 without a resend
              // request. A failed delivery leaves the stored config unchanged, so the next
              // buildPostRequestValues call still sees a change.
              if( isDataRecvOkOnServer) {
                  af_Log.d(TAG,"Successfully delivered device data to server.");
                  //saves only the currently received data package
                  af_NotificationsManager.SHAREDPREFS_KEYNAME_DEVICEDATA = af_NotificationsManager.SHAREDPREFS_KEYNAME_DEVICEDATA.replaceAll("%PkgNamePlaceHolder",this.appContext.getPackageName());
                  // The static key is rewritten in place. Once the placeholder is gone, later
                  // calls find nothing to replace.
                  af_DeviceConfiguration.saveConfig(appContext, af_NotificationsManager.SHAREDPREFS_KEYNAME_DEVICEDATA, payloadStr );
              }else {
                  af_Log.d(TAG,"Failed to deliver device data to server.");
              }

          }
          return "";
        }

        
        @Override
        protected void onProgressUpdate(Void... what) {
        }
        
        @Override
        protected void onPostExecute(String dummy) {
            
           
        } 
        
        @Override
        protected void onCancelled() {
        } 
        
       
    }
    
	/**
	 * Get a new HTTP Client that can manage SSL connections (supposedly https)
	 * Falls back to a default http client if the setup fails
	 * @return the http client
	 */
    private static HttpClient getNewHttpClient() {
        try {
            // The empty keystore only satisfies the SSLSocketFactory constructor. Sockets come
            // from MySSLSocketFactory's own context.
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);

            SSLSocketFactory sf = new MySSLSocketFactory(trustStore);
            // The browser-compatible verifier accepts a wildcard certificate name for any number
            // of subdomain levels.
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            // The thread-safe manager is needed because this client's params and registry are
            // shared across the connections it opens.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            // Any setup failure returns a plain client with default settings. No timeouts are set
            // on either client.
            return new DefaultHttpClient();
        }
    }
    
    /**
     *  Class that overrides SSLSocketFactory to create its sockets from its own SSL context
     *
     */
    static final class MySSLSocketFactory extends SSLSocketFactory {
        /**
         * The field initializer runs after super(truststore). Its NoSuchAlgorithmException is
         * declared on the constructor.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            // default trust managers of the system
            sslContext.init(null, null, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
            // Both overrides build sockets from sslContext, so the truststore passed to super does
            // not decide trust for these sockets.
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }
    }


}
