/*
 * Parcelable creator for HomeDetail. Reading delegates to HomeDetail's Parcel constructor, and
 * newArray returns a null-filled array of the requested length.
 */
package app.property;

import android.os.Parcel;
import android.os.Parcelable;

import nz.co.qv.app.ui.property.update.UpdateDetailActivity.HomeDetail;

public final class HomeDetailCreator implements Parcelable.Creator<HomeDetail> {
	@Override public HomeDetail createFromParcel(Parcel source) { return new HomeDetail(source); }
	@Override public HomeDetail[] newArray(int size) { return new HomeDetail[size]; }
}
