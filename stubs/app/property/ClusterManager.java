// Stand-in for the bundled map clustering utility's cluster manager: keeps the items in its
// algorithm, clusters them for the camera's zoom (again whenever the zoom changes), has the renderer
// draw them, and hands marker clicks on as cluster or item clicks.
package app.property;

import android.content.Context;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.Collection;
import java.util.Collections;

public class ClusterManager<T extends ClusterItem> implements MapWrapper.OnMarkerClickListener {

    /** Cluster click listener; true consumes the click. */
    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    /** Item click listener; true consumes the click. */
    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    private final MapWrapper map;
    private ClusterAlgorithm<T> algorithm;
    private ClusterRenderer<T> renderer;
    private OnClusterClickListener<T> clusterListener;
    private OnClusterItemClickListener<T> itemListener;
    private float zoom = -1;

    public ClusterManager(Context context, MapWrapper map) {
        this.map = map;
    }

    public void setRenderer(ClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public void setAlgorithm(ClusterAlgorithm<T> algorithm) {
        this.algorithm = algorithm;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        this.clusterListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        this.itemListener = listener;
    }

    /** Adds one item; it shows after the next clustering. */
    public void addItem(T item) {
        algorithm.addAll(Collections.singletonList(item));
    }

    /** Removes these items; they go after the next clustering. */
    public void removeItems(Collection<T> items) {
        for (T item : items) {
            algorithm.removeItem(item);
        }
    }

    /** Removes every item. */
    public void clearItems() {
        algorithm.clear();
    }

    /** Clusters the items for the current zoom and redraws their markers. */
    public void cluster() {
        zoom = map.getCameraPosition().zoom;
        renderer.render(algorithm.getClusters(zoom));
    }

    /** Clusters again when the camera's zoom differs from the last clustering's. */
    public void onCameraChange(CameraPosition position) {
        if (position.zoom != zoom) {
            cluster();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = renderer.clusterMarkers.get(marker);
        if (cluster != null) {
            return clusterListener != null && clusterListener.onClusterClick(cluster);
        }
        T item = renderer.itemMarkers.get(marker);
        return item != null && itemListener != null && itemListener.onClusterItemClick(item);
    }
}
