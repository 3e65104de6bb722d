/*
 * Holds two valuation lists read from the "Available" and "NotPurchased" JSON keys and returns
 * each one sorted in RatingValuation's natural order. Each list is sorted in place, at most once,
 * the first time it is read. getLatestValuationDate merges both lists and takes the date of the
 * element that sorts last.
 */
package app.property;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class HistoryResult extends ItemList<RatingValuation> implements Serializable {

    @SerializedName(value = "Available")
    private List<RatingValuation> available;

    @SerializedName(value = "NotPurchased")
    private List<RatingValuation> notPurchased;
    /**
     * Each flag is set by the first sort so that later reads return the list without sorting it
     * again; a null list leaves its flag false.
     */
    private boolean availableSorted;
    private boolean notPurchasedSorted;


    @Override
    public List<RatingValuation> getAvailableList() {
        if (!availableSorted && available != null) {
            Collections.sort(available);
            availableSorted = true;
        }
        return available;
    }

    @Override
    public List<RatingValuation> getNotPurchasedList() {
        if (!notPurchasedSorted && notPurchased != null) {
            Collections.sort(notPurchased);
            notPurchasedSorted = true;
        }
        return notPurchased;
    }

    public Date getLatestValuationDate() {
        final List<RatingValuation> list = new ArrayList<>();
        if (notPurchased != null) {
            list.addAll(notPurchased);
        }
        if (available != null) {
            list.addAll(available);
        }
        Date latest = null;
        // Sorting a merged copy leaves both field lists in their own order. When both lists are
        // null or empty, the result is null.
        if (!list.isEmpty()) {
            Collections.sort(list);
            latest = list.get(list.size() - 1).getValuationDate();
        }
        return latest;
    }
}
