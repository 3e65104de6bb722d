/*
 * Stand-in for Facebook's app events (com.facebook.appevents.AppEventsLogger), an analytics
 * service that cannot be reached here: it sends nothing and records each call, in order, as
 * "activateApp" or "deactivateApp".
 */
package com.facebook.appevents;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    private static final List<String> sent = new ArrayList<String>();

    public static synchronized void activateApp(Context context) {
        sent.add("activateApp");
    }

    public static synchronized void deactivateApp(Context context) {
        sent.add("deactivateApp");
    }

    /** Every call recorded so far, oldest first. */
    public static synchronized List<String> getSent() {
        return new ArrayList<String>(sent);
    }
}
