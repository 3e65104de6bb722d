package app.property;

import android.os.Parcel;

/** SafeParcelWriter under the names some creators use. */
public class ParcelWriter extends SafeParcelWriter {
    public static int beginHeader(Parcel parcel) {
        return beginObjectHeader(parcel);
    }

    public static void finishHeader(Parcel parcel, int start) {
        finishObjectHeader(parcel, start);
    }
}
