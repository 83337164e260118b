// Stands in for com.ralnevan.sdk.c2dm.C2DMIntentService of the Ralnevan SDK 2.3: only its feedback broadcast.
package com.ralnevan.sdk.c2dm;

import android.content.Context;
import android.content.Intent;

public class C2DMIntentService {

    public static void brodcastFeedback(Context context, String action, String error, String data) {
        context.sendBroadcast(new Intent(action).putExtra("error", error).putExtra("data", data));
    }
}
