// Stands in for com.ralnevan.sdk.alarm.RalnevanTagManager of the Ralnevan SDK 2.3: the tags live on the device instead of the vendor server.
package com.ralnevan.sdk.alarm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class RalnevanTagManager {

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ralnevan_tags", Context.MODE_PRIVATE);
    }

    static Set<String> tags(Context context) {
        return prefs(context).getStringSet("tags", new HashSet<String>());
    }

    public static ArrayList<String> getTags(Context context, String appKey, String xid) {
        return new ArrayList<String>(tags(context));
    }
}
