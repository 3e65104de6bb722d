/*
 * Moves the camera to the first location fix at zoom 16, then unregisters itself so later fixes
 * don't move the map.
 */
package app.property;

import android.location.Location;

class FirstLocationListener implements MapWrapper.OnMyLocationChangeListener {
    final ContextualMapFragment owner;

    FirstLocationListener(ContextualMapFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onLocationChanged(Location location) {
        owner.map.setOnMyLocationChangeListener(null);
        owner.moveToLocation(location, 16);
    }
}
