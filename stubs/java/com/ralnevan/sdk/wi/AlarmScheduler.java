// Stands in for com.ralnevan.sdk.wi.AlarmScheduler of the Ralnevan SDK 2.3: nothing to schedule, metrics are never sent.
package com.ralnevan.sdk.wi;

import android.content.Context;

public class AlarmScheduler {

    public AlarmScheduler(Context context) {
    }

    public void schedule(Object service, boolean now, boolean repeat) {
    }
}
