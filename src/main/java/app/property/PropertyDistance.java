/*
 * Measures the distance and bearing from a map centre to a property once, at construction, with
 * Location.distanceBetween. Its results array holds the distance in metres, the initial bearing
 * and the final bearing.
 */
package app.property;

import android.location.Location;

import nz.co.qv.app.infrastructure.models.PropertyOverview;

public class PropertyDistance {

    private final PropertyOverview property;
    private final float[] results;
    private final float bearing;
    private float scale;

    public PropertyDistance(PropertyOverview property, Location mapCentre, float scale) {
        this.property = property;
        results = new float[3];
        Location.distanceBetween(mapCentre.getLatitude(), mapCentre.getLongitude(), property.getLatitude(), property.getLongitude(), results);
        bearing = results[1];
        this.scale = scale;
    }

    public long getPropertyId() {
        return property.getQpid();
    }

    public PropertyOverview getProperty() {
        return property;
    }

    public float getBearing() {
        return bearing;
    }

    public float[] getResults() {
        return results;
    }

    public float getScale() {
        return scale;
    }

    public float getIconRotation() {
        // With distance 900 and scale 1000, a is 0, b is π/2 and the result is 5; since atan lies
        // strictly between -π/2 and π/2, the result lies between 0 and 10.
        double a = 2f * (results[0] * 5f / scale) - 9f;
        double b = Math.atan(a) + 0.5 * Math.PI;
        double c = b * 10d / Math.PI;
        return (float)c;
    }
}
