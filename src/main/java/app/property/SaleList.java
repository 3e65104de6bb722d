/*
 * Holds a property's sales in Available and NotPurchased lists from JSON. Each list getter sorts
 * its list in place by ascending sale date the first time it is called, then sets a flag so later
 * calls skip the sort; a list changed after that is not re-sorted.
 */
package app.property;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class SaleList extends ItemList<SaleRecord> implements Serializable {

    @SerializedName(value = "Available")
    private List<SaleRecord> available;

    @SerializedName(value = "NotPurchased")
    private List<SaleRecord> notPurchased;

    private boolean availableSorted;

    private boolean notPurchasedSorted;

    public Date getLatestSaleDate() {

        Date date = null;
        if (hasListItems()) {
            // Reads the field directly, not through getNotPurchasedList, so the last element is
            // the latest sale only if that list is already in date order.
            date = this.notPurchased.get(this.notPurchased.size() - 1).getSaleDate();
        } else if (hasLastItem()) {
            date = getLastItem().getSaleDate();
        }
        return date;
    }

    @Override
    public List<SaleRecord> getAvailableList() {
        if (!availableSorted && available != null) {
            Collections.sort(available, new SaleDateComparator());
            availableSorted = true;
        }
        return available;
    }

    @Override
    public List<SaleRecord> getNotPurchasedList() {
        if (!notPurchasedSorted && notPurchased != null) {
            Collections.sort(notPurchased, new SaleDateComparator());
            notPurchasedSorted = true;
        }
        return notPurchased;
    }

    static class SaleDateComparator implements Comparator {

        private SaleDateComparator() {
        }

        public int compareSaleDates(SaleRecord sale1, SaleRecord sale2) {

            // Both sales need non-null dates.
            return sale1.getSaleDate().compareTo(sale2.getSaleDate());
        }

        @Override
        public int compare(Object object1, Object object2) {
            return compareSaleDates((SaleRecord) object1, (SaleRecord) object2);
        }
    }

}
