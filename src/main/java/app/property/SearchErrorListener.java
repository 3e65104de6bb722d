/*
 * Reports search failures on the activity with a toast and empties both the results map and the
 * property list. HTTP 400 responses are ignored, but a null result, or a result without an error,
 * is still handled.
 */
package app.property;

import java.net.HttpURLConnection;

import nz.co.qv.app.R;
import nz.co.qv.app.ui.PropertySearchActivity;

public class SearchErrorListener implements ErrorCallback {
    private final PropertySearchActivity activity;

    public SearchErrorListener(PropertySearchActivity upstream) {
        activity = upstream;
    }

    @Override
    public void onError(Result result) {
        boolean handle = true;
        if (result != null && result.getError() != null) {
            // Only a 400 status turns handling off; any other status code is reported.
            handle = (result.getError().getStatusCode() != HttpURLConnection.HTTP_BAD_REQUEST); // ignore bad requests
        }
        if (handle) {
            UiUtils.showToast(activity, R.string.error_search);
            PropertySearchActivity.getResultsMapFragment(activity).setProperties(null);
            PropertySearchActivity.getListFragment(activity).showProperties(null);
        }
    }
}
