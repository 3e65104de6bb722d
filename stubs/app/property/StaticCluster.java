// Stand-in for the bundled map clustering utility's fixed-position cluster: the items added to it,
// drawn at the position it was built with.
package app.property;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StaticCluster<T> implements Cluster<T> {
    private final LatLng position;
    private final List<T> items = new ArrayList<T>();

    public StaticCluster(LatLng position) {
        this.position = position;
    }

    public boolean add(T item) {
        return items.add(item);
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public Collection<T> getItems() {
        return items;
    }

    @Override
    public int getSize() {
        return items.size();
    }
}
