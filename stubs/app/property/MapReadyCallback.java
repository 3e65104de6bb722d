// Stand-in for Google Maps' map-ready callback, under the name the app uses in app.property (the
// maps SDK is not served here).
package app.property;

public interface MapReadyCallback {
    void onMapReady(MapWrapper map);
}
