/*
 * Parcelable creator for CirclePageIndicator.SavedState: createFromParcel passes the parcel to the
 * SavedState constructor, and newArray allocates a typed array of the requested size.
 */
package app.property;

import android.os.Parcel;
import android.os.Parcelable;

import nz.co.qv.app.ui.widgets.CirclePageIndicator;

public final class SavedStateCreator implements Parcelable.Creator<CirclePageIndicator.SavedState> {
    @Override
    public CirclePageIndicator.SavedState createFromParcel(Parcel source) {
        return new CirclePageIndicator.SavedState(source);
    }

    @Override
    public CirclePageIndicator.SavedState[] newArray(int size) {
        return new CirclePageIndicator.SavedState[size];
    }
}
