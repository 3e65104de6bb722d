// Stand-in for Google Maps' marker, under the name the app uses in app.property (the maps SDK is
// not served here): a position and an icon on one map; remove() takes it off the map.
package app.property;

import com.google.android.gms.maps.model.LatLng;

public final class Marker {
    private final MapWrapper map;
    final LatLng position;
    final BitmapDescriptor icon;

    Marker(MapWrapper map, LatLng position, BitmapDescriptor icon) {
        this.map = map;
        this.position = position;
        this.icon = icon;
    }

    public void remove() {
        map.removeMarker(this);
    }
}
