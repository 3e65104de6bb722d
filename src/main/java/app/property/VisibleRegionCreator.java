/*
 * Converts a map VisibleRegion to and from a Parcel in a field-tagged format. writeVisibleRegion
 * writes the version code and four corner points plus the bounds as fields 1 to 6 inside an object
 * header. readVisibleRegion, reached through createFromParcel, reads them back by those ids.
 */
package app.property;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public class VisibleRegionCreator implements Parcelable.Creator<VisibleRegion> {
  public static void writeVisibleRegion(VisibleRegion obj, Parcel out,
      int flags) {
    // finishObjectHeader needs the position returned here once all fields are written, and the ids
    // below must match the cases in readVisibleRegion.
    int start = SafeParcelWriter.beginObjectHeader(out);
    SafeParcelWriter.writeInt(out, 1, obj.getVersionCode());
    SafeParcelWriter.writeParcelable(out, 2, obj.nearLeft, flags, false);
    SafeParcelWriter.writeParcelable(out, 3, obj.nearRight, flags, false);
    SafeParcelWriter.writeParcelable(out, 4, obj.farLeft, flags, false);
    SafeParcelWriter.writeParcelable(out, 5, obj.farRight, flags, false);
    SafeParcelWriter.writeParcelable(out, 6, obj.latLngBounds, flags, false);
    SafeParcelWriter.finishObjectHeader(out, start);
  }

  @Override
  public VisibleRegion createFromParcel(Parcel source) {
    return readVisibleRegion(source);
  }

  public VisibleRegion readVisibleRegion(Parcel in) {
    int header;
    // The loop treats the returned value as the end position of this object and reads tagged
    // fields until dataPosition reaches it.
    int size = SafeParcelReader.validateObjectHeader(in);
    // A field absent from the parcel keeps these defaults, so a missing corner stays null and the
    // version code stays 0.
    int versionCode = 0;
    LatLng nearLeft = null;
    LatLng nearRight = null;
    LatLng farLeft = null;
    LatLng farRight = null;
    LatLngBounds latLngBounds = null;
    while (in.dataPosition() < size) {
      header = SafeParcelReader.readHeader(in);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          versionCode = SafeParcelReader.readInt(in, header);
          break;
        case 2:
          nearLeft = SafeParcelReader.createParcelable(in, header, LatLng.CREATOR);
          break;
        case 3:
          nearRight = SafeParcelReader.createParcelable(in, header, LatLng.CREATOR);
          break;
        case 4:
          farLeft = SafeParcelReader.createParcelable(in, header, LatLng.CREATOR);
          break;
        case 5:
          farRight = SafeParcelReader.createParcelable(in, header, LatLng.CREATOR);
          break;
        case 6:
          latLngBounds = SafeParcelReader.createParcelable(in, header, LatLngBounds.CREATOR);
          break;
        default:
          // Ids other than 1 to 6 are skipped rather than failing the read.
          SafeParcelReader.skipUnknownField(in, header);
          break;
      }
    }
    // The read must stop exactly at the end; a position past it means the last field ran beyond
    // the object, so parsing fails.
    if (in.dataPosition() == size) {
      return new VisibleRegion(versionCode, nearLeft, nearRight, farLeft, farRight, latLngBounds);
    }
    throw new SafeParcelReader.ParseException("Overread allowed size end=" + size, in);
  }

  @Override
  public VisibleRegion[] newArray(int size) {
    return newVisibleRegionArray(size);
  }

  /**
   * Every element of the new array starts as null.
   */
  public VisibleRegion[] newVisibleRegionArray(int size) {
    return new VisibleRegion[size];
  }
}
