/*
 * Hides the property card overlay, with its slide-out animation, whenever the map reports a click.
 */
package app.property;

import com.google.android.gms.maps.model.LatLng;

class MapClickCallback implements MapWrapper.OnMapClickListener {
    final PropertyMapFragment fragment;

    MapClickCallback(PropertyMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        fragment.setOverlayVisible(false);
    }
}
