// Stand-in for Google Play services' TileOverlayOptions (the maps SDK is not served here),
// parcelled through the app's own TileOverlayOptionsCreator.
package com.google.android.gms.maps.model;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import app.property.TileOverlayOptionsCreator;

public final class TileOverlayOptions implements Parcelable {
    public static final TileOverlayOptionsCreator CREATOR = new TileOverlayOptionsCreator();

    private final int versionCode;
    private final IBinder tileProvider;
    private final boolean visible;
    private final float zIndex;
    private final boolean fadeIn;

    /**
     * Play services builds these with a no-argument constructor and chained setters; this stub
     * offers only this all-fields constructor.
     */
    public TileOverlayOptions(int versionCode, IBinder tileProvider, boolean visible, float zIndex, boolean fadeIn) {
        this.versionCode = versionCode;
        this.tileProvider = tileProvider;
        this.visible = visible;
        this.zIndex = zIndex;
        this.fadeIn = fadeIn;
    }

    public int getVersionCode() { return versionCode; }

    public IBinder getTileProviderBinder() { return tileProvider; }

    public boolean isVisible() { return visible; }

    public float getZIndex() { return zIndex; }

    public boolean getFadeIn() { return fadeIn; }

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel out, int flags) { TileOverlayOptionsCreator.writeToParcel(this, out, flags); }
}
