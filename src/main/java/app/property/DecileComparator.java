/*
 * Orders school markers by decile ascending, lowest first, by returning the difference of the two
 * deciles.
 */
package app.property;

import java.util.Comparator;

class DecileComparator implements Comparator<SchoolMarker> {

    final SchoolSortTask task;

    DecileComparator(SchoolSortTask task) {
        this.task = task;
    }

    @Override public int compare(SchoolMarker group1,
                                 SchoolMarker group2) {
        return group1.getDecile() - group2.getDecile();
    }

}
