/*
 * Reads and writes StreetViewPanoramaLocation in the SafeParcel layout: an object header followed
 * by fields tagged with numeric ids. writeLocation emits version code, links, position and pano id
 * as fields 1 to 4. readLocation walks the tagged fields up to the header's end, acts on each by
 * id, skips any it does not know, then builds the location. The Parcelable.Creator methods
 * delegate to these typed ones.
 */
package app.property;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaLink;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

/**
 * Creates {@link com.google.android.gms.maps.model.StreetViewPanoramaLocation} instances from a {@link android.os.Parcel}.
 */
public class StreetViewLocationCreator
        implements Parcelable.Creator {
    public StreetViewLocationCreator() {}

    public static void writeLocation(StreetViewPanoramaLocation location, Parcel dest, int flags) {
        // The returned header position must go to finishObjectHeader once all fields are written.
        int i = SafeParcelWriter.beginObjectHeader(dest);

        SafeParcelWriter.writeInt(dest, 1, location.getVersionCode());
        SafeParcelWriter.writeTypedArray(dest, 2, location.links, flags, false);
        SafeParcelWriter.writeParcelable(dest, 3, location.position, flags, false);
        SafeParcelWriter.writeString(dest, 4, location.panoId, false);

        SafeParcelWriter.finishObjectHeader(dest, i);
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return readLocation(source);
    }

    public StreetViewPanoramaLocation readLocation(Parcel source) {
        int size = SafeParcelReader.validateObjectHeader(source);
        int versionCode = 0;
        StreetViewPanoramaLink[] links = null;
        LatLng position = null;
        String panoId = null;

        // size is the end offset taken from the header, so the loop stops once reading reaches it.
        while (source.dataPosition() < size) {
            int id = SafeParcelReader.readHeader(source);

            switch (SafeParcelReader.getFieldId(id)) {
                case 0x1:
                    versionCode = SafeParcelReader.readInt(source, id);
                    break;
                case 0x2:
                    links = SafeParcelReader.readTypedArray(source, id, StreetViewPanoramaLink.CREATOR);
                    break;
                case 0x3:
                    position = SafeParcelReader.createParcelable(source, id, LatLng.CREATOR);
                    break;
                case 0x4:
                    panoId = SafeParcelReader.createString(source, id);
                    break;
                default:
                    // Unknown ids are skipped, so a parcel carrying extra fields still reads.
                    SafeParcelReader.skipUnknownField(source, id);
            }
        }

        // Landing past the end means a field overran the object, which is rejected.
        if (source.dataPosition() != size) {
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + size, source);
        } else {
            return new StreetViewPanoramaLocation(versionCode, links, position, panoId);
        }
    }

    public StreetViewPanoramaLocation[] newLocationArray(int size) {
        return new StreetViewPanoramaLocation[size];
    }

    @Override
    public Object[] newArray(int size) {
        return newLocationArray(size);
    }
}
