/*
 * Runs the final reload of property details after a purchase. It builds a StepLoader from the
 * activity's property and details type, and when the load finishes it either returns the loaded
 * details to the caller and closes the activity, or shows the error view if the result is still
 * pending.
 */
package app.property;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;

import app.property.fi;

class DetailsLoaderCallbacks implements LoaderManager.LoaderCallbacks<PropertyDetails> {

    final PropertyDetailActivity activity;

    DetailsLoaderCallbacks(PropertyDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaderReset(Loader<PropertyDetails> loader) {
    }

    @Override
    public void onLoadFinished(Loader<PropertyDetails> loader, PropertyDetails details) {
        deliverResult(loader, details);
    }

    @Override
    public Loader<PropertyDetails> onCreateLoader(int id, Bundle args) {
        ApiClient client = fi.ˊ.ˎ();
        return new StepLoader(activity, client, activity.property, activity.detailsType);
    }

    /**
     * A pending result counts as a failed reload, and the retry button re-runs this step. Result
     * code 14 returns both the product and the fresh details, while the extra action returns 13
     * with the product only.
     */
    public void deliverResult(Loader<PropertyDetails> load, PropertyDetails out) {
        if (!out.isPending()) {
            Intent result = new Intent();
            result.putExtra(PropertyDetailActivity.EXTRA_PRODUCT, activity.product);
            result.putExtra(PropertyDetailActivity.EXTRA_PROPERTY_DETAILS, out);
            activity.setResult(14, result);
            activity.finish();
        } else {
            UiUtils.crossFade(activity.errorView, activity.progressBar, true);
        }
    }

}
