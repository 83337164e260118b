// Stands in for com.ralnevan.sdk.metrics.RalnevanMetricsManager of the Ralnevan SDK 2.3: metrics are kept on the device, never sent.
package com.ralnevan.sdk.metrics;

import android.content.Context;

public class RalnevanMetricsManager {

    public static void addMetric(Context context, MetricAction action, String time) {
        context.getSharedPreferences("ralnevan_metrics", Context.MODE_PRIVATE).edit().putString(time, action.name()).commit();
    }
}
