// Stand-in for Google Play services' PolygonOptions (the maps SDK is not served here): the points,
// fill colour and stroke colour of a polygon drawn on the map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {
    private final List<LatLng> points = new ArrayList<LatLng>();
    private int fillColor;
    private int strokeColor = 0xff000000;

    public PolygonOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public PolygonOptions fillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public PolygonOptions strokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public List<LatLng> getPoints() { return points; }

    public int getFillColor() { return fillColor; }

    public int getStrokeColor() { return strokeColor; }
}
