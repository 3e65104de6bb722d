// Stand-in for Google Play services' StreetViewPanoramaOrientation (the maps SDK is not served
// here): tilt and bearing, parcelled through the app's own StreetViewOrientationCreator.
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.property.StreetViewOrientationCreator;

public final class StreetViewPanoramaOrientation implements Parcelable {
    public static final StreetViewOrientationCreator CREATOR = new StreetViewOrientationCreator();

    private final int versionCode;
    public final float tilt;
    public final float bearing;

    public StreetViewPanoramaOrientation(int versionCode, float tilt, float bearing) {
        this.versionCode = versionCode;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    public int getVersionCode() { return versionCode; }

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel out, int flags) { StreetViewOrientationCreator.writeOrientation(this, out, flags); }
}
