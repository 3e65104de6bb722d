/*
 * Centres the map once, on the first location fix: the listener removes itself, then moves the
 * camera to that spot at zoom 16.
 */
package app.property;

import android.location.Location;

class FirstLocationCallback implements MapWrapper.OnMyLocationChangeListener {
    final PropertyMapFragment fragment;

    FirstLocationCallback(PropertyMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLocationChanged(Location location) {
        fragment.map.setOnMyLocationChangeListener(null);
        fragment.moveCameraToLocation(location, 16);
    }
}
