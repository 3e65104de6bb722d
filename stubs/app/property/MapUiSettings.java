// Stand-in for Google Maps' UI settings, under the name the app uses in app.property (the maps SDK
// is not served here). The stand-in map draws none of these controls; it only keeps the choices.
package app.property;

public final class MapUiSettings {
    boolean myLocationButtonEnabled = true;
    boolean zoomControlsEnabled = true;
    boolean compassEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}
