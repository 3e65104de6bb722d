/*
 * Hides whichever panel is showing when the map itself is tapped.
 */
package app.property;

import com.google.android.gms.maps.model.LatLng;

class MapClickListener implements MapWrapper.OnMapClickListener {
    final ContextualMapFragment owner;

    MapClickListener(ContextualMapFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onMapClick(LatLng point) {
        owner.hidePanels(null);
    }
}
