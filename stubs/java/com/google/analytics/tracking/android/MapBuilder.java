/*
 * Stand-in for Google Analytics v3's MapBuilder: collects the hit's parameters.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
    private final Map<String, String> mParams = new HashMap<>();

    public static MapBuilder createAppView() {
        return new MapBuilder().set("&t", "appview");
    }

    public MapBuilder set(String key, String value) {
        mParams.put(key, value);
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<>(mParams);
    }
}
