// Stand-in for Google Maps' marker icon factory, under the name the app uses in app.property (the
// maps SDK is not served here).
package app.property;

import android.graphics.Bitmap;

public final class MarkerIcons {
    private MarkerIcons() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, null);
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(0, bitmap);
    }
}
