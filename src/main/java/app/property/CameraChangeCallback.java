/*
 * Keeps the property map's clusters and its host in step with the camera. On each camera move the
 * cluster manager gets the new position first, then the visible region's bounds go to the
 * fragment's listener.
 */
package app.property;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

class CameraChangeCallback implements MapWrapper.OnCameraChangeListener {
    final PropertyMapFragment fragment;

    CameraChangeCallback(PropertyMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        fragment.clusterManager.onCameraChange(position);
        LatLngBounds
                bounds = fragment.getMap().getProjection().getVisibleRegion().latLngBounds;
        fragment.listener.zoomToBounds(bounds);
    }
}
