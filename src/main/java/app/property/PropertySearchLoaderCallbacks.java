/*
 * Drives a property search through a LoaderManager. A bundle holding the search criteria starts a
 * PropertyLoader and turns refreshing on. A finished load turns refreshing off and shows the
 * results on the activity, and a reset clears them by showing null. Without a bundle, no loader is
 * created.
 */
package app.property;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;

import java.util.List;

import nz.co.qv.app.infrastructure.models.PropertyOverview;
import nz.co.qv.app.infrastructure.models.SearchCriteria;
import nz.co.qv.app.ui.PropertySearchActivity;
import app.property.fi;

public class PropertySearchLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<PropertyOverview>> {
    private final PropertySearchActivity activity;

    public PropertySearchLoaderCallbacks(PropertySearchActivity upstream) {
        activity = upstream;
    }

    @Override
    public Loader<List<PropertyOverview>> onCreateLoader(int id, Bundle data) {
        // With no arguments there are no criteria to search with, so null is returned and
        // refreshing stays off.
        if (data != null) {
            activity.setRefreshing(true);
            SearchCriteria criteria = data.getParcelable(PropertySearchActivity.getExtraCriteria());
            // The loader is given the activity's error callback, so failures are reported
            // separately from onLoadFinished.
            return new PropertyLoader(activity, criteria, fi.ˊ.ˎ(), PropertySearchActivity.getErrorCallback(activity));
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<List<PropertyOverview>> loader, List<PropertyOverview> data) {
        deliverResults(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<List<PropertyOverview>> loader) {
        AppLog.debug(PropertySearchActivity.getTag(), "onLoaderReset - " + loader.toString());
        activity.setRefreshing(false);
        // Passing null clears whatever results were shown, since the loader's data is no longer
        // valid.
        PropertySearchActivity.showResults(activity, null);
    }

    /**
     * Shared with onLoadFinished; data may be null and is passed to showResults unchanged.
     */
    public void deliverResults(Loader<List<PropertyOverview>> loader, List<PropertyOverview> data) {
        AppLog.debug(PropertySearchActivity.getTag(), "onLoaderFinish - " + loader.toString());
        activity.setRefreshing(false);
        PropertySearchActivity.showResults(activity, data);
    }
}
