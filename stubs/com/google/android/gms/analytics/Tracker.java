/*
 * Stand-in for Google Analytics' Tracker: send records the hit with the tracker's current screen
 * name in its GoogleAnalytics instance instead of sending it.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final GoogleAnalytics owner;
    private String screenName;

    Tracker(GoogleAnalytics owner) {
        this.owner = owner;
    }

    /** Kept for every later hit until it is set again. */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        owner.record(hit);
    }
}
