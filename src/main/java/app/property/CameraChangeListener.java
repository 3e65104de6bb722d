/*
 * On each map camera change, moves the overview's map back to the property's position while both
 * the property and the map are set.
 */
package app.property;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Keeps the overview's small map centred on the property.
 */
class CameraChangeListener implements MapWrapper.OnCameraChangeListener {

    final PropertyOverviewFragment fragment;

    CameraChangeListener(PropertyOverviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        if (fragment.property != null && fragment.map != null) {
            LatLng target = fragment.property.getLatLng();
            // Checking the target first means the camera change caused by this move does nothing
            // further.
            if (!target.equals(position.target)) {
                fragment.map.moveCamera(CameraUpdates.newLatLng(target));
            }
        }
    }
}
