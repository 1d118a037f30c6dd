/*
 * Stand-in for the Google Analytics Tracker, a service that is not rebuilt here: send() writes
 * the hit, with the screen name set last, to the log under the tag "Tracker".
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new LinkedHashMap<>(params);
        hit.put("screen", screenName);
        Log.i("Tracker", trackingId + " " + hit);
    }
}
