/*
 * Sorts PropertyDistance items by raw bearing with Float.compare, so bearings of 359 and 1 sort
 * far apart.
 */
package app.property;

import java.util.Comparator;

/**
 * Orders items by ascending bearing.
 */
final class BearingComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareBearings((PropertyDistance) lhs,
                (PropertyDistance) rhs);
    }

    public int compareBearings(PropertyDistance lhs, PropertyDistance rhs) {
        return Float.compare(lhs.getBearing(), rhs.getBearing());
    }
}
