package app.property;

import java.util.Comparator;

/**
 * Orders items by ascending distance.
 */
final class ModelComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareModels((PropertyDistance) lhs,
                (PropertyDistance) rhs);
    }

    public int compareModels(PropertyDistance lhs, PropertyDistance rhs) {
        // The difference is truncated to int, so distances under 1 apart compare equal, e.g. 2.7 -
        // 2.1 gives 0.
        return (int) (lhs.getDistance() - rhs.getDistance());
    }
}
