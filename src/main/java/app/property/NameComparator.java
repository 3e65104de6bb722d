/*
 * Orders school markers alphabetically by title with String.compareTo, which is case-sensitive and
 * throws on a null title.
 */
package app.property;

import java.util.Comparator;

class NameComparator implements Comparator<SchoolMarker> {

    final SchoolSortTask task;

    NameComparator(SchoolSortTask task) {
        this.task = task;
    }

    @Override public int compare(SchoolMarker group1,
                                 SchoolMarker group2) {
        return group1.getTitle().compareTo(group2.getTitle());
    }

}
