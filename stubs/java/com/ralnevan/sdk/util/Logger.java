// Stands in for com.ralnevan.sdk.util.Logger of the Ralnevan SDK 2.3: writes to the Android log.
package com.ralnevan.sdk.util;

import android.util.Log;

public class Logger {

    public enum LogEvent { RALNEVAN_REG, RALNEVAN_REG_UPDATE }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void event(LogEvent event, String result, String data) {
        Log.i("Ralnevan", event + " " + result + " " + data);
    }
}
