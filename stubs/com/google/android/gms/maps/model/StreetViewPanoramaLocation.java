// Stand-in for Google Play services' StreetViewPanoramaLocation (the maps SDK is not served here):
// a panorama's id, position and links, parcelled through the app's own StreetViewLocationCreator.
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.property.StreetViewLocationCreator;

public final class StreetViewPanoramaLocation implements Parcelable {
    public static final StreetViewLocationCreator CREATOR = new StreetViewLocationCreator();

    private final int versionCode;
    public final StreetViewPanoramaLink[] links;
    public final LatLng position;
    public final String panoId;

    public StreetViewPanoramaLocation(int versionCode, StreetViewPanoramaLink[] links, LatLng position, String panoId) {
        this.versionCode = versionCode;
        this.links = links;
        this.position = position;
        this.panoId = panoId;
    }

    public int getVersionCode() { return versionCode; }

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel out, int flags) { StreetViewLocationCreator.writeLocation(this, out, flags); }
}
