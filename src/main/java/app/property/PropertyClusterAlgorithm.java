/*
 * Groups property overviews into map clusters by parcel id, not by distance. Each overview is
 * wrapped once together with its projected point. The wrapper is stored in both a list and a
 * quad-tree index, and every access to the pair holds the index's lock so the two stay in step.
 * getClusters reads only the list, merging overviews that share a parcel id and passing lone ones
 * through as one-item clusters.
 */
package app.property;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nz.co.qv.app.infrastructure.models.PropertyOverview;

public class PropertyClusterAlgorithm<T extends PropertyOverview> implements ClusterAlgorithm {

    private final Collection<ClusterOverviewItem<T>> items = new ArrayList<ClusterOverviewItem<T>>();
    /**
     * Bounds of 0 to 1 on each axis, the same unit span as the 1.0 passed to the projection below.
     */
    private final QuadTree<ClusterOverviewItem<T>> index = new QuadTree<ClusterOverviewItem<T>>(0, 1, 0, 1);
    /**
     * Shared by every wrapper to work out its projected point once, when the wrapper is built.
     */
    private static final SphericalMercatorProjection projection = new SphericalMercatorProjection(1.0);

    @Override
    public void removeItem(ClusterItem item) {
        //noinspection unchecked
        removeOverview((T) item);
    }

    public void addOverview(T item) {
        ClusterOverviewItem<T> overviewItem = new ClusterOverviewItem<T>(item);
        synchronized (index) {
            items.add(overviewItem);
            index.add(overviewItem);
        }
    }

    @Override
    public void addAll(Collection collection) {
        for (Object item : collection) {
            //noinspection unchecked
            addOverview((T) item);
        }
    }

    @Override
    public void clear() {
        synchronized (index) {
            items.clear();
            index.clear();
        }
    }

    public void removeOverview(T item) {
        // A new wrapper works as the lookup key because equals compares the wrapped overviews, not
        // the wrappers; an overview that is not present is ignored.
        ClusterOverviewItem<T> clusterItem = new ClusterOverviewItem<T>(item);
        synchronized (index) {
            if (items.contains(clusterItem)) {
                items.remove(clusterItem);
                index.remove(clusterItem);
            }
        }
    }

    /**
     * zoomLevel is never read, so the result is the same at every zoom. Example: parcels 7, 7 and
     * 9 give one two-item cluster placed at the first 7's position, plus the lone 9 wrapper.
     */
    @Override
    public Set<? extends Cluster<T>> getClusters(double zoomLevel) {
        Set<Cluster<T>> dynamicClusters = new HashSet<Cluster<T>>();
        // Parcel ids already grouped; later overviews of the same parcel are skipped so they do
        // not form duplicate clusters.
        Set<Long> processedIds = new HashSet<Long>();
        synchronized (index) {
            for (ClusterOverviewItem<T> item : items) {
                long parcelId = item.overview.getParcelId();
                if (processedIds.contains(parcelId)) {
                    continue;
                }
                StaticCluster<T> cluster = new StaticCluster<T>(item.overview.getPosition());
                // The inner pass goes over every item, so grouping takes time proportional to the
                // square of the item count.
                for (ClusterOverviewItem<T> itemInner : items) {
                    long innerId = itemInner.overview.getParcelId();
                    if (innerId == parcelId) {
                        cluster.add(itemInner.overview);
                    }
                }
                // Shortcut for a single cluster item.
                if (cluster.getSize() == 1) {
                    // The wrapper itself implements Cluster with size 1, so no StaticCluster is
                    // needed.
                    dynamicClusters.add(item);
                } else {
                    dynamicClusters.add(cluster);
                }
                processedIds.add(parcelId);
            }
        }
        return dynamicClusters;
    }

    @Override
    public Collection<T> getItems() {
        // A copy is made under the lock, so callers can iterate it without holding the lock or
        // seeing later changes.
        List<T> overviews = new ArrayList<T>();
        synchronized (index) {
            for (ClusterOverviewItem<T> item : items) {
                overviews.add(item.overview);
            }
        }
        return overviews;
    }

    /**
     * Wraps one overview as both a quad-tree entry and a one-item cluster; its position and
     * projected point are computed once, at construction.
     */
    static class ClusterOverviewItem<T extends ClusterItem> implements QuadTree.QuadTreeItem, Cluster<T> {
        private final T overview;
        private final LatLng position;
        private final Point point;
        private final Set<T> overviewSet;

        @Override
        public Collection getItems() {
            return getOverviewSet();
        }

        private ClusterOverviewItem(T overview) {
            this.overview = overview;
            this.position = overview.getPosition();
            this.point = projection.toPoint(position);
            this.overviewSet = Collections.singleton(overview);
        }

        @Override
        public Point getPoint() {
            return point;
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        public Set<T> getOverviewSet() {
            return overviewSet;
        }

        @Override
        public int getSize() {
            return 1;
        }

        @Override
        public boolean equals(Object o) {
            // Anything other than another wrapper, null included, falls back to Object identity;
            // two wrappers match when their overviews are equal.
            if (o == null || !(o instanceof ClusterOverviewItem)) {
                return super.equals(o);
            } else {
                ClusterOverviewItem i = (ClusterOverviewItem) o;
                return overview.equals(i.overview);
            }
        }
    }
}
