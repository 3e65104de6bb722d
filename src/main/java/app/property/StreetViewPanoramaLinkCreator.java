package app.property;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.StreetViewPanoramaLink;

/**
 * A Parcelable creator for StreetViewPanoramaLink.
 */
public class StreetViewPanoramaLinkCreator implements Parcelable.Creator<StreetViewPanoramaLink> {

	/**
	 * Writes the given StreetViewPanoramaLink to a Parcel.
	 *
	 * @param link
	 * 		The panorama link.
	 * @param out
	 * 		The bundle out.
	 * @param i
	 * 		Parcels flags.
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	public static void writeLink(StreetViewPanoramaLink link, Parcel out, int i) {
		// The header reserves room for the object's length, which finishObjectHeader fills in
		// afterwards, so every field must be written between these two calls.
		int beginObjectHeader = SafeParcelWriter.beginObjectHeader(out);
		SafeParcelWriter.writeInt(out, 1, link.getVersionCode());
		// Field ids 1 to 3 must match the cases in readLink; a reader skips any id it does not
		// know.
		SafeParcelWriter.writeString(out, 2, link.panoId, false);
		SafeParcelWriter.writeFloat(out, 3, link.bearing);
		SafeParcelWriter.finishObjectHeader(out, beginObjectHeader);
	}

	@Override
	public StreetViewPanoramaLink createFromParcel(Parcel parcel) {
		return readLink(parcel);
	}

	@Override
	public StreetViewPanoramaLink[] newArray(int size) {
		return createLinkArray(size);
	}

	/**
	 * Creates a StreetViewPanoramaLink from a Parcel.
	 *
	 * @param parcel
	 * 		The Parcel in which the link is contained.
	 * @return A StreetViewPanoramaLink containing the parcelled data.
	 * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
	 */
	public StreetViewPanoramaLink readLink(Parcel parcel) {
		// These defaults are kept for any field missing from the parcel: version 0, a null id and
		// bearing 0.
		int versionCode = 0;
		String panoId = null;
		float bearing = 0.0f;

		// This returns the end position of the object, and fields are read in whatever order they
		// appear until that position is reached.
		int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
		while (parcel.dataPosition() < validateObjectHeader) {
			int readHeader = SafeParcelReader.readHeader(parcel);
			switch (SafeParcelReader.getFieldId(readHeader)) {
				case 1:
					versionCode = SafeParcelReader.readInt(parcel, readHeader);
					break;
				case 2:
					panoId = SafeParcelReader.createString(parcel, readHeader);
					break;
				case 3:
					bearing = SafeParcelReader.readFloat(parcel, readHeader);
					break;
				default:
					// Unknown ids are skipped by their recorded length, so a parcel with extra
					// fields still reads.
					SafeParcelReader.skipUnknownField(parcel, readHeader);
			}
		}
		// Ending anywhere other than the recorded end throws ParseException instead of returning a
		// partial link.
		if (parcel.dataPosition() != validateObjectHeader) {
			throw new SafeParcelReader.ParseException(
				"Overread allowed size end=" + validateObjectHeader,
				parcel);
		}
		return new StreetViewPanoramaLink(versionCode, panoId, bearing);
	}

	/**
	 * Creates an array of StreetViewPanoramaLink elements.
	 *
	 * @param size
	 * 		Number of elements.
	 * @return An array of StreetViewPanoramaLink elements.
	 * @see android.os.Parcelable.Creator#newArray(int)
	 */
	public StreetViewPanoramaLink[] createLinkArray(int size) {
		return new StreetViewPanoramaLink[size];
	}
}
