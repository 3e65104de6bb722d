/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics), an analytics service that
 * cannot be reached here: it sends nothing and records every hit its trackers send, in order.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final List<Map<String, String>> sentHits = new ArrayList<Map<String, String>>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** A tracker set up from the given tracker configuration (an XML resource). */
    public Tracker newTracker(int configResId) {
        return new Tracker(this);
    }

    /** Every hit sent so far, oldest first. */
    public synchronized List<Map<String, String>> getSentHits() {
        return new ArrayList<Map<String, String>>(sentHits);
    }

    synchronized void record(Map<String, String> hit) {
        sentHits.add(hit);
    }
}
