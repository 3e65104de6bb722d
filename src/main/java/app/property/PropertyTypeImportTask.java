/*
 * Runs PropertyTypeImporter.importPropertyTypes on the thread that executes it, then reports the
 * row count, or logs any exception and passes it on, to the optional listener; both callbacks run
 * on that thread.
 */
package app.property;

import android.content.Context;
import android.util.Log;

/**
 * Thread to save PropertyType info read from local payload.
 */
class PropertyTypeImportTask implements Runnable {
	final Context context;

	final PropertyTypeImporter.ImportListener listener;
	final PropertyTypeImporter owner;

	PropertyTypeImportTask(PropertyTypeImporter owner, Context context, PropertyTypeImporter.ImportListener listener) {
		this.owner = owner;
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void run() {
		try {
			int total = owner.importPropertyTypes(context);
			if (listener != null) {
				listener.onImported(total);
			}
		} catch (Exception e) {
			Log.e(PropertyTypeImporter.TAG, "error-import-property-types", e);
			if (listener != null) {
				listener.onError(e);
			}
		}
	}
}
