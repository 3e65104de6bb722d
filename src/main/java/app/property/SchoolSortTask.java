/*
 * Sorts school markers in one of four orders on an AsyncTask. The constructor keeps the order, the
 * list and the callback; doInBackground sorts a copy through sortMarkers, and onPostExecute passes
 * that copy through notifyCallback to the callback on the main thread. SchoolSortOrder names the
 * orders and, as a choice item, gives each one a string resource for its label.
 */
package app.property;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nz.co.qv.app.R;

/**
 * Sorts a copy of the school markers off the main thread and hands the result to the callback.
 */
public class SchoolSortTask extends AsyncTask<Void, Void, List<SchoolMarker>> {

    private final ArrayList<SchoolMarker> schools;

    private final SchoolSortCallback callback;
    private final SchoolSortOrder order;

    /**
     * The list is kept by reference and copied only when sorting starts, so changes made to it
     * before the background step runs are part of the sort.
     */
    public SchoolSortTask(SchoolSortOrder order,
            ArrayList<SchoolMarker> schools, SchoolSortCallback callback) {

        this.schools = schools;
        this.callback = callback;
        this.order = order;
    }

    @Override protected List<SchoolMarker> doInBackground(Void... voids) {
        return sortMarkers(voids);
    }

    @Override protected void onPostExecute(List<SchoolMarker> markers) {
        notifyCallback(markers);
    }

    /**
     * A null order makes the switch throw NullPointerException. Every declared order has a case,
     * so each one sorts.
     */
    protected List<SchoolMarker> sortMarkers(Void... voids) {
        // A shallow copy: the caller's list keeps its order, but the markers are shared.
        final List<SchoolMarker> markers = (List<SchoolMarker>)schools.clone();

        // Collections.sort is stable, so markers that compare equal keep their input order.
        switch (order) {
            case TYPE:
                Collections.sort(markers, new TypeComparator(this));
                break;
            case NAME:
                Collections.sort(markers, new NameComparator(this));
                break;
            case DECILE:
                Collections.sort(markers, new DecileComparator(this));
                break;
            case DISTANCE:
                Collections.sort(markers, new DistanceComparator(this));
                break;
        }

        return markers;
    }

    protected void notifyCallback(List<SchoolMarker> markers) {
        callback.onSchoolsLoaded(markers);
    }

    /**
     * Each order carries the string resource of its label, which getLabelResId returns.
     */
    public enum SchoolSortOrder implements SingleChoiceAdapter.ChoiceItem {
        NAME(R.string.sort_by_name),
        DECILE(R.string.sort_by_decile),
        DISTANCE(R.string.sort_by_distance),
        TYPE(R.string.sort_by_type);

        private final int labelResId;

        private SchoolSortOrder(int labelResId) {
            this.labelResId = labelResId;
        }

        @Override public int getLabelResId() {
            return labelResId;
        }
    }

    public interface SchoolSortCallback {
        public void onSchoolsLoaded(List<SchoolMarker> schools);
    }
}
