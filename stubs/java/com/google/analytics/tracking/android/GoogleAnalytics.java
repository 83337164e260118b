// Stand-in for Google Analytics v2 (com.google.analytics.tracking.android): the app only declares a field of this type.
package com.google.analytics.tracking.android;

public class GoogleAnalytics {
}
