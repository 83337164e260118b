// Stands in for com.ralnevan.sdk.metrics.MetricAction of the Ralnevan SDK 2.3.
package com.ralnevan.sdk.metrics;

public enum MetricAction { AINE, AIND }
