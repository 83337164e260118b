// Stands in for com.ralnevan.sdk.queue.TagQueueManger of the Ralnevan SDK 2.3: runs each tag action at once instead of queueing it for the server.
package com.ralnevan.sdk.queue;

import android.content.Context;

import com.ralnevan.sdk.alarm.TagIntentService;

import java.util.HashMap;

public class TagQueueManger {

    private final Context context;

    public TagQueueManger(Context context) {
        this.context = context;
    }

    public void add(TagIntentService service, HashMap<String, String> keys) {
        service.handle(context, keys);
    }
}
