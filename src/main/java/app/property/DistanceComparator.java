/*
 * Orders school markers by distance in metres ascending, nearest first, by returning the
 * difference of the two distances.
 */
package app.property;

import java.util.Comparator;

class DistanceComparator implements Comparator<SchoolMarker> {

    final SchoolSortTask task;

    DistanceComparator(SchoolSortTask task) {
        this.task = task;
    }

    @Override public int compare(SchoolMarker group1,
                                 SchoolMarker group2) {
        return group1.getDistanceMetres() - group2.getDistanceMetres();
    }

}
