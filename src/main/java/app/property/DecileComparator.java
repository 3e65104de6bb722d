package app.property;

import java.util.Comparator;

/**
 * Lowest decile first.
 */
class DecileComparator implements Comparator<SchoolMarker> {

    final GroupSortTask task;

    DecileComparator(GroupSortTask task) {
        this.task = task;
    }

    @Override public int compare(SchoolMarker group1,
                                 SchoolMarker group2) {
        return group1.getDecile() - group2.getDecile();
    }

}
