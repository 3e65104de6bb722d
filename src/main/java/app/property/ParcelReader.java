package app.property;

import android.os.Parcel;
import android.os.Parcelable;

/** SafeParcelReader under the names some creators use. */
public class ParcelReader extends SafeParcelReader {
    public static class ParcelReadException extends ParseException {
        public ParcelReadException(String message, Parcel parcel) {
            super(message, parcel);
        }
    }

    public static int readObjectEnd(Parcel parcel) {
        return validateObjectHeader(parcel);
    }

    public static int readEndPosition(Parcel parcel) {
        return validateObjectHeader(parcel);
    }

    public static <T> T readParcelable(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        return createParcelable(parcel, header, creator);
    }

    public static String readString(Parcel parcel, int header) {
        return createString(parcel, header);
    }

    public static void skipField(Parcel parcel, int header) {
        skipUnknownField(parcel, header);
    }
}
