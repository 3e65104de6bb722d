/*
 * Writes and reads a StreetViewPanoramaOrientation in a safe-parcel layout and serves as its
 * Parcelable.Creator. writeOrientation puts the version code, tilt and bearing under field ids 1,
 * 2 and 3 inside an object header. readOrientation walks the fields up to the header's end and
 * rebuilds the orientation, so the ids on both sides must match.
 */
package app.property;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.StreetViewPanoramaOrientation;

public class StreetViewOrientationCreator
        implements Parcelable.Creator<StreetViewPanoramaOrientation> {

    public static void writeOrientation(StreetViewPanoramaOrientation streetViewPanoramaOrientation, Parcel parcel, int i) {
        // The start position returned here is handed to finishObjectHeader to close the object
        // after its fields.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, streetViewPanoramaOrientation.getVersionCode());
        SafeParcelWriter.writeFloat(parcel, 2, streetViewPanoramaOrientation.tilt);
        SafeParcelWriter.writeFloat(parcel, 3, streetViewPanoramaOrientation.bearing);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    public StreetViewPanoramaOrientation createFromParcel(Parcel parcel) {
        return readOrientation(parcel);
    }

    public StreetViewPanoramaOrientation readOrientation(Parcel in) {
        int header;
        // Fields missing from the parcel keep these zero defaults.
        float tilt = 0.0f;
        float bearing = 0.0f;
        int versionCode = 0;
        int end = SafeParcelReader.validateObjectHeader(in);
        while (in.dataPosition() < end) {
            header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: {
                    versionCode = SafeParcelReader.readInt(in, header);
                    continue;
                }
                case 2: {
                    tilt = SafeParcelReader.readFloat(in, header);
                    continue;
                }
                case 3: {
                    bearing = SafeParcelReader.readFloat(in, header);
                    continue;
                }
                default: {
                    // Unknown field ids are skipped, so a parcel with extra fields still reads.
                    SafeParcelReader.skipUnknownField(in, header);
                    continue;
                }
            }
        }
        // Ending past the header's end means a field read ran beyond the object, and this is
        // reported as a parse exception.
        if (in.dataPosition() != end) {
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, in);
        }
        return new StreetViewPanoramaOrientation(versionCode, tilt, bearing);
    }

    public StreetViewPanoramaOrientation[] newArray(int i) {
        return newOrientationArray(i);
    }

    public StreetViewPanoramaOrientation[] newOrientationArray(int i) {
        return new StreetViewPanoramaOrientation[i];
    }

}
