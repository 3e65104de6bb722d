// Stand-in for the bundled map clustering utility's item type: anything placed on the map by its
// position. The app's models name the position getLatLng and the utility reads it as getPosition.
package app.property;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getLatLng();

    default LatLng getPosition() {
        return getLatLng();
    }
}
