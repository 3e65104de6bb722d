/*
 * Decodes a parcel written as an object header followed by id-tagged fields. A reader calls
 * validateObjectHeader first to get the end position. It then reads each field's header with
 * readHeader, picks the field by getFieldId, and passes that same header to a read or create
 * method or to skipUnknownField. Each of those reads the size from the header before the payload.
 * The create methods, readIBinder and readTypedArray then reposition to start plus size, so a
 * payload that reads shorter or longer than its declared size does not shift the next field.
 */
package app.property;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads the layout SafeParcelWriter writes: an object header whose size marks the object's end,
 * then fields that each start with a header holding the field id (low 16 bits) and the byte size
 * (high 16 bits, or 0xFFFF with the size in the next int).
 */
public class SafeParcelReader {
    public static class ParseException extends RuntimeException {
        public ParseException(String message, Parcel parcel) {
            super(message + " (position " + parcel.dataPosition() + " of " + parcel.dataSize() + ")");
        }
    }

    public static int readHeader(Parcel parcel) {
        return parcel.readInt();
    }

    public static int getFieldId(int header) {
        return header & 0xFFFF;
    }

    public static int readSize(Parcel parcel, int header) {
        // When the top 16 bits are all ones, the size is in the following int; otherwise it is the
        // top 16 bits, read unsigned by >>>. For example, 0x00080003 is field 3 with size 8, while
        // 0xFFFF0003 is field 3 with the next int as its size.
        return (header & 0xFFFF0000) == 0xFFFF0000 ? parcel.readInt() : header >>> 16;
    }

    /** Returns the position where the object that starts here ends. */
    public static int validateObjectHeader(Parcel parcel) {
        int header = readHeader(parcel);
        int size = readSize(parcel, header);
        // Taken after the size is read, so start is where the body begins and start + size is
        // where it ends.
        int start = parcel.dataPosition();
        if (getFieldId(header) != SafeParcelWriter.OBJECT_HEADER) {
            throw new ParseException("Expected object header. Got 0x" + Integer.toHexString(header), parcel);
        }
        // Negative sizes can only come from the extended form, since the 16-bit form is unsigned.
        if (size < 0 || start + size > parcel.dataSize()) {
            throw new ParseException("Size read is invalid start=" + start + " end=" + (start + size), parcel);
        }
        return start + size;
    }

    /**
     * Works for any field type, because every field carries its size in the header.
     */
    public static void skipUnknownField(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    private static void expectSize(Parcel parcel, int header, int expected) {
        int size = readSize(parcel, header);
        if (size != expected) {
            throw new ParseException("Expected size " + expected + " got " + size, parcel);
        }
    }

    public static int readInt(Parcel parcel, int header) {
        expectSize(parcel, header, 4);
        return parcel.readInt();
    }

    /**
     * Bytes and booleans travel as 4-byte ints; a byte keeps only the low 8 bits, and any non-zero
     * int reads as true.
     */
    public static byte readByte(Parcel parcel, int header) {
        return (byte) readInt(parcel, header);
    }

    public static boolean readBoolean(Parcel parcel, int header) {
        return readInt(parcel, header) != 0;
    }

    public static float readFloat(Parcel parcel, int header) {
        expectSize(parcel, header, 4);
        return parcel.readFloat();
    }

    public static <T> T createParcelable(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        // A size of zero denotes a null value with no payload, and nothing is read.
        if (size == 0) {
            return null;
        }
        T value = creator.createFromParcel(parcel);
        parcel.setDataPosition(start + size);
        return value;
    }

    public static String createString(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        String value = parcel.readString();
        parcel.setDataPosition(start + size);
        return value;
    }

    public static byte[] createByteArray(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        byte[] value = parcel.createByteArray();
        parcel.setDataPosition(start + size);
        return value;
    }

    public static IBinder readIBinder(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        IBinder value = parcel.readStrongBinder();
        parcel.setDataPosition(start + size);
        return value;
    }

    public static <T> T[] readTypedArray(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        T[] value = parcel.createTypedArray(creator);
        parcel.setDataPosition(start + size);
        return value;
    }
}
