/*
 * Reports the map's visible bounds after every camera change. The owner's listener is read on each
 * call, so the report follows attach and detach.
 */
package app.property;

import com.google.android.gms.maps.model.CameraPosition;

class VisibleBoundsListener implements MapWrapper.OnCameraChangeListener {
    final ContextualMapFragment owner;
    final MapWrapper map;

    VisibleBoundsListener(ContextualMapFragment owner, MapWrapper map) {
        this.owner = owner;
        this.map = map;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        owner.listener.onBoundsChanged(map.getProjection().getVisibleRegion().latLngBounds);
    }
}
