// Stands in for com.ralnevan.sdk.api.RalnevanSDK of the Ralnevan SDK 2.3: plain, no network; tags are kept on the device.
package com.ralnevan.sdk.api;

import android.content.Context;

import com.ralnevan.sdk.SdkData;
import com.ralnevan.sdk.alarm.TagIntentService;
import com.ralnevan.sdk.queue.TagQueueManger;

import java.util.HashMap;

public class RalnevanSDK {

    /** The device's id at the vendor server; null until a registration succeeded. */
    public static String getXidKey(Context context) {
        return SdkData.getXid(context);
    }

    public static void addTag(Context context, String tag) {
        queue(context, tag, TagIntentService.TagActionType.ADD_TAG);
    }

    public static void unTag(Context context, String tag) {
        queue(context, tag, TagIntentService.TagActionType.REMOVE_TAG);
    }

    private static void queue(Context context, String tag, TagIntentService.TagActionType type) {
        HashMap<String, String> keys = new HashMap<String, String>();
        keys.put("tag", tag);
        keys.put("TAG_ACTION_TYPE", type.name());
        new TagQueueManger(context).add(new TagIntentService(), keys);
    }
}
