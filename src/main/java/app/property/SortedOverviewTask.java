/*
 * Sorts a list of property overviews on a background thread and passes the sorted list to a
 * callback. doInBackground sorts a copy of the list with the comparator chosen by the sort order.
 * onPostExecute, which AsyncTask runs on the main thread, then hands the result to the callback.
 */
package app.property;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nz.co.qv.app.R;
import nz.co.qv.app.infrastructure.models.PropertyOverview;

public class SortedOverviewTask extends AsyncTask<Void, Void, List<PropertyOverview>> {

    private final SortCallback callback;

    private final SortOrder sortOrder;
    private final ArrayList<PropertyOverview> overviews;

    public SortedOverviewTask(
            SortOrder sortOrder, ArrayList<PropertyOverview> overviews,
            SortCallback callback
    ) {
        this.sortOrder = sortOrder;
        this.overviews = overviews;
        this.callback = callback;
    }

    @Override protected void onPostExecute(List<PropertyOverview> propertyOverviews) {
        notifyCallback(propertyOverviews);
    }

    @Override protected List<PropertyOverview> doInBackground(Void... voids) {
        return sortOverviews(voids);
    }

    protected List<PropertyOverview> sortOverviews(Void... voids) {
        // ArrayList.clone makes a shallow copy, so sorting leaves the caller's list order
        // unchanged while the overview objects themselves are shared.
        final List<PropertyOverview> overviewList = (List<PropertyOverview>)overviews.clone();

        // Collections.sort is stable, so overviews that compare equal keep their input order.
        switch (sortOrder) {
            case DATE:
                Collections.sort(overviewList, new DateComparator(this));
                break;
            case RV_ASC:
                Collections.sort(overviewList, new ValueAscComparator(this));
                break;
            case RV_DESC:
                Collections.sort(overviewList, new ValueDescComparator(this));
                break;
        }

        return overviewList;
    }

    protected void notifyCallback(List<PropertyOverview> overviewList) {
        callback.onPropertiesLoaded(overviewList);
    }

    /**
     * Each constant holds the string resource id of the label shown for it as a choice item.
     */
    public enum SortOrder implements SingleChoiceAdapter.ChoiceItem {
        DATE(R.string.sort_by_date),
        RV_ASC(R.string.sort_by_rv_asc),
        RV_DESC(R.string.sort_by_rv_desc);

        private final int labelResId;

        private SortOrder(int labelResId) {
            this.labelResId = labelResId;
        }

        @Override public int getLabelResId() {
            return labelResId;
        }
    }

    public interface SortCallback {
        public void onPropertiesLoaded(List<PropertyOverview> overviews);
    }
}
