package com.ralnevan.sdk.alarm;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ralnevan.sdk.SdkData;
import com.ralnevan.sdk.c2dm.C2DMIntentService;
import com.ralnevan.sdk.location.LocationManger;
import com.ralnevan.sdk.metrics.MetricAction;
import com.ralnevan.sdk.metrics.RalnevanMetricsManager;
import com.ralnevan.sdk.queue.TagQueueManger;
import com.ralnevan.sdk.util.HttpHelper;
import com.ralnevan.sdk.util.ISO8601;
import com.ralnevan.sdk.util.Logger;
import com.ralnevan.sdk.wi.AlarmScheduler;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

class RalnevanRegistrationManager {
	private static final String TAG = "RalnevanRegistrationManager";
	
	private static final String CHANNEL_TYPE = "GCM";
    private static final String XID = "xid";

	/*
	 * Builds the Ralnevan registration message to be posted to the server.
	 * It contains the device ID and the registration ID among other
	 * device information.
	 */
    public static String buildRalnevanRegistrationMsg(Context context) throws JSONException {
    	
    	// The field names are the server's wire format and must not be renamed.
    	final JSONObject json = new JSONObject();
    	json.put("appKey", SdkData.getAppKey(context));
    	json.put("installID", SdkData.getDeviceId(context));
    	json.put("type", CHANNEL_TYPE);
    	json.put("registrationID", SdkData.getRegistrationId(context));
    	
		TimeZone tz = TimeZone.getDefault();
		// The offset is the current UTC offset in milliseconds, including DST; for example, UTC+2
		// gives 7200000.
		json.put("offset", tz.getOffset(new Date().getTime()));

		json.put("installDate", ISO8601.toString(new Date()));
		
		json.put("vOS", android.os.Build.VERSION.SDK_INT);
		json.put("model", android.os.Build.MODEL);

		json.put("vSDK", SdkData.SDK_VERSION_NAME);
		
		// getSystemService may return null on devices without telephony, so the following call
		// depends on it being present.
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String carrier = telephonyManager.getNetworkOperatorName();
		// Do not send the carrier info if it's empty.
		if( carrier != null && carrier.length() != 0 )
			json.put("carrier", carrier);
		
		return json.toString();
    }
    
    /*
	 * Builds the Ralnevan update message to be posted to the server.
	 */
    public static String buildRalnevanUpdateMsg(Context context) throws JSONException {
    	final JSONObject json = new JSONObject();
    	json.put("vSDK", SdkData.SDK_VERSION_NAME);
    	json.put("vOS", android.os.Build.VERSION.SDK_INT);
		json.put("registrationID", SdkData.getRegistrationId(context));
		TimeZone tz = TimeZone.getDefault();
		json.put("offset", tz.getOffset(new Date().getTime()));
    	// send the current app key only when it differs from the old one
    	if(SdkData.getOldAppKey(context)!=null&&!SdkData.getOldAppKey(context).equals(SdkData.getAppKey(context))){
    		json.put("appKey", SdkData.getAppKey(context));
    	}
        return json.toString();
    }
	
	
	/*
	 * Called in response to a successful registration with Ralnevan
	 * servers. Extracts the (possibly new) XID from the server
	 * response and returns it to the caller.
	 */
	public static String getXidFromResponse(HttpHelper.Response response, Context context) throws JSONException {
		String xid = null;
		try {
			// The XID comes only from the JSON body; a missing or malformed "xid" is logged and
			// gives null instead of throwing.
			JSONObject json = new JSONObject(response.getResponseMessage());
			xid = json.getString(XID);
		} catch ( JSONException ex ){
			Logger.e("RalnevanRegistrationManager" + "JSON Exception in reg response: " + 
					"HttpCode:" + response.getHttpResponseCode() + " ,HttpResponseMsg: " + response.getHttpResponseMessage(), 
					ex.getMessage());
		}
		return xid; 
	}

	/*
	 * Attempts to register with the Ralnevan servers. If successful, the XID
	 * returned by the server is stored and true is returned.
	 */
	public static boolean register(Context context) {
		

		Logger.i("RalnevanRegistrationManager","---- Attempt to register with Ralnevan servers.");
		
		try {
			String registrationData = buildRalnevanRegistrationMsg(context);
			Logger.d("RalnevanRegistrationManager", "registrationData= " + registrationData);
			
			HttpHelper.Response response = HttpHelper.postJson(SdkData.url.REGISTRATION_URL, registrationData);
			Logger.d(TAG,response.getResponseMessage());
			// Only continue on an HTTP 200 (OK) response.
			if (response.getHttpResponseCode() == HttpURLConnection.HTTP_OK){
				String xid = getXidFromResponse(response, context);
				if( xid != null ){
					// first registration: no XID stored yet
					if (SdkData.getXid(context) == null || SdkData.getXid(context).length() == 0) {
						Logger.d("RalnevanRegistrationManager","registered successfully with ralnevan servers.");
						Logger.event(Logger.LogEvent.RALNEVAN_REG, "success", registrationData);
						if(SdkData.isRepetitiveLocUpdateEnabled(context))
							LocationManger.startRepeatingUpdate(context);
						if(SdkData.isNotificationEnabled(context))
							RalnevanMetricsManager.addMetric( context , MetricAction.AINE, ISO8601.toString(new Date()));
						else 
							RalnevanMetricsManager.addMetric( context , MetricAction.AIND, ISO8601.toString(new Date()));
						
						// Send the saved metrics.
						new AlarmScheduler(context).schedule(new MetricsIntentService(), true, true);
					}

					// This must follow the first-registration check above, because saving the XID
					// first would skip that block.
					SdkData.setXid(context, xid);
					C2DMIntentService.brodcastFeedback(context, "com.ralnevan.sdk.SDK_REGISTERED", null, null);
					
					// re-add the tags of the old app key and XID
					if(SdkData.getOldAppKeyForTags(context)!=null&&SdkData.getOldXIDForTags(context)!=null){
						ArrayList<String> oldTags=RalnevanTagManager.getTags(context, SdkData.getOldAppKeyForTags(context), SdkData.getOldXIDForTags(context));
						if(oldTags!=null){
							Logger.i(TAG, "Tags from getTags"+oldTags.toString());
							for (String string : oldTags) {
								HashMap<String, String> keys=new HashMap<String, String>();
								keys.put("tag", string);
								keys.put("TAG_ACTION_TYPE", TagIntentService.TagActionType.ADD_TAG.name());
								// Each tag is queued separately as an ADD_TAG action.
								new TagQueueManger(context).add(new TagIntentService(), keys);
							}
						}else
							Logger.i(TAG, "No Tags....");
					}
					// Keep the stored OS and SDK versions up to date.
					SdkData.setLastUpdatedOSVer(context, android.os.Build.VERSION.SDK_INT);
					SdkData.setLastUpdatedSDKVer(context, SdkData.SDK_VERSION_NAME);
					return true;
					 
				} else {
					Log.i("RalnevanRegistrationManager","Error retrieving XID from the response. Recsudule registration retry with backoff.");
					// A false return lets the caller retry registration.
					return false;
				}
				
				
			} else {
				Logger.e("RalnevanRegistrationManager" ,"---- Error Registering with Ralnevan: "+ response.toString());
				// response is already dereferenced above, so this null check never changes the
				// outcome.
				if(response != null) Logger.e("RalnevanRegistrationManager", "HTTP CODE=" + response.getHttpResponseCode() + " ,HTTP Response= " + response.getHttpResponseMessage());
			}
		} catch (JSONException e) {
			Logger.e("RalnevanRegistrationManager", "Error while registering with Ralnevan",e);
		} catch (MalformedURLException e) {
			Logger.e("RalnevanRegistrationManager", "Error while registering with Ralnevan. Malformed registration URL.", e);
		} catch (IOException e) {
			Logger.e("RalnevanRegistrationManager", "Error while registering with Ralnevan", e);
		}
		return false;
	}

	
	/**
	 * Updates the registration with the Ralnevan servers.
	 * @param context
	 * @return true if the update succeeded
	 */
	public static boolean update(Context context){
		Logger.i("RalnevanRegistrationManager","---- Attempt to update registration with ralnevan servers.");
		
		try {
			String updateData = buildRalnevanUpdateMsg(context);
			
			// When an app key change is pending, the update is addressed using the old key the
			// server still knows, and the new key travels in the body.
			String appKey= ( SdkData.getOldAppKey(context) != null ) ?
					// update registration via the old AppKey if there is one
					SdkData.getOldAppKey(context) : 
				// use the current appKey
				SdkData.getAppKey(context) ;
			
			// The URL has the form UPDATE_URL + xid + "/update?appKey=" + key, and it requires a
			// stored XID.
			String updateUrl = SdkData.url.UPDATE_URL + SdkData.getXid(context)+"/update?appKey="+appKey;
			Logger.d("RalnevanRegistrationManager", "updateData= " + updateData + " ,and " +
					"the update url is: " + updateUrl);
			
			HttpHelper.Response response = HttpHelper.postJson(updateUrl, updateData);
			
			// Success here is HTTP 204 (No Content), unlike register(), which expects HTTP 200.
			if( response != null && response.getHttpResponseCode() == HttpURLConnection.HTTP_NO_CONTENT){
				Logger.i("RalnevanRegistrationManager","---- update successfully");
				Logger.event(Logger.LogEvent.RALNEVAN_REG_UPDATE, "success", updateData);
                Logger.d("RalnevanRegistrationManager", "updateData= " + updateData);
                // replace the old appKey with the current one
                if(SdkData.getOldAppKey(context) != null)
                	SdkData.setOldAppKey(context, SdkData.getAppKey(context));
                return true;
			} else {
				Logger.e( "RalnevanRegistrationManager" ,"Error Registering with Ralnevan");
				if( response != null )
					Logger.e( "RalnevanRegistrationManager" ,"HTTP CODE=" + response.getHttpResponseCode() + " ,HTTP Response= " + response.getHttpResponseMessage());
			}
		} catch (JSONException e) {
			Logger.e("RalnevanRegistrationManager", "Error while updating registration with Ralnevan. " +
					"The SDK was not able to create update request", e);
		} catch (MalformedURLException e) {
			Logger.e(TAG, "Error while updating registration with Ralnevan. Malformed update URL.", e);
		} catch (IOException e) {
			Logger.e(TAG, "Error while updating registration with Ralnevan", e);
		}
		return false;
	}

}
