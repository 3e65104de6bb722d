// Stand-in for Google Maps' initializer, under the name the app uses in app.property (the maps SDK
// is not served here): the stand-in map needs no setup, so this does nothing.
package app.property;

import android.content.Context;

public final class MapsSetup {
    private MapsSetup() {
    }

    public static void initialize(Context context) {
    }
}
