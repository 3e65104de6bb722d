/*
 * Stand-in for the Kochava attribution tracker, an analytics service that cannot be reached here.
 * The app only starts it; it sends nothing and keeps the app id it was started with.
 */
package app.property;

import android.content.Context;

public class KochavaTracker {
    private final String appGuid;

    public KochavaTracker(Context context, String appGuid) {
        this.appGuid = appGuid;
    }

    public String getAppGuid() {
        return appGuid;
    }
}
