package app.property;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

import app.property.u98f;

/**
 * Zooms out one level every 550 ms until every school with a location lies inside the visible
 * bounds. Schools without a location are ignored.
 */
class BoundsFitRunnable implements Runnable {
    final ContextualMapFragment owner;
    final MapWrapper map;
    final SchoolMarker[] schools;

    BoundsFitRunnable(ContextualMapFragment owner, MapWrapper map, SchoolMarker[] schools) {
        this.owner = owner;
        this.map = map;
        this.schools = schools;
    }

    @Override
    public void run() {
        // Check if markers can fit in screen
        boolean visible = true;
        VisibleRegion region = map.getProjection().getVisibleRegion();
        for (SchoolMarker school : schools) {
            if (school.hasLocation() && !region.latLngBounds.contains(school.getLocation())) {
                visible = false;
                break;
            }
        }

        if (!visible) {
            // Zoom out
            int zoom = (int) map.getCameraPosition().zoom;
            LatLng current = map.getCameraPosition().target;

            // Zoom out 1 level, then re-call ourselves 
            map.animateCamera(u98f.ˊ(current, zoom - 1), 500, null);
            owner.fitBoundsDelayed(map, schools, 500);
        }
    }
}
