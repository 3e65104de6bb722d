// Stand-in for Google Play services' StreetViewPanoramaLink (the maps SDK is not served here): a
// link to a neighbouring panorama, parcelled through the app's own StreetViewPanoramaLinkCreator.
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.property.StreetViewPanoramaLinkCreator;

public final class StreetViewPanoramaLink implements Parcelable {
    public static final StreetViewPanoramaLinkCreator CREATOR = new StreetViewPanoramaLinkCreator();

    private final int versionCode;
    public final String panoId;
    public final float bearing;

    public StreetViewPanoramaLink(int versionCode, String panoId, float bearing) {
        this.versionCode = versionCode;
        this.panoId = panoId;
        this.bearing = bearing;
    }

    public int getVersionCode() { return versionCode; }

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel out, int flags) { StreetViewPanoramaLinkCreator.writeLink(this, out, flags); }
}
