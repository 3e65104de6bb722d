/*
 * Gives models Android parcel support by writing the whole object to the parcel as one JSON string
 * with Gson. ModelCreator reads that string back into the class it was given. The parcel carries
 * only this string, so any field Gson leaves out does not survive the round trip.
 */
package nz.co.qv.app.infrastructure.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Array;

import com.google.gson.Gson;

abstract class ParcelableModel implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString((new Gson().toJson(this)));
    }

    public static class ModelCreator<T> implements Parcelable.Creator<T> {
        private final Class<T> type;

        public ModelCreator(Class<T> type) {
            this.type = type;
        }

        @Override
        public T createFromParcel(Parcel source) {
            return (new Gson().fromJson(source.readString(), type));
        }

        @Override
        public T[] newArray(int size) {
            // Array.newInstance builds an array of the real element class, so callers get a true
            // T[] and not an Object[].
            return (T[]) Array.newInstance(this.type, size);
        }
    }
}
