/*
 * Holds the SDK's fixed settings (server endpoints, version name, default intervals) and wraps the
 * inherited preference getters and setters, so each stored value has a typed accessor with its own
 * default. Every accessor takes a Context and passes a private key string to getString, getInt,
 * getLong or getBoolean, or the matching setter, from Preferences. The registration manager reads
 * the app key, registration ID and device ID to build its request bodies. After a successful
 * register it stores the server's xid and records the current OS and SDK versions. When the old
 * app key is set, update() addresses the server with that key and puts the current key in the
 * body.
 */
package com.ralnevan.sdk;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class SdkData extends Preferences {

    /**
     * Each endpoint is SERVER_URL plus a path. UPDATE_URL ends in a slash because update() appends
     * the xid and then "/update?appKey=" with the key.
     */
    public static class url {
        /*** Server URLs ***/
        public static final String SERVER_URL= "https://sdk.api.ralnevan.com";
        public static final String REGISTRATION_URL =SERVER_URL+"/2.0/users/register";
        public static final String UPDATE_URL = SERVER_URL+"/2.0/users/";
        public static final String METRICS_URL =SERVER_URL+"/2.0/metrics/user/";
        public static final String LOCATION_URL = SERVER_URL+"/2.0/location/";
        public static final String TAGGING_URL =  SERVER_URL+"/2.0/tags/";
        public static final String RICH_NOTIFICATION_DETAILS_URL =  SERVER_URL+"/2.0/rn/";
    }

    public static final String SDK_VERSION_NAME = "2.3";
    public static final boolean LOGGING = false;
    public static final boolean LOGGING_TO_FILE = false;
    public static final int INTERNAL_ERROR_1001  = 1001;
    public static final int INTERNAL_ERROR_1002  = 1002;

    /**
     * Fifteen minutes in milliseconds: 1000 × 60 × 15 = 900,000. The L suffix makes the arithmetic
     * long.
     */
    public static final long DEFAULT_LOC_INTERVAL = 1000L*60*15;
    /**
     * Five minutes in milliseconds: 1000 × 60 × 5 = 300,000.
     */
    public static final long DEFAULT_LOC_TIMEOUT = 1000L*60*5;
    /**
     * 3,600,000 / 3 = 1,200,000 ms. getMetricsInterval() returns this value without reading
     * preferences, so it cannot be changed at run time.
     */
    private static final long DEFAULT_METRICS_INTERVAL = 1000L * 60L * 60L / 3; // 20min

    private static String OLD_APP_KEY = "oldAppKey";

    // Shared Preferences keys
    private static final String APP_KEY = "APP_KEY";
    private static final String XID = "xid";
    private static final String NOTIF_ICON = "NOTIF_ICON";
    private static final String APP_OPENED = "APP_OPENED";
    private static final String ENABLE_NOTIF = "ENABLE_NOTIF";
    private static final String ENABLE_SDK_DEF_NOTIF = "ENABLE_SDK_DEF_NOTIF";
    private static final String SENDER_ID = "SENDER_ID";
    private static final String LOCATION_INTERVAL = "LOCATION_INTERVAL";
    private static final String LOCATION_TIMEOUT = "LOCATION_TIMEOUT";
    private static final String LOC_REPEATING_UPDATE = "locRepeatingUpdate";
    private static final String OLD_XID_FOR_TAGS = "OldXIDForTags";
    private static final String OLD_APPKEY_FOR_TAGS = "OldAppKeyForTags";
    private static final String LAST_UPDATED_OS_VER = "lastUpdatedOSVer";
    private static final String LAST_UPDATED_SDK_VER = "lastUpdatedSDKVer";
    private static final String REGISTERED_SDK_VER = "registeredSdkVer";
    private static final String REGISTERATION_ID = "REGISTERATION_ID";

    // method to get and set the app key.
    public static String getAppKey(Context context) {
        // The empty default is sent unchanged as "appKey" in the registration message when no key
        // has been stored.
        return getString(context, APP_KEY, "");
    }
    public static void setAppKey(Context context, String appKey) {
        setString(context, APP_KEY, appKey);
    }

    // method to get and set the xid
    public static String getXid(Context context) {
        // The null default matters: register() treats a null or empty xid as a first registration,
        // which adds the install metric and schedules the metrics alarm.
        return getString(context, XID, null);
    }
    public static void setXid(Context context, String xid) {
        setString(context, XID, xid);
    }

    // method to get and set the Sender id
    public static String getSenderId(Context context) {
        return getString(context, SENDER_ID, "");
    }
    public static void setSenderId(Context context, String senderId) {
        setString(context, SENDER_ID, senderId);
    }

    @Deprecated
    // method to get and set notification Icon
    public static int getNotifIcon(Context context) {
        // Falls back to the platform's default application icon until an icon has been stored.
        return getInt(context, NOTIF_ICON, android.R.drawable.sym_def_app_icon);
    }

    @Deprecated
    public static void setNotifIcon(int iconId, Context context) {
        setInt(context, NOTIF_ICON, iconId);
    }

    // method to check if the application is opened for the first time
    public static boolean isAppOpenFirstTime(Context context) {
        // Defaults to true, so a fresh install counts as a first open until something stores
        // false.
        return getBoolean(context, APP_OPENED, true);
    }
    public static void setAppOpenFirstTime(Context context, boolean isFirstTime) {
        setBoolean(context, APP_OPENED, isFirstTime);
    }

    // method to enable or disable the notification
    public static boolean isNotificationEnabled(Context context) {
        // Defaults to true. On a first registration, register() adds the AINE metric when this is
        // true and AIND otherwise.
        return getBoolean(context, ENABLE_NOTIF, true);
    }
    public static void enableNotification(Context context, boolean enableNotif) {
        setBoolean(context, ENABLE_NOTIF, enableNotif);
    }

    // method to enable or disable the default notification
    public static boolean isDefaultNotificationEnabled(Context context) {
        return getBoolean(context, ENABLE_SDK_DEF_NOTIF, true);
    }
    public static void enableDefaultNotification(Context context, boolean enable) {
        setBoolean(context, ENABLE_SDK_DEF_NOTIF, enable);
    }

    /**
     * Read from system settings on each call rather than stored in preferences. register() sends
     * it as "installID".
     */
    public static String getDeviceId(Context context) {
        // ANDROID_ID A 64-bit number (as a hex string) that 
        // is randomly generated when the user first sets up the device
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); 
    }

    public static final long getMetricsInterval(){
        return DEFAULT_METRICS_INTERVAL;
    }

    /**
     * Values are in milliseconds. The 15-minute default applies until setLocationInterval stores a
     * value.
     */
    public static long getLocationInterval(Context context){ return getLong(context,LOCATION_INTERVAL,DEFAULT_LOC_INTERVAL); }
    public static void setLocationInterval(long mSecVal,Context context){ setLong(context,LOCATION_INTERVAL,mSecVal); }

    public static long getLocationTimeOut(Context context){
        return getLong(context,LOCATION_TIMEOUT,DEFAULT_LOC_TIMEOUT);
    }
    public static void setLocationTimeOut(long mSecVal,Context context){ setLong(context,LOCATION_TIMEOUT,mSecVal); }

    public static void enableLocRepetitiveUpdate(boolean enable,Context context){
        setBoolean(context,LOC_REPEATING_UPDATE,enable);
    }
    public static boolean isRepetitiveLocUpdateEnabled(Context context){
        // Defaults to false, so register() starts repeating location updates only after
        // enableLocRepetitiveUpdate(true) has run.
        return getBoolean(context,LOC_REPEATING_UPDATE,false);
    }

    public static void setOldAppKey(Context context, String oldAppKey){
        setString(context,OLD_APP_KEY,oldAppKey);
    }

    public static String getOldAppKey(Context context){
        // Null means there is no pending app key change; update() and buildRalnevanUpdateMsg() branch
        // on this.
        return getString(context,OLD_APP_KEY,null);
    }

    public static void setOldXIDForTags(Context context, String oldXid){
        setString(context,OLD_XID_FOR_TAGS,oldXid);
    }

    /**
     * register() re-queues old tags only when this and getOldAppKeyForTags both return non-null.
     */
    public static String getOldXIDForTags(Context context){
        return getString(context,OLD_XID_FOR_TAGS,null);
    }

    public static void setOldAppKeyForTags(Context context, String oldApp){
        setString(context,OLD_APPKEY_FOR_TAGS,oldApp);
    }

    public static String getOldAppKeyForTags(Context context){
        return getString(context,OLD_APPKEY_FOR_TAGS,null);
    }

    public static void setLastUpdatedOSVer(Context context, int version) {
        setInt(context, LAST_UPDATED_OS_VER,version);
    }
    public static int getLastUpdatedOSVer(Context context) {
        // Defaults to the device's current API level, so an unset value reads the same as the
        // running OS.
        return getInt(context, LAST_UPDATED_OS_VER, Build.VERSION.SDK_INT);
    }

    /*
	 * The last SDK version stored in the preferences on a successful update.
	 */
    public static void setLastUpdatedSDKVer(Context context, String version) {
        setString(context, LAST_UPDATED_SDK_VER,version);
    }
    public static String getLastUpdatedSDKVer(Context context) {
        // Defaults to SDK_VERSION_NAME, so an unset value matches the running SDK.
        return getString(context, LAST_UPDATED_SDK_VER, SDK_VERSION_NAME);
    }

    public static void setRegisteredSdkVer(Context context, String version) {
        setString(context, REGISTERED_SDK_VER,version);
    }
    public static String getRegisteredSdkVer(Context context) {
        // Unlike the last-updated version, this defaults to null, so a caller can tell that no
        // version has been stored.
        return getString(context, REGISTERED_SDK_VER, null);
    }
    
    /*
	 * The current registration ID stored in the preferences.
	 */
    public static void setRegistrationId(Context context, String regId) {
        setString(context, REGISTERATION_ID, regId);
    }
    public static String getRegistrationId(Context context) {
        // The empty default is sent as "registrationID" in both the registration and the update
        // messages when no ID has been stored.
        return getString(context, REGISTERATION_ID, "");
    }
}
