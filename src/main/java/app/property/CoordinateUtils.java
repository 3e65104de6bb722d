package app.property;

import com.google.android.gms.maps.model.LatLng;

/**
 * Small coordinate arithmetic for the map code.
 */
public final class CoordinateUtils {

    private CoordinateUtils() {
    }

    /**
     * Moves from a point toward another by a fraction of the way, in degrees; a negative fraction
     * moves away. Longitude goes the short way round, so a box that crosses the date line still
     * shrinks toward its centre.
     */
    public static LatLng moveToward(LatLng from, LatLng to, float fraction) {
        double deltaLongitude = to.longitude - from.longitude;
        if (deltaLongitude > 180) {
            deltaLongitude -= 360;
        } else if (deltaLongitude < -180) {
            deltaLongitude += 360;
        }
        return new LatLng(from.latitude + (to.latitude - from.latitude) * fraction,
                from.longitude + deltaLongitude * fraction);
    }
}
