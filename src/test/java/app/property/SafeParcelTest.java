/*
 * Robolectric tests of the safe-parcel format used by GoogleMapOptions and the Street View
 * classes: objects are written to a Parcel, rewound and read back through their creators, or built
 * field by field with SafeParcelWriter. They check that the fields come back, that the reader
 * stops at the object's recorded end, that a field id the reader does not know is skipped while
 * absent fields keep their defaults, and that a field running past the object end throws
 * ParseException.
 */
package app.property;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaLink;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SafeParcelTest {
    /**
     * Reads start at the current data position, which is at the end after writing, so it is set
     * back to 0; the same parcel is returned.
     */
    private static Parcel rewound(Parcel parcel) {
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void mapOptionsRoundTripKeepsEveryField() {
        CameraPosition camera = new CameraPosition(new LatLng(-36.85, 174.76), 16f, 30f, 90f);
        // Version 3, map type 2, the camera, and eleven byte flags that alternate 1 and 0, so two
        // neighbouring flags swapped would change the compared array.
        GoogleMapOptions in = new GoogleMapOptions(3, (byte) 1, (byte) 0, 2, camera, (byte) 1, (byte) 0, (byte) 1,
                (byte) 0, (byte) 1, (byte) 0, (byte) 1, (byte) 0, (byte) 1);
        Parcel parcel = Parcel.obtain();
        in.writeToParcel(parcel, 0);
        // An int written after the object, which must still be readable after the object is read.
        parcel.writeInt(77);
        GoogleMapOptions out = GoogleMapOptions.CREATOR.createFromParcel(rewound(parcel));
        assertEquals(3, out.getVersionCode());
        assertEquals(2, out.getMapType());
        assertEquals(camera, out.getCamera());
        assertArrayEquals(new byte[] {1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1},
                new byte[] {out.ˋ(), out.ˎ(), out.ˏ(), out.ᐝ(), out.ʻ(), out.ʼ(), out.ʽ(), out.ͺ(), out.ι(), out.ʾ(), out.ʿ()});
        // The reader stops at the object's end, leaving what follows to the enclosing parcel.
        assertEquals(77, parcel.readInt());
    }

    @Test
    public void nestedArraysAndStringsRoundTrip() {
        // Two links with distinct names and bearings, so reading links[1] checks both the array
        // order and the nested objects.
        StreetViewPanoramaLink[] links = {new StreetViewPanoramaLink(1, "north", 12.5f), new StreetViewPanoramaLink(1, "south", 192f)};
        Parcel parcel = Parcel.obtain();
        new StreetViewPanoramaLocation(2, links, new LatLng(-41.29, 174.78), "pano").writeToParcel(parcel, 0);
        StreetViewPanoramaLocation out = StreetViewPanoramaLocation.CREATOR.readLocation(rewound(parcel));
        assertEquals(2, out.getVersionCode());
        assertEquals("pano", out.panoId);
        assertEquals(new LatLng(-41.29, 174.78), out.position);
        assertEquals("south", out.links[1].panoId);
        assertEquals(192f, out.links[1].bearing, 0f);
    }

    @Test
    public void unknownFieldIsSkippedAndMissingOnesKeepDefaults() {
        Parcel parcel = Parcel.obtain();
        // Built by hand so the object can hold field 9, which the link reader does not know, next
        // to field 3.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 9, "from a newer writer", false);
        SafeParcelWriter.writeFloat(parcel, 3, 45f);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        StreetViewPanoramaLink out = new StreetViewPanoramaLinkCreator().readLink(rewound(parcel));
        // Absent fields keep their defaults: version 0 and a null panoId, while the float in field
        // 3 is read.
        assertEquals(0, out.getVersionCode());
        assertNull(out.panoId);
        assertEquals(45f, out.bearing, 0f);
    }

    @Test(expected = SafeParcelReader.ParseException.class)
    public void fieldRunningPastTheObjectEndIsRejected() {
        Parcel parcel = Parcel.obtain();
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, 4);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        // The trailing 0 leaves data past the shrunk end, so only the reader's bounds check can
        // reject the read.
        parcel.writeInt(0);
        // Shrink the recorded object size by the int of field 1, so reading that field overruns it.
        parcel.setDataPosition(start - 4);
        parcel.writeInt(4);
        // Passes only if this read throws the ParseException declared on the test.
        new StreetViewOrientationCreator().readOrientation(rewound(parcel));
    }
}
