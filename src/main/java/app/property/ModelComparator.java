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
        return Float.compare(lhs.getDistance(), rhs.getDistance());
    }
}
