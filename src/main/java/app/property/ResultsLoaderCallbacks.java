/*
 * Loads location suggestions for the host's current query and fills the suggestion list. A null or
 * empty result instead clears the list and shows a non-selectable empty header. Results are
 * applied while holding the host's lock, and refreshing is turned off after every delivery.
 */
package app.property;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.util.Log;

/**
 * Loader callbacks that fill the host's suggestion list with LocationArea results from a
 * LocationAreaLoader.
 */
class ResultsLoaderCallbacks implements LoaderManager.LoaderCallbacks<LocationArea[]> {
    private final PropertySearchActivity2 host;

    ResultsLoaderCallbacks(PropertySearchActivity2 upstream) {
        host = upstream;
    }

    @Override
    public Loader<LocationArea[]> onCreateLoader(int id, Bundle args) {
        try {
            // The query and listener are read from the host when the loader is created, so a
            // changed query needs a new or restarted loader. A reflection failure from the
            // loader's constructor is rethrown unchecked, because onCreateLoader cannot throw
            // checked exceptions.
            return new LocationAreaLoader(host, host.currentQuery, host.suggestionListener);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onLoadFinished(Loader<LocationArea[]> loader, LocationArea[] data) {
        deliverResults(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<LocationArea[]> ignored) {
        // no-op
    }

    public void deliverResults(Loader<LocationArea[]> loader, LocationArea[] data) {
        // Locking on the host stops these adapter and list changes from interleaving with other
        // code that synchronizes on the host.
        synchronized (host) {
            // The adapter is cleared first, so old suggestions never stay beside new ones.
            host.suggestionAdapter.clear();
            if (data != null && data.length > 0) {
                Log.d(PropertySearchActivity2.TAG, "loaded with results");
                host.suggestionAdapter.addAll(data);
            } else {
                host.clearResultsAdapter();
                // The header carries no data and cannot be selected. It is added before the
                // adapter is set below, which older ListView versions require.
                host.resultsList.addHeaderView(host.emptyHeader, null, false);
            }
            host.resultsList.setAdapter(host.suggestionAdapter);
            host.setRefreshing(false);
        }
    }
}
