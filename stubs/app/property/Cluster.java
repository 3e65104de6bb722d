// Stand-in for the bundled map clustering utility's cluster type: items drawn as one marker.
package app.property;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

public interface Cluster<T> {
    LatLng getPosition();

    Collection<T> getItems();

    int getSize();
}
