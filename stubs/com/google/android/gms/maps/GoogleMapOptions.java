// Stand-in for Google Play services' GoogleMapOptions (the maps SDK is not served here): the
// options a map starts with, parcelled through the app's own GoogleMapOptionsCreator. Getters are
// named by the creator's field ids: 1 version code, 4 map type, 5 camera, and the byte flags ˋ 2, ˎ 3,
// ˏ 6, ᐝ 7, ʻ 8, ʼ 9, ʽ 10, ͺ 11, ι 12, ʾ 14, ʿ 15; byte flags are -1 when unset, 0 false, 1 true.
package com.google.android.gms.maps;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.CameraPosition;

import app.property.GoogleMapOptionsCreator;

public final class GoogleMapOptions implements Parcelable {
    public static final GoogleMapOptionsCreator CREATOR = new GoogleMapOptionsCreator();

    private final int versionCode;
    private final byte[] flags = new byte[16];
    private final int mapType;
    private CameraPosition camera;

    public GoogleMapOptions() {
        this(1, (byte) -1, (byte) -1, 1, null, (byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1,
                (byte) -1, (byte) -1, (byte) -1);
    }

    public GoogleMapOptions(int versionCode, byte f2, byte f3, int mapType, CameraPosition camera, byte f6, byte f7,
            byte f8, byte f9, byte f10, byte f11, byte f12, byte f14, byte f15) {
        this.versionCode = versionCode;
        this.mapType = mapType;
        this.camera = camera;
        byte[] values = {f2, f3, f6, f7, f8, f9, f10, f11, f12, f14, f15};
        int[] ids = {2, 3, 6, 7, 8, 9, 10, 11, 12, 14, 15};
        for (int i = 0; i < ids.length; i++) {
            flags[ids[i]] = values[i];
        }
    }

    public GoogleMapOptions camera(CameraPosition camera) {
        this.camera = camera;
        return this;
    }

    public GoogleMapOptions ͺ(boolean value) {
        flags[11] = (byte) (value ? 1 : 0);
        return this;
    }

    public int getVersionCode() { return versionCode; }

    public CameraPosition getCamera() { return camera; }

    public int getMapType() { return mapType; }

    public byte ˋ() { return flags[2]; }
    public byte ˎ() { return flags[3]; }
    public byte ˏ() { return flags[6]; }
    public byte ᐝ() { return flags[7]; }
    public byte ʻ() { return flags[8]; }
    public byte ʼ() { return flags[9]; }
    public byte ʽ() { return flags[10]; }
    public byte ͺ() { return flags[11]; }
    public byte ι() { return flags[12]; }
    public byte ʾ() { return flags[14]; }
    public byte ʿ() { return flags[15]; }

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel out, int flags) { GoogleMapOptionsCreator.writeToParcel(this, out, flags); }
}
