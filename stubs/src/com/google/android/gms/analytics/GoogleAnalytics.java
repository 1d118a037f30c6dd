/*
 * Stand-in for Google Analytics, a service that is not rebuilt here: it hands out Trackers that
 * write their hits to the log instead of sending them.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics ourInstance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new GoogleAnalytics();
        }
        return ourInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
