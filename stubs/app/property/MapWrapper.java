// Stand-in for Google Maps' map object, under the name the app uses in app.property (the maps SDK
// is not served here). It keeps the camera, markers and polygons, projects with Web Mercator
// (256 pixels for the world at zoom 0) from its view's size, calls back camera changes after every
// move and marker and map taps, and follows the device location over Android's LocationManager.
package app.property;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public class MapWrapper {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    /** Returning false lets the map centre on the marker. */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onLocationChanged(Location location);
    }

    public final class Projection {
        public VisibleRegion getVisibleRegion() {
            LatLng farLeft = fromScreen(0, 0);
            LatLng farRight = fromScreen(width(), 0);
            LatLng nearLeft = fromScreen(0, height());
            LatLng nearRight = fromScreen(width(), height());
            double west = nearLeft.longitude;
            double east = nearRight.longitude;
            if (width() >= worldWidth()) {
                west = -180;
                east = Math.nextDown(180.0);
            }
            // The corners come straight from screen pixels with the camera's tilt and bearing
            // ignored, whereas the projection of Google Maps takes both into account.
            LatLngBounds bounds = new LatLngBounds(new LatLng(nearLeft.latitude, west), new LatLng(farLeft.latitude, east));
            return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
        }
    }

    private static final float MIN_ZOOM = 0;
    private static final float MAX_ZOOM = 21;

    private final MapHostView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MapUiSettings uiSettings = new MapUiSettings();
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            myLocation = location;
            view.invalidate();
            if (locationCallback != null) {
                locationCallback.onLocationChanged(location);
            }
        }
    };
    final List<Marker> markers = new ArrayList<Marker>();
    final List<PolygonOptions> polygons = new ArrayList<PolygonOptions>();
    private CameraPosition camera;
    private int mapType;
    private boolean myLocationEnabled;
    Location myLocation;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapClickListener mapClickCallback;
    private OnMarkerClickListener markerClickCallback;
    private OnMyLocationChangeListener locationCallback;

    MapWrapper(MapHostView view, CameraPosition camera, int mapType) {
        this.view = view;
        this.camera = camera != null ? camera : CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
        this.mapType = mapType;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection();
    }

    public void moveCamera(CameraUpdate update) {
        LatLng target = update.target;
        float zoom = Float.isNaN(update.zoom) ? camera.zoom : update.zoom;
        if (update.bounds != null) {
            SphericalMercatorProjection world = new SphericalMercatorProjection(256);
            Point sw = world.toPoint(update.bounds.southwest);
            Point ne = world.toPoint(update.bounds.northeast);
            double spanX = ne.x >= sw.x ? ne.x - sw.x : ne.x + 256 - sw.x;
            double spanY = sw.y - ne.y;
            // When the view is not yet laid out, the screen size stands in here. Google Maps
            // throws IllegalStateException for a bounds update that gives no map size if the map
            // has not been laid out.
            double scale = Math.min(Math.max(1, width() - 2 * update.padding) / spanX,
                    Math.max(1, height() - 2 * update.padding) / spanY);
            zoom = (float) (Math.log(scale) / Math.log(2));
            target = world.toLatLng(new Point(sw.x + spanX / 2, (sw.y + ne.y) / 2));
        }
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        camera = new CameraPosition(target, zoom, camera.tilt, camera.bearing);
        view.invalidate();
        final CameraPosition moved = camera;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(moved);
                }
            }
        });
    }

    /** The stand-in does not animate: the camera moves at once and the callback runs once it has. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * The duration is ignored and onFinish is a plain Runnable posted after the move. Google Maps
     * animates over the given time and takes a callback that is also told of a cancel.
     */
    public void animateCamera(CameraUpdate update, int durationMs, Runnable onFinish) {
        moveCamera(update);
        if (onFinish != null) {
            handler.post(onFinish);
        }
    }

    public Marker addMarker(MarkerOptions options) {
        // Only the position and icon are kept from the options, unlike a Google Maps marker, which
        // also keeps the title, snippet, anchor and the other options.
        Marker marker = new Marker(this, options.getPosition(), options.getIcon());
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    void removeMarker(Marker marker) {
        markers.remove(marker);
        view.invalidate();
    }

    /**
     * Returns nothing, whereas Google Maps' addPolygon returns a Polygon handle that can later be
     * changed or removed.
     */
    public void addPolygon(PolygonOptions options) {
        polygons.add(options);
        view.invalidate();
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
        view.invalidate();
    }

    public MapUiSettings getUiSettings() {
        return uiSettings;
    }

    /** While enabled, the map follows the GPS and network providers and draws the location. */
    @SuppressWarnings("MissingPermission")
    public void setMyLocationEnabled(boolean enabled) {
        LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (enabled == myLocationEnabled || manager == null) {
            return;
        }
        myLocationEnabled = enabled;
        manager.removeUpdates(locationListener);
        if (enabled) {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (manager.getAllProviders().contains(provider)) {
                    if (myLocation == null) {
                        myLocation = manager.getLastKnownLocation(provider);
                    }
                    manager.requestLocationUpdates(provider, 1000, 0, locationListener, Looper.getMainLooper());
                }
            }
        }
        view.invalidate();
    }

    /** The last location seen while the location layer was on, or null. */
    public Location getMyLocation() {
        return myLocationEnabled ? myLocation : null;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener callback) {
        locationCallback = callback;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener callback) {
        mapClickCallback = callback;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener callback) {
        markerClickCallback = callback;
    }

    /** A tap on a marker goes to the marker listener; unless it consumes it, the camera centres there. */
    void onMarkerTap(Marker marker) {
        // Only the camera moves here. When the listener returns false, Google Maps also opens the
        // marker's info window.
        if (markerClickCallback == null || !markerClickCallback.onMarkerClick(marker)) {
            animateCamera(CameraUpdates.newLatLng(marker.position));
        }
    }

    void onMapTap(float x, float y) {
        if (mapClickCallback != null) {
            mapClickCallback.onMapClick(fromScreen(x, y));
        }
    }

    /** Pixel position of a point in the view. */
    Point toScreen(LatLng point) {
        Point world = new SphericalMercatorProjection(worldWidth()).toPoint(point);
        Point center = center();
        double dx = world.x - center.x;
        // The nearer copy of the world, so a camera near the date line shows both sides.
        dx -= Math.round(dx / worldWidth()) * worldWidth();
        return new Point(width() / 2.0 + dx, height() / 2.0 + world.y - center.y);
    }

    LatLng fromScreen(double x, double y) {
        Point center = center();
        double worldY = Math.max(0, Math.min(worldWidth(), center.y - height() / 2.0 + y));
        return new SphericalMercatorProjection(worldWidth()).toLatLng(new Point(center.x - width() / 2.0 + x, worldY));
    }

    private Point center() {
        return new SphericalMercatorProjection(worldWidth()).toPoint(camera.target);
    }

    private double worldWidth() {
        return 256 * Math.pow(2, camera.zoom);
    }

    /** Until it is laid out, the view is taken to fill the screen. */
    private int width() {
        return view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
    }

    private int height() {
        return view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
    }
}
