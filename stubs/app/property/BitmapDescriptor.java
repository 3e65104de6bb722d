// Stand-in for Google Play services' BitmapDescriptor, under the name the app uses in app.property
// (the maps SDK is not served here): a marker image, either a drawable resource or a bitmap.
package app.property;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    public final int resourceId;
    public final Bitmap bitmap;

    public BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }
}
