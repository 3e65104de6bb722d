/*
 * Accepts map click callbacks and discards the tapped position, keeping a reference to the owning
 * boundary map fragment.
 */
package app.property;

import com.google.android.gms.maps.model.LatLng;

/**
 * Map clicks are accepted and ignored.
 */
class NoOpMapClickListener implements MapWrapper.OnMapClickListener {

    final BoundaryMapFragment owner;

    NoOpMapClickListener(BoundaryMapFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onMapClick(LatLng latLng) {
    }
}
