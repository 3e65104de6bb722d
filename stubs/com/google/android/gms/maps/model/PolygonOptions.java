// Stand-in for Google Play services' PolygonOptions (the maps SDK is not served here), with the
// obfuscated setters the app calls: ˊ(List) adds points, ˊ(int) fill colour, ˋ(int) stroke colour.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {
    private final List<LatLng> points = new ArrayList<LatLng>();
    private int fillColor;
    private int strokeColor = 0xff000000;

    public PolygonOptions ˊ(List<LatLng> points) {
        this.points.addAll(points);
        return this;
    }

    public PolygonOptions ˊ(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public PolygonOptions ˋ(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public List<LatLng> getPoints() { return points; }

    public int getFillColor() { return fillColor; }

    public int getStrokeColor() { return strokeColor; }
}
