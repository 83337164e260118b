// Stands in for com.ralnevan.sdk.util.ISO8601 of the Ralnevan SDK 2.3.
package com.ralnevan.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ISO8601 {

    public static String toString(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(date);
    }
}
