/*
 * Writes and reads map Tile objects in the SafeParcel field layout and serves as their
 * Parcelable.Creator. writeToParcel emits fields 1 to 4 inside an object header. readTile walks
 * the fields up to the header's end offset and skips any unknown ids.
 */
package app.property;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.Tile;

public class TileCreator implements Parcelable.Creator {

  public static void writeToParcel(Tile tile, Parcel out, int flags) {
    int headerStart = SafeParcelWriter.beginObjectHeader(out);
    SafeParcelWriter.writeInt(out, 1, tile.getVersionCode());
    SafeParcelWriter.writeInt(out, 2, tile.width);
    SafeParcelWriter.writeInt(out, 3, tile.height);
    SafeParcelWriter.writeByteArray(out, 4, tile.data, false);
    SafeParcelWriter.finishObjectHeader(out, headerStart);
  }

  public Tile readTile(Parcel in) {
    int end = SafeParcelReader.validateObjectHeader(in);
    int x = 0;
    int y = 0;
    int z = 0;
    byte[] data = null;
    // Fields may arrive in any order; any that are absent keep their defaults of 0 or null.
    while (in.dataPosition() < end) {
      int v = SafeParcelReader.readHeader(in);
      switch (SafeParcelReader.getFieldId(v)) {
        case 1:
          x = SafeParcelReader.readInt(in, v);
          continue;
        case 2:
          y = SafeParcelReader.readInt(in, v);
          continue;
        case 3:
          z = SafeParcelReader.readInt(in, v);
          continue;
        case 4:
          data = SafeParcelReader.createByteArray(in, v);
          continue;
        default:
          SafeParcelReader.skipUnknownField(in, v);
          continue;
      }
    }
    // Reading must stop exactly on the end offset; landing past it means a field overran the
    // object, and a ParseException is thrown.
    if (in.dataPosition() == end) {
      return new Tile(x, y, z, data);
    }
    throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, in);
  }

  /**
   * Method is inherited.
   */
  @Override
  public Object createFromParcel(Parcel in) {
    return readTile(in);
  }

  public Tile[] newTileArray(int i) {
    return new Tile[i];
  }

  /**
   * Method is inherited.
   */
  @Override
  public Object[] newArray(int i) {
    return newTileArray(i);
  }
}
