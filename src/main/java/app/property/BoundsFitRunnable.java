/*
 * Makes sure all school markers fit on screen by stepping the zoom out. Each run checks the
 * current visible region, and on a miss it zooms out one level over 500 ms and asks the owner to
 * schedule another run, so it repeats until every positioned school is visible.
 */
package app.property;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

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
            // Schools with no position are skipped, so they never force a zoom out.
            if (school.getLatLng() != null && !region.latLngBounds.contains(school.getLatLng())) {
                visible = false;
                break;
            }
        }

        if (!visible) {
            // Zoom out
            int zoom = (int) map.getCameraPosition().zoom;
            LatLng current = map.getCameraPosition().target;

            // Zoom out 1 level, then re-call ourselves 
            map.animateCamera(CameraUpdates.newLatLngZoom(current, zoom - 1), 500, null);
            // The delay matches the 500 ms animation; fitBoundsDelayed adds 50 ms, so the next
            // check runs once the camera has settled.
            owner.fitBoundsDelayed(map, schools, 500);
        }
    }
}
