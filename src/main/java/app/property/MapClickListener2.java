package app.property;

import com.google.android.gms.maps.model.LatLng;

/**
 * Map clicks are accepted and ignored.
 */
class MapClickListener2 implements MapWrapper.MapClickCallback {

    final BoundaryMapFragment owner;

    MapClickListener2(BoundaryMapFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onMapClick(LatLng latLng) {
    }
}
