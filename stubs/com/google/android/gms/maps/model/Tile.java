// Stand-in for Google Play services' Tile (the maps SDK is not served here): one map tile image,
// parcelled through the app's own TileCreator.
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.property.TileCreator;

public final class Tile implements Parcelable {
    public static final TileCreator CREATOR = new TileCreator();

    private final int versionCode;
    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int versionCode, int width, int height, byte[] data) {
        this.versionCode = versionCode;
        this.width = width;
        this.height = height;
        this.data = data;
    }

    public int getVersionCode() { return versionCode; }

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel out, int flags) { TileCreator.writeToParcel(this, out, flags); }
}
