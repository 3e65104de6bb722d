/*
 * Loads a household's property overview over HTTP and swaps a loading view for the details view
 * once it arrives. loadOverview cancels any request still tracked, shows loading and sends a GET
 * whose reply Gson parses into an overview array. OverviewDataCallback passes the first entry to
 * applyOverview, which notifies OverviewListener before showing it, while errors go to the
 * ResultCallback if one is set.
 */
package app.property;

import android.view.View;

import nz.co.qv.app.infrastructure.models.PropertyOverview;

public class OverviewViewHolder extends PropertyViewHolder {

    private final View detailsView;
    private final View loadingView;

    private final OverviewListener callback;
    private ResultCallback listener;
    private HttpRequest currentRequest;
    private final RequestSender loader;

    public OverviewViewHolder(View view, RequestSender loader, OverviewListener callback, ResultCallback listener) {
        super(view);
        this.listener = listener;
        detailsView = view.findViewById(R.id.household_details);

        loadingView = view.findViewById(R.id.household_loading);
        this.loader = loader;
        this.callback = callback;
    }

    public void loadOverview(long householdId) {
        // Only one request is tracked, so the earlier one is cancelled before currentRequest is
        // replaced.
        if (currentRequest != null) {
            currentRequest.cancel();
        }
        UiUtils.crossFade(loadingView, detailsView, false);

        currentRequest = fi.ˊ(HttpConfig.HttpMethod.GET);
        loader.sendWithSerializer(ApiUrls.forSaleSearchUrl(householdId), currentRequest, new OverviewDataCallback(), PropertyOverview[].class, ParserFactory.createGson());
    }

    @Override
    public void showOverview(PropertyOverview overview) {
        UiUtils.crossFade(detailsView, loadingView, loadingView.getVisibility() == View.VISIBLE);

        super.showOverview(overview);
    }

    private void applyOverview(PropertyOverview overview) {
        // The listener receives the overview before the holder displays it.
        callback.onOverviewAvailable(overview);
        showOverview(overview);
        UiUtils.crossFade(detailsView, loadingView, true);
    }

    class OverviewDataCallback implements ResponseListener<PropertyOverview[]> {

        private OverviewDataCallback() {
        }

        @Override
        public void onResponse(PropertyOverview[] overviews, NetResponse info) {
            // A null or empty array changes nothing, so the loading view stays shown; entries
            // after the first are ignored.
            if (overviews != null && overviews.length > 0) {
                applyOverview(overviews[0]);
            }
        }

        /**
         * Notify a consumer of a failure in an operation
         *
         * @param error The object identifying the error
         */
        @Override
        public void onError(Result error) {
            // Errors are dropped when no ResultCallback was given.
            if (listener != null) {
                listener.onResult(error);
            }
        }
    }

    public interface OverviewListener {
        void onOverviewAvailable(PropertyOverview overview);
    }
}
