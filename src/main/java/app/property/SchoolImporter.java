/*
 * Replaces every school row in the content provider with records parsed from a JSON asset bundled
 * with the app, run directly or on a new thread through SchoolImportTask. The asset text is cached
 * per instance, so repeated imports read it only once. Rows are deleted first, then the parsed
 * records are mapped column by column into ContentValues and written in one bulkInsert, whose
 * count is returned.
 */
package app.property;

import com.google.gson.Gson;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

/**
 * Initialize school data using pre-configured data that's stored with the APK.
 */
public final class SchoolImporter {
    static final String TAG = SchoolImporter.class.getName();

    private String payload;

    public void importInBackground(Context context, ImportListener listener) {
        // Each call starts its own thread and returns at once; results come only through the
        // listener.
        new Thread(new SchoolImportTask(this, context, listener)).start();
    }

    public int importSchools(Context context) {
        int total = 0;

        if (payload == null) {
            payload = AssetReader.readAsset(context, "school_first_payload.json");
        }

        ContentResolver resolver = context.getContentResolver();

        // Empty data before importing new.
        resolver.delete(PropertyContracts.SchoolContract.CONTENT_URI, null, null);

        Gson gson = new Gson();
        // Gson returns null for an empty payload, so the table stays empty and 0 is returned.
        SchoolDetail[] details = gson.fromJson(payload, SchoolDetail[].class);

        if (details != null) {
            ContentValues[] values = new ContentValues[details.length];

            for (int i = 0; i < values.length; i++) {
                SchoolDetail detail = details[i];

                ContentValues val = new ContentValues();
                // The school id fills both _id and SchoolDetailId, so both columns carry the same
                // value.
                val.put("_id", detail.getSchoolDetailId());
                val.put("SchoolDetailId", detail.getSchoolDetailId());
                val.put("Address2", detail.getAddress2());
                val.put("Address3", detail.getAddress3());
                val.put("Address4", detail.getAddress4());
                val.put("Authority", detail.getAuthority());
                val.put("Decile", detail.getDecile());
                val.put("Description", detail.getDescription());
                val.put("FormattedSchoolAddress", detail.getFormattedSchoolAddress());
                val.put("PlaceID", detail.getPlaceId());
                val.put("PlaceMatch", detail.getPlaceMatch());
                val.put("Latitude", detail.getLatitude());
                val.put("Longitude", detail.getLongitude());
                val.put("PostCode", detail.getPostCode());
                val.put("SchoolType", detail.getSchoolType());
                val.put("StreetAddress", detail.getStreetAddress());
                values[i] = val;
            }

            total = resolver.bulkInsert(PropertyContracts.SchoolContract.CONTENT_URI, values);
        }

        Log.d(TAG, "Total imported: " + total);
        return total;
    }

    public static abstract interface ImportListener {
        public abstract void onImported(int total);

        public abstract void onError(Exception err);
    }
}
