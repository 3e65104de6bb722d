/*
 * Runs SchoolImporter.importSchools on the thread that executes it, then reports the inserted row
 * count to the listener, or logs any exception and passes it to the listener's onError. A null
 * listener is allowed, and both callbacks run on that worker thread.
 */
package app.property;

import android.content.Context;
import android.util.Log;

/**
 * Thread to save school info read from local payload.
 */
class SchoolImportTask implements Runnable {
    final Context context;

    final SchoolImporter.ImportListener listener;
    final SchoolImporter owner;

    SchoolImportTask(SchoolImporter owner, Context context, SchoolImporter.ImportListener listener) {
        this.owner = owner;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            int total = owner.importSchools(context);
            if (listener != null) {
                listener.onImported(total);
            }
        } catch (Exception e) {
            Log.e(SchoolImporter.TAG, "error-import-schools", e);
            if (listener != null) {
                listener.onError(e);
            }
        }
    }
}
