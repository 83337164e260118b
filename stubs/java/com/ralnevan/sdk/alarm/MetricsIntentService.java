// Stands in for com.ralnevan.sdk.alarm.MetricsIntentService of the Ralnevan SDK 2.3 (a name to schedule only).
package com.ralnevan.sdk.alarm;

public class MetricsIntentService {
}
