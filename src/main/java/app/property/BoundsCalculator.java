/*
 * Computes a latitude/longitude box reaching a given distance in kilometres north, south, east and
 * west of a location, treating the earth as a sphere.
 */
package app.property;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class BoundsCalculator {

    public static LatLngBounds boundsAround(final Location center, double distance) {
        return boundsFromCenter(center.getLatitude(), center.getLongitude(), distance);
    }

    private static LatLngBounds boundsFromCenter(double latitude, double longitude, double distance) {

        // 6371.009 is the mean earth radius in kilometres
        final double north = latitude + Math.toDegrees(distance / 6371.009);
        final double south = latitude - Math.toDegrees(distance / 6371.009);
        // The east-west span is divided by cos(latitude) because degrees of longitude shrink
        // toward the poles. Example: 1 km gives about 0.009 degrees of latitude; at latitude 60,
        // cos is 0.5, so the box is about 0.018 degrees wide on each side.
        final double east = longitude + Math.toDegrees(distance / 6371.009) / Math.cos(Math.toRadians(latitude));
        final double west = longitude - Math.toDegrees(distance / 6371.009) / Math.cos(Math.toRadians(latitude));

        final LatLng southwest = new LatLng(south, west);
        final LatLng northeast = new LatLng(north, east);

        return new LatLngBounds(southwest, northeast);
    }
}
