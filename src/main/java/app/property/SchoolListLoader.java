/*
 * Loads school markers for a zone around a point. A GET request fetches SchoolRef entries for the
 * zone, and SchoolResultCallback passes them to querySchoolDetails. That method reads the matching
 * rows from a content provider, measures each school's distance from the given LatLng and appends
 * a SchoolMarker to the shared schools list. The list is kept across loads, so a forced load with
 * a non-empty list redelivers it instead of requesting again. deliverSchools turns the list into
 * an array and hands it to onSchoolsReady when the loader was abandoned, or delivers it as the
 * result otherwise.
 */
package app.property;

import com.google.gson.annotations.SerializedName;

import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SchoolListLoader extends Loader<SchoolMarker[]> {
    static final String logTag = SchoolListLoader.class.getSimpleName();
    /**
     * Used to build the school zones URL.
     */
    private final long zoneId;
    /**
     * Origin for each school's distance.
     */
    private final LatLng location;
    private final ResponseListener<SchoolRef[]> listener;
    private final RequestSender requestSender;
    /**
     * Filled by querySchoolDetails and not cleared in this class, so it doubles as the cache that
     * onForceLoad checks.
     */
    private final List<SchoolMarker> schools;
    private final Handler handler;
    /**
     * The latest request, kept so onCancelLoad can cancel it.
     */
    private HttpRequest request;

    public SchoolListLoader(Context context, long id, LatLng latLng) {
        super(context);

        // Bound to the constructing thread's Looper; CancelDeliveryTask runs there.
        handler = new Handler();
        listener = new SchoolResultCallback(this);
        zoneId = id;
        location = latLng;
        requestSender = new RequestSender(context);
        schools = new ArrayList<SchoolMarker>();
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onForceLoad() {
        super.onForceLoad();
        // Any request still in flight is cancelled before a new one starts.
        cancelLoad();
        // An empty list means nothing has loaded yet, so the zone is requested; otherwise the
        // stored markers are delivered again.
        if (schools.isEmpty()) {
            requestSchools();
        } else {
            deliverSchools(schools);
        }
    }

    @Override
    protected boolean onCancelLoad() {
        boolean pending = false;
        // Only an existing request that is not yet cancelled counts, and true is returned only
        // when a cancellation delivery was posted, on API level 14 and later.
        if (request != null && !request.isCancelled()) {
            request.cancel();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                handler.post(new CancelDeliveryTask(this));
                pending = true;
            }
        }

        return pending;
    }

    @Override
    public boolean cancelLoad() {
        return onCancelLoad();
    }

    /**
     * Called with the result in place of deliverResult once the loader is abandoned; the body is
     * empty.
     */
    void onSchoolsReady(SchoolMarker[] data) {
    }

    private void requestSchools() {
        try {
            // The reply is parsed into SchoolRef[] with the ParserFactory Gson and goes to
            // SchoolResultCallback.
            final String url = ApiUrls.schoolZonesUrl(zoneId);
            HttpConfig.HttpMethod method = HttpConfig.HttpMethod.GET;
            HttpRequest newRequest;
            // The request factory is resolved reflectively by name.
            try {
                newRequest = (HttpRequest) ClassResolver.resolve("o.fi")
                        .getMethod("\u02ca", HttpConfig.HttpMethod.class).invoke(null, method);
            } catch (Throwable e) {
                throw e.getCause();
            }
            request = newRequest;
            requestSender.sendWithSerializer(url, request, listener, SchoolRef[].class, ParserFactory.createGson());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    void querySchoolDetails(SchoolRef[] schoolRefs) {
        // Maps each detail id to its ref so that every cursor row can take its zone from the ref
        // with the same id; a repeated id keeps the last ref.
        Map<Long, SchoolRef> map = new HashMap<Long, SchoolRef>();
        // Keeps at most one decimal: 1234 m becomes "1.2 km".
        DecimalFormat decimalFormat = new DecimalFormat("#.#");
        // A null or empty ref array skips the query and delivers the list as it stands.
        if (schoolRefs != null && schoolRefs.length > 0) {
            final long[] ids = new long[schoolRefs.length];
            for (int i = 0; i < schoolRefs.length; i++) {
                ids[i] = schoolRefs[i].schoolDetailId;
                map.put(schoolRefs[i].schoolDetailId, schoolRefs[i]);
            }

            // The query URI is built from the whole id array, so one query reads all the rows.
            final Uri uri = PropertyContracts.SchoolContract.uriForIds(ids);
            final Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    long idx = cursor.getLong(cursor.getColumnIndex("_id"));
                    String name = cursor.getString(cursor.getColumnIndex("Description"));
                    String address = cursor.getString(cursor.getColumnIndex("FormattedSchoolAddress"));
                    String type = cursor.getString(cursor.getColumnIndex("SchoolType"));
                    String zone = map.get(idx).zone;
                    int decile = cursor.getInt(cursor.getColumnIndex("Decile"));
                    double lat = cursor.getDouble(cursor.getColumnIndex("Latitude"));
                    double lng = cursor.getDouble(cursor.getColumnIndex("Longitude"));

                    // distanceBetween puts the distance in meters at index 0; the array length of
                    // 3 leaves room for the bearings.
                    float[] distance = new float[3];
                    Location.distanceBetween(location.latitude, location.longitude, lat, lng, distance);
                    // Example: 850.7 m gives "850 m" by truncation, and 12345 m gives "12.3 km".
                    String dist = (distance[0] >= 1000 ? decimalFormat.format(distance[0] / 1000) + " km" : (int)distance[0] + " m");
                    int meters = (int)distance[0];

                    SchoolMarker schoolMarker = new SchoolMarker(
                                    name, address, type, dist, zone, decile, lat, lng, meters);
                    schools.add(schoolMarker);
                }
            } finally {
                // The cursor is closed even if reading a row throws.
                cursor.close();
            }
        }
        // Runs whether or not a query was made, so every reply ends in a delivery.
        deliverSchools(schools);
    }

    void deliverSchools(List<SchoolMarker> list) {
        SchoolMarker[] result = null;
        // A null list, as passed on a connection error, gives a null result.
        if (list != null) {
            result = schools.toArray(new SchoolMarker[schools.size()]);
        }

        if (isAbandoned()) {
            onSchoolsReady(result);
        } else {
            // On API level 18 and later, commitContentChanged is called before delivery.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                commitContentChanged();
            }

            deliverResult(result);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static class SchoolRef {
        /**
         * Gson fills these fields from the JSON keys named in the annotations, creating instances
         * through the private no-argument constructor.
         */
        @SerializedName(value = "SchoolDetailId")
        private long schoolDetailId;
        @SerializedName(value = "Zone")
        private String zone;
        @SerializedName(value = "SchoolType")
        private String schoolType;

        private SchoolRef() {
        }
    }
}
