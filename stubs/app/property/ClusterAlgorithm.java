// Stand-in for the bundled map clustering utility's algorithm type: holds the items and groups them
// into clusters for a zoom level.
package app.property;

import java.util.Collection;
import java.util.Set;

public interface ClusterAlgorithm<T extends ClusterItem> {
    void addAll(Collection<T> items);

    void removeItem(T item);

    void clear();

    Set<? extends Cluster<T>> getClusters(double zoom);

    Collection<T> getItems();
}
