// Stand-in for the bundled map clustering utility's caching decorator: hands every call on to the
// wrapped algorithm and keeps the clusters of each whole zoom level until the items change.
package app.property;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PreCachingAlgorithmDecorator<T extends ClusterItem> implements ClusterAlgorithm<T> {
    private final ClusterAlgorithm<T> algorithm;
    private final Map<Integer, Set<? extends Cluster<T>>> cache = new HashMap<Integer, Set<? extends Cluster<T>>>();

    public PreCachingAlgorithmDecorator(ClusterAlgorithm<T> algorithm) {
        this.algorithm = algorithm;
    }

    @Override
    public synchronized void addAll(Collection<T> items) {
        algorithm.addAll(items);
        cache.clear();
    }

    @Override
    public synchronized void removeItem(T item) {
        algorithm.removeItem(item);
        cache.clear();
    }

    @Override
    public synchronized void clear() {
        algorithm.clear();
        cache.clear();
    }

    @Override
    public synchronized Set<? extends Cluster<T>> getClusters(double zoom) {
        int level = (int) zoom;
        Set<? extends Cluster<T>> clusters = cache.get(level);
        if (clusters == null) {
            clusters = algorithm.getClusters(level);
            cache.put(level, clusters);
        }
        return clusters;
    }

    @Override
    public Collection<T> getItems() {
        return algorithm.getItems();
    }
}
