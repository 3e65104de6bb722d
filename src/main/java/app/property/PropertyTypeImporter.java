/*
 * Replaces all property type rows in the content provider with those parsed from a bundled JSON
 * asset, either on the caller's thread or on a new thread through PropertyTypeImportTask. The
 * asset text is read once per instance and cached in payload.
 */
package app.property;

import com.google.gson.Gson;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

/**
 * Initialize property types using pre-configured data that's stored with the APK.
 */
public final class PropertyTypeImporter {
	static final String TAG = PropertyTypeImporter.class.getName();

	private String payload;

	public void importInBackground(Context context, ImportListener listener) {
		new Thread(new PropertyTypeImportTask(this, context, listener)).start();
	}

	public int importPropertyTypes(Context context) {
		int total = 0;

		if (payload == null) {
			payload = AssetReader.readAsset(context, "property_type_first_payload.json");
		}

		ContentResolver resolver = context.getContentResolver();

		// Empty data before importing new.
		resolver.delete(PropertyContracts.PropertyTypeContract.CONTENT_URI, null, null);

		Gson gson = new Gson();
		// fromJson returns null for an empty payload, leaving total at 0; the table has already
		// been emptied by then.
		PropertyType[] types = gson.fromJson(payload, PropertyType[].class);

		if (types != null) {
			ContentValues[] values = new ContentValues[types.length];

			for (int i = 0; i < values.length; i++) {
				PropertyType type = types[i];

				ContentValues val = new ContentValues();
				// Each row keeps the JSON id as _id.
				val.put("_id", type.getPropertyTypeId());
				val.put("description", type.getDescription());
				values[i] = val;
			}

			total = resolver.bulkInsert(PropertyContracts.PropertyTypeContract.CONTENT_URI, values);
		}

		Log.d(TAG, "Total propertyType imported: " + total);
		return total;
	}

	public static abstract interface ImportListener {
		public abstract void onImported(int total);

		public abstract void onError(Exception err);
	}
}
