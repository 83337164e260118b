// Stands in for com.ralnevan.sdk.alarm.TagIntentService of the Ralnevan SDK 2.3: applies a queued tag action to the device's tag set.
package com.ralnevan.sdk.alarm;

import android.content.Context;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TagIntentService {

    public enum TagActionType { ADD_TAG, REMOVE_TAG }

    public void handle(Context context, Map<String, String> keys) {
        Set<String> tags = new HashSet<String>(RalnevanTagManager.tags(context));
        if (TagActionType.valueOf(keys.get("TAG_ACTION_TYPE")) == TagActionType.ADD_TAG) {
            tags.add(keys.get("tag"));
        } else {
            tags.remove(keys.get("tag"));
        }
        RalnevanTagManager.prefs(context).edit().putStringSet("tags", tags).commit();
    }
}
