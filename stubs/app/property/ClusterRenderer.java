// Stand-in for the bundled map clustering utility's default renderer: puts one marker on the map for
// each cluster, or one for each of its items when the subclass says it is no cluster, styled through
// the hooks below, and remembers which marker stands for which cluster or item.
package app.property;

import android.content.Context;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class ClusterRenderer<T extends ClusterItem> {
    /** Cluster sizes from the first bucket up are shown as the largest bucket they reach, e.g. 20+. */
    private static final int[] BUCKETS = {10, 20, 50, 100, 200, 500, 1000};

    private final MapWrapper map;
    final Map<Marker, Cluster<T>> clusterMarkers = new HashMap<Marker, Cluster<T>>();
    final Map<Marker, T> itemMarkers = new HashMap<Marker, T>();

    public ClusterRenderer(Context context, MapWrapper map, ClusterManager<T> clusterManager) {
        this.map = map;
    }

    protected abstract void configureItemMarker(T item, MarkerOptions markerOptions);

    protected abstract void configureClusterMarker(Cluster<T> cluster, MarkerOptions markerOptions);

    protected abstract boolean shouldRenderAsCluster(Cluster<T> cluster);

    protected int getBucket(Cluster<T> cluster) {
        int size = cluster.getSize();
        int bucket = size;
        for (int each : BUCKETS) {
            if (size >= each) {
                bucket = each;
            }
        }
        return bucket;
    }

    protected String getClusterText(int bucket) {
        return bucket < BUCKETS[0] ? String.valueOf(bucket) : bucket + "+";
    }

    /** Replaces the markers of the previous clusters with markers for these. */
    void render(Set<? extends Cluster<T>> clusters) {
        for (Marker marker : clusterMarkers.keySet()) {
            marker.remove();
        }
        for (Marker marker : itemMarkers.keySet()) {
            marker.remove();
        }
        clusterMarkers.clear();
        itemMarkers.clear();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                configureClusterMarker(cluster, options);
                clusterMarkers.put(map.addMarker(options), cluster);
            } else {
                for (T item : cluster.getItems()) {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition());
                    configureItemMarker(item, options);
                    itemMarkers.put(map.addMarker(options), item);
                }
            }
        }
    }
}
