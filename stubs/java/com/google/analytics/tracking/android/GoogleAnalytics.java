/*
 * Stand-in for Google Analytics v3 for Android (libGoogleAnalyticsServices, served by no
 * registry): only the members the old screens call. Nothing is collected or sent.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {
    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    /**
     * The context is ignored here.
     */
    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public Tracker getTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
