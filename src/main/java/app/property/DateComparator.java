/*
 * Orders property overviews for the DATE sort of SortedOverviewTask. Overviews whose sale recency
 * is 1 form a trailing group. Within each group the one with the newer effective date comes first,
 * where the effective date is the listing date when set and otherwise the last sale date.
 * Overviews with neither date go to the end of their group.
 */
package app.property;

import java.util.Comparator;
import java.util.Date;

import nz.co.qv.app.infrastructure.models.PropertyOverview;

class DateComparator implements Comparator<PropertyOverview> {

    final SortedOverviewTask task;

    DateComparator(SortedOverviewTask task) {
        this.task = task;
    }

    @Override public int compare(PropertyOverview overview1,
                                 PropertyOverview overview2) {
        int result;
        // overviews with status 1 go after all others
        if (overview1.getSaleRecency() == 1 && overview2.getSaleRecency() != 1) {
            result = 1;
        } else if (overview1.getSaleRecency() != 1 && overview2.getSaleRecency() == 1) {
            result = -1;
        } else {
            Date date1 = overview1.getListingDate();
            Date effective1 = overview1.getLastSaleDate();
            Date date2 = overview2.getListingDate();
            Date effective2 = overview2.getLastSaleDate();
            // A listing date wins over the last sale date, and an overview with only a sale date
            // is placed by that sale date.
            if (date1 != null) {
                effective1 = date1;
            }
            if (date2 != null) {
                effective2 = date2;
            }
            // newest first, overviews without a date last
            result = effective2 == null && effective1 == null ? 0
                    : effective2 == null ? -1
                    : effective1 == null ? 1
                    : effective2.compareTo(effective1);
        }
        return result;
    }

}
