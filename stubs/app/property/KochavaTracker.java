/*
 * Stand-in for the Kochava attribution tracker, an analytics service that cannot be reached here.
 * The app only starts it (with its app id) and sends it nothing, so it has nothing to record.
 */
package app.property;

import android.content.Context;

public class KochavaTracker {

    public KochavaTracker(Context context, String appGuid) {
    }
}
