/*
 * Acts as the Parcelable.Creator for GoogleMapOptions, writing and reading the options as a
 * SafeParcel object. writeToParcel wraps the values in an object header and tags each with a
 * numeric field ID. fromParcel validates that header, then reads tagged fields in any order until
 * it reaches the object's recorded end. The IDs written and the IDs matched in the switch must
 * stay paired. The constructor call at the end takes the decoded values in a fixed positional
 * order.
 */
package app.property;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;

public class GoogleMapOptionsCreator implements Parcelable.Creator<GoogleMapOptions> {
	/**
	 * IDs 1 and 4 are ints, 5 is the camera parcelable and the rest are single bytes. ID 13 is
	 * neither written nor read, so adding it needs a matching case in fromParcel.
	 */
	public static void writeToParcel(GoogleMapOptions options, Parcel parcel, int flags) {
		// The returned start position must reach finishObjectHeader below, which closes the object
		// so a reader can find where it ends.
		int start = SafeParcelWriter.beginObjectHeader(parcel);
		SafeParcelWriter.writeInt(parcel, 1, options.getVersionCode());
		SafeParcelWriter.writeByte(parcel, 2, options.ˋ());
		SafeParcelWriter.writeByte(parcel, 3, options.ˎ());
		SafeParcelWriter.writeInt(parcel, 4, options.getMapType());
		// With the last argument false, a null camera is left out of the parcel, and the reader
		// then keeps its null default.
		SafeParcelWriter.writeParcelable(parcel, 5, options.getCamera(), flags, false);
		SafeParcelWriter.writeByte(parcel, 6, options.ˏ());
		SafeParcelWriter.writeByte(parcel, 7, options.ᐝ());
		SafeParcelWriter.writeByte(parcel, 8, options.ʻ());
		SafeParcelWriter.writeByte(parcel, 9, options.ʼ());
		SafeParcelWriter.writeByte(parcel, 10, options.ʽ());
		SafeParcelWriter.writeByte(parcel, 11, options.ͺ());
		SafeParcelWriter.writeByte(parcel, 12, options.ι());
		SafeParcelWriter.writeByte(parcel, 14, options.ʾ());
		SafeParcelWriter.writeByte(parcel, 15, options.ʿ());
		SafeParcelWriter.finishObjectHeader(parcel, start);
	}

	@Override
	public GoogleMapOptions createFromParcel(Parcel parcel) {
		return fromParcel(parcel);
	}

	public GoogleMapOptions fromParcel(Parcel parcel) {
		// Returns the end position of this object. The loop stops there rather than at the end of
		// the parcel.
		int end = SafeParcelReader.validateObjectHeader(parcel);
		// These defaults stand when an ID never appears: 0 for the ints, -1 for each byte and null
		// for the camera. A parcel holding only IDs 1 and 4 yields -1 for every byte argument.
		int field1 = 0;
		byte field2 = -1;
		byte field3 = -1;
		int field4 = 0;
		byte field6 = -1;
		byte field7 = -1;
		byte field8 = -1;
		byte field9 = -1;
		byte field10 = -1;
		byte field11 = -1;
		byte field12 = -1;
		byte field14 = -1;
		byte field15 = -1;
		CameraPosition camera = null;
		// Each pass reads one field header, and its ID picks the case. Each case consumes exactly
		// that field's payload and loops with continue, so only unmatched IDs fall through to the
		// skip.
		while (parcel.dataPosition() < end) {
			int header = SafeParcelReader.readHeader(parcel);
			switch (SafeParcelReader.getFieldId(header)) {
				case 1:
					field1 = SafeParcelReader.readInt(parcel, header);
					continue;
				case 2:
					field2 = SafeParcelReader.readByte(parcel, header);
					continue;
				case 3:
					field3 = SafeParcelReader.readByte(parcel, header);
					continue;
				case 4:
					field4 = SafeParcelReader.readInt(parcel, header);
					continue;
				case 5:
					camera = SafeParcelReader.createParcelable(parcel, header, CameraPosition.CREATOR);
					continue;
				case 6:
					field6 = SafeParcelReader.readByte(parcel, header);
					continue;
				case 7:
					field7 = SafeParcelReader.readByte(parcel, header);
					continue;
				case 8:
					field8 = SafeParcelReader.readByte(parcel, header);
					continue;
				case 9:
					field9 = SafeParcelReader.readByte(parcel, header);
					continue;
				case 10:
					field10 = SafeParcelReader.readByte(parcel, header);
					continue;
				case 11:
					field11 = SafeParcelReader.readByte(parcel, header);
					continue;
				case 12:
					field12 = SafeParcelReader.readByte(parcel, header);
					continue;
				case 14:
					field14 = SafeParcelReader.readByte(parcel, header);
					continue;
				case 15:
					field15 = SafeParcelReader.readByte(parcel, header);
					continue;
			}
			// Reached for IDs with no case, such as 13 or anything above 15. The payload is
			// skipped by its size, so the fields after it still line up.
			SafeParcelReader.skipUnknownField(parcel, header);
		}
		// Stopping past the end means a read ran beyond this object. Parsing then fails instead of
		// returning values mixed with the following data.
		if (parcel.dataPosition() != end) {
			throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
		} else {
			// Arguments follow field ID order, with the camera in the slot for ID 5.
			return new GoogleMapOptions(field1, field2, field3, field4, camera, field6, field7, field8, field9, field10,
					field11, field12, field14, field15);
		}
	}

	public GoogleMapOptions[] createArray(int i) {
		return new GoogleMapOptions[i];
	}

	@Override
	public GoogleMapOptions[] newArray(int size) {
		// Delegates to createArray, which returns a null-filled array of the given length.
		return createArray(size);
	}
}
