// Stand-in for the bundled map clustering utility's spherical Mercator projection: maps a LatLng
// to a point on a square world of the given width and back. The map stand-in projects with it too.
package app.property;

import com.google.android.gms.maps.model.LatLng;

public class SphericalMercatorProjection {
    private final double worldWidth;

    public SphericalMercatorProjection(double worldWidth) {
        this.worldWidth = worldWidth;
    }

    public Point toPoint(LatLng latLng) {
        double x = latLng.longitude / 360 + 0.5;
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        return new Point(x * worldWidth, Math.max(0, Math.min(1, y)) * worldWidth);
    }

    public LatLng toLatLng(Point point) {
        double x = point.x / worldWidth - 0.5;
        double y = 0.5 - point.y / worldWidth;
        return new LatLng(90 - Math.toDegrees(2 * Math.atan(Math.exp(-y * 2 * Math.PI))), x * 360);
    }
}
