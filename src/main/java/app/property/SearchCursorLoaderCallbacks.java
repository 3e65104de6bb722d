/*
 * Loads the ten most recently dated stored queries, newest first, into the history list. The
 * placeholder header is shown when there are none.
 */
package app.property;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

class SearchCursorLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    final PropertySearchActivity2 activity;

    SearchCursorLoaderCallbacks(PropertySearchActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The LIMIT clause rides on the sort-order argument, capping the history at ten rows.
        return new CursorLoader(activity, PropertyContracts.SearchHistoricContract.CONTENT_URI, PropertySearchActivity2.SUGGESTION_COLUMNS,
                null, null, "date DESC LIMIT 10");
    }

    public void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
        activity.historyAdapter.swapCursor(data);
        // With no history yet, the empty placeholder header is shown, once.
        activity.resultsList.removeHeaderView(activity.emptyHeader);
        if (data.getCount() == 0) activity.resultsList.addHeaderView(activity.emptyHeader, null, false);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw loader and data are cast to their cursor types and handled in onCursorLoaded.
        onCursorLoaded((Loader<Cursor>) loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the adapter's cursor when the loader is reset, so the list holds no stale cursor.
        activity.historyAdapter.swapCursor(null);
    }
}
