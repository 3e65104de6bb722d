/*
 * Orders school markers by category, in the order the category enum declares its constants, by
 * subtracting their ordinals.
 */
package app.property;

import java.util.Comparator;

class TypeComparator implements Comparator<SchoolMarker> {

    final SchoolSortTask task;

    TypeComparator(SchoolSortTask task) {
        this.task = task;
    }

    @Override public int compare(SchoolMarker group1,
                                 SchoolMarker group2) {
        return group1.getCategory().ordinal() - group2.getCategory().ordinal();
    }

}
