/*
 * Orders property overviews by capital value, highest first, for the RV_DESC sort. For values
 * 250000 and 300000 it returns 50000, so the second goes before the first.
 */
package app.property;

import java.util.Comparator;

import nz.co.qv.app.infrastructure.models.PropertyOverview;

class ValueDescComparator implements Comparator<PropertyOverview> {

    final SortedOverviewTask task;

    ValueDescComparator(SortedOverviewTask task) {
        this.task = task;
    }

    @Override public int compare(PropertyOverview overview1,
                                 PropertyOverview overview2) {
        return (int) (overview2.getCapitalValue() - overview1.getCapitalValue());
    }

}
