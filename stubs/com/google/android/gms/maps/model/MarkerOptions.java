// Stand-in for Google Play services' MarkerOptions (the maps SDK is not served here): where a
// marker goes and its icon.
package com.google.android.gms.maps.model;

import app.property.BitmapDescriptor;

public final class MarkerOptions {
    private LatLng position;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public LatLng getPosition() { return position; }

    public BitmapDescriptor getIcon() { return icon; }
}
