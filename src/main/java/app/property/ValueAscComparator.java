/*
 * Orders property overviews by capital value, lowest first, for the RV_ASC sort. For values 250000
 * and 300000 it returns -50000, so the first goes before the second.
 */
package app.property;

import java.util.Comparator;

import nz.co.qv.app.infrastructure.models.PropertyOverview;

class ValueAscComparator implements Comparator<PropertyOverview> {

    final SortedOverviewTask task;

    ValueAscComparator(SortedOverviewTask task) {
        this.task = task;
    }

    @Override public int compare(PropertyOverview overview1,
                                 PropertyOverview overview2) {
        return (int) (overview1.getCapitalValue() - overview2.getCapitalValue());
    }

}
