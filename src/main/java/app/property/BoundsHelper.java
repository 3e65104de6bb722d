/*
 * Keeps a set of items keyed by hashCode, and on each update reports which items are new and which
 * have gone since the last call. Static helpers shrink or grow a LatLngBounds by moving both
 * corners toward or away from its centre with CoordinateUtils.moveToward.
 */
package app.property;

import android.util.SparseArray;

import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class BoundsHelper<T> {

    /**
     * Keyed by hashCode, so two different items with equal hashes count as one, and the item
     * stored first is kept.
     */
    private final SparseArray<T> items = new SparseArray<>();

    public SelectionResult<T> update(Collection<T> newAttrs) {
        final SelectionResult<T> changes = new SelectionResult<>();
        final Set<Integer> index = new HashSet<>();
        for (T attr : newAttrs) {
            final int code = attr.hashCode();
            index.add(code);
            // An item already present by hash is neither replaced nor reported, so duplicates
            // within newAttrs, or across repeated updates, are added only once.
            if (items.indexOfKey(code) < 0) {
                items.put(code, attr);
                changes.added.add(attr);
            }
        }
        // Walks a clone because removing keys from items while stepping through it by index would
        // shift the entries and skip some.
        final SparseArray<T> copyDeleted = items.clone();
        for (int i=0; i < copyDeleted.size(); i++) {
            final int code = copyDeleted.keyAt(i);
            if (!index.contains(code)) {
                // Example: with A and B stored, an update with B and C reports C as added and A as
                // removed, and B stays stored.
                changes.removed.add(items.get(code));
                items.remove(code);
            }
        }
        copyDeleted.clear();
        index.clear();
        return changes;
    }

    /**
     * After clear, the next update reports every item it receives as added.
     */
    public void clear() {
        items.clear();
    }

    /**
     * @param percentageToReduce - 0.5f for 50%
     */
    public static LatLngBounds shrinkBounds(final LatLngBounds bounds, final float percentageToReduce) {
        // Only values strictly between 0 and 1 are accepted; 0.5f moves each corner halfway toward
        // the centre.
        if (percentageToReduce >= 1.0f || percentageToReduce <= 0.0f) {
            throw new IllegalArgumentException("Percentage to reduce should be between 0.01f (1%) and 0.99f (99%)");
        }
        return new LatLngBounds(CoordinateUtils.moveToward(bounds.southwest, bounds.getCenter(), percentageToReduce),
                CoordinateUtils.moveToward(bounds.northeast, bounds.getCenter(), percentageToReduce));
    }

    /**
     * The opposite of shrinkBounds: each corner moves away from the centre by that share of its
     * distance, so 0.1f grows the box by 10% on every side.
     */
    public static LatLngBounds expand(final LatLngBounds bounds, final float percentageToExpand) {
        // Negating the share turns moveToward into a move away from the centre; no range check is
        // made here.
        return new LatLngBounds(CoordinateUtils.moveToward(bounds.southwest, bounds.getCenter(), -percentageToExpand),
                CoordinateUtils.moveToward(bounds.northeast, bounds.getCenter(), -percentageToExpand));
    }

    /**
     * Holds the two lists filled by one update call; the getters return those lists themselves.
     */
    public static class SelectionResult<T> {
        private final List<T> added = new ArrayList<>();
        private final List<T> removed = new ArrayList<>();

        SelectionResult() {
        }

        public Collection<T> getAdded() {
            return added;
        }

        public Collection<T> getRemoved() {
            return removed;
        }
    }
}
