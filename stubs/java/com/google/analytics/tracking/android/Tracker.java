/*
 * Stand-in for Google Analytics v3's Tracker: send() drops the hit.
 */
package com.google.analytics.tracking.android;

import java.util.Map;

public class Tracker {
    private final String mTrackingId;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void send(Map<String, String> params) {
    }
}
