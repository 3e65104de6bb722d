/*
 * Writes and reads TileOverlayOptions in a field-numbered parcel format. Each value sits under an
 * id from 1 to 5, and the whole object is wrapped in a header recording its end. writeToParcel and
 * createFromParcel must use the same id for each field.
 */
package app.property;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.TileOverlayOptions;

public class TileOverlayOptionsCreator implements Parcelable.Creator<TileOverlayOptions> {
    public static void writeToParcel(TileOverlayOptions tileOverlayOptions, Parcel parcel, int flags) {
        // The returned start lets finishObjectHeader record the object's size once all fields are
        // written.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, tileOverlayOptions.getVersionCode());
        SafeParcelWriter.writeIBinder(parcel, 2, tileOverlayOptions.getTileProviderBinder(), false);
        SafeParcelWriter.writeBoolean(parcel, 3, tileOverlayOptions.isVisible());
        SafeParcelWriter.writeFloat(parcel, 4, tileOverlayOptions.getZIndex());
        SafeParcelWriter.writeBoolean(parcel, 5, tileOverlayOptions.getFadeIn());
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    public TileOverlayOptionsCreator() {
    }

    @Override
    public TileOverlayOptions createFromParcel(Parcel parcel) {
        // Fields missing from the parcel keep these defaults: version 0, z-index 0, fade-in on,
        // visible off.
        int versionCode = 0;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        float zIndex = 0.0f;
        boolean fadeIn = true;
        IBinder tileProvider = null;
        boolean visible = false;
        // Each field header gives an id and size. Ids not handled here are skipped, so extra
        // fields from a writer still parse.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    versionCode = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    tileProvider = SafeParcelReader.readIBinder(parcel, header);
                    break;
                case 3:
                    visible = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 4:
                    zIndex = SafeParcelReader.readFloat(parcel, header);
                    break;
                case 5:
                    fadeIn = SafeParcelReader.readBoolean(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // Reading must stop exactly at the recorded end; any overrun is reported as a parse error.
        if (parcel.dataPosition() != end) {
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
        } else {
            return new TileOverlayOptions(versionCode, tileProvider, visible, zIndex, fadeIn);
        }
    }

    @Override
    public TileOverlayOptions[] newArray(int size) {
        return new TileOverlayOptions[size];
    }
}
