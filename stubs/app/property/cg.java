// Stand-in for the bundled map clustering utility's cluster manager: keeps the items in its
// algorithm, clusters them for the camera's zoom (again whenever the zoom changes), has the renderer
// draw them, and hands marker clicks on as cluster or item clicks.
package app.property;

import android.content.Context;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.Collection;
import java.util.Collections;

public class cg<T extends ClusterItem> implements MapWrapper.MarkerClickCallback {

    /** Cluster click listener; true consumes the click. */
    public interface u2ca<T extends ClusterItem> {
        boolean ˊ(Cluster<T> cluster);
    }

    /** Item click listener; true consumes the click. */
    public interface u2cb<T extends ClusterItem> {
        boolean ˊ(T item);
    }

    private final MapWrapper map;
    private ClusterAlgorithm<T> algorithm;
    private ClusterRenderer<T> renderer;
    private u2ca<T> clusterListener;
    private u2cb<T> itemListener;
    private float zoom = -1;

    public cg(Context context, MapWrapper map) {
        this.map = map;
    }

    public void ˊ(ClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public void ˊ(ClusterAlgorithm<T> algorithm) {
        this.algorithm = algorithm;
    }

    public void ˊ(u2ca<T> listener) {
        this.clusterListener = listener;
    }

    public void ˊ(u2cb<T> listener) {
        this.itemListener = listener;
    }

    /** Adds one item; it shows after the next clustering. */
    public void ˊ(T item) {
        algorithm.addAll(Collections.singletonList(item));
    }

    /** Removes these items; they go after the next clustering. */
    public void ˊ(Collection<T> items) {
        for (T item : items) {
            algorithm.removeItem(item);
        }
    }

    /** Removes every item. */
    public void ˏ() {
        algorithm.clear();
    }

    /** Clusters the items for the current zoom and redraws their markers. */
    public void ᐝ() {
        zoom = map.getCameraPosition().zoom;
        renderer.render(algorithm.getClusters(zoom));
    }

    /** Clusters again when the camera's zoom differs from the last clustering's. */
    public void ˊ(CameraPosition position) {
        if (position.zoom != zoom) {
            ᐝ();
        }
    }

    @Override
    public boolean onMarkerClick(u722b marker) {
        Cluster<T> cluster = renderer.clusterMarkers.get(marker);
        if (cluster != null) {
            return clusterListener != null && clusterListener.ˊ(cluster);
        }
        T item = renderer.itemMarkers.get(marker);
        return item != null && itemListener != null && itemListener.ˊ(item);
    }
}
