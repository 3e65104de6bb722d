/*
 * Exercises the map clustering pieces directly on a MapHostView laid out at 400 by 600 pixels. It
 * covers a ClusterManager wired with PropertyClusterRenderer and a pre-caching
 * PropertyClusterAlgorithm, BoundsHelper's selection diff and its shrink and expand arithmetic,
 * and BoundaryMapFragment drawing a suburb polygon. setUp centres the camera, builds the manager
 * and routes marker clicks through it. Cluster clicks are recorded in clicked, and item clicks are
 * recorded but left unconsumed. Tests tap a marker by turning its position into screen pixels and
 * dispatching an ACTION_UP, then read the markers, icons and camera that MapWrapper exposes.
 */
package app.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nz.co.qv.app.infrastructure.models.PropertyOverview;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {
    private MapHostView view;
    private MapWrapper map;
    private ClusterManager<PropertyOverview> manager;
    /**
     * Receives every cluster and item passed to the click listeners set in setUp, in click order.
     */
    private final List<Object> clicked = new ArrayList<Object>();

    /** Wires the cluster manager the way PropertyMapFragment.setupMap does. */
    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The view is laid out by hand at 400 by 600, so the projection and screen points work on
        // a fixed size.
        view = new MapHostView(activity, (GoogleMapOptions) null);
        view.layout(0, 0, 400, 600);
        map = view.getMap();
        // The camera is placed at zoom 14 and the looper idled, so the move has completed before
        // the manager is built.
        map.moveCamera(CameraUpdates.newLatLngZoom(new LatLng(-36.85, 174.76), 14));
        shadowOf(Looper.getMainLooper()).idle();
        manager = new ClusterManager<PropertyOverview>(activity, map);
        manager.setRenderer(new PropertyClusterRenderer<PropertyOverview>(activity, map, manager));
        manager.setAlgorithm(new PreCachingAlgorithmDecorator<PropertyOverview>(new PropertyClusterAlgorithm<PropertyOverview>()));
        // Marker clicks on the map go to the manager, which passes them on to the cluster or item
        // listener below.
        map.setOnMarkerClickListener(manager);
        manager.setOnClusterClickListener((ClusterManager.OnClusterClickListener<PropertyOverview>) cluster -> clicked.add(cluster));
        // add returns true, so the negation returns false. The item click is recorded but not
        // consumed, which lets the map centre on the pin.
        manager.setOnClusterItemClickListener((ClusterManager.OnClusterItemClickListener<PropertyOverview>) item -> !clicked.add(item));
    }

    private static PropertyOverview property(long qpid, long parcel, double lat, String extra) {
        return ParserFactory.createGson().fromJson("{\"QPID\":" + qpid + ",\"ParcelID\":" + parcel + ",\"Latitude\":" + lat
                + ",\"Longitude\":174.76" + extra + "}", PropertyOverview.class);
    }

    private static String soldMonthsAgo(int months) {
        // Appends a LastSaleDate the given number of months before now, formatted without a zone.
        return ",\"LastSaleDate\":\"" + DateTime.now().minusMonths(months).toString("yyyy-MM-dd'T'HH:mm:ss") + "\"";
    }

    private Marker markerAt(double lat) {
        for (Marker marker : map.markers) {
            // Exact double comparison matches the latitude given to the properties; the method
            // returns null when no marker is there.
            if (marker.position.latitude == lat) {
                return marker;
            }
        }
        return null;
    }

    private void tap(Marker marker) {
        Point point = map.toScreen(marker.position);
        // The touch is an ACTION_UP with time 0, sent 4 pixels above the marker's screen point.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, (float) point.x, (float) point.y - 4, 0));
    }

    @Test
    public void sharedParcelBecomesOneCountIconWhileSinglesStayPins() {
        // Parcels 7 and 10 each hold three unsold properties, and parcel 11 holds three with one
        // sold recently. Parcels 8 and 9 hold one property each, with 9's sold two months ago.
        // That is five parcels and five markers.
        for (PropertyOverview each : Arrays.asList(property(1, 7, -36.85, ""), property(2, 7, -36.85, ""),
                property(3, 7, -36.85, ""), property(4, 8, -36.855, ""), property(5, 9, -36.845, soldMonthsAgo(2)),
                property(6, 10, -36.86, ""), property(7, 10, -36.86, ""), property(8, 10, -36.86, ""),
                property(10, 11, -36.84, ""), property(11, 11, -36.84, ""), property(12, 11, -36.84, soldMonthsAgo(2)))) {
            manager.addItem(each);
        }
        manager.cluster();

        assertEquals(5, map.markers.size());
        Marker cluster = markerAt(-36.85);
        assertNotNull(cluster.icon.bitmap);
        // Single properties get a resource pin: blue for one with no recent sale, green for one
        // sold two months ago.
        assertEquals(R.drawable.marker_property_blue, markerAt(-36.855).icon.resourceId);
        assertEquals(R.drawable.marker_property_green, markerAt(-36.845).icon.resourceId);
        // Same recency and bucket share one icon; a parcel of mixed recency gets its own.
        assertSame(cluster.icon, markerAt(-36.86).icon);
        assertNotSame(cluster.icon, markerAt(-36.84).icon);

        // The tap reaches the cluster listener once, with all three properties of parcel 7.
        tap(cluster);
        assertEquals(1, clicked.size());
        assertEquals(3, ((Cluster<?>) clicked.get(0)).getSize());
        tap(markerAt(-36.845));
        // The single pin at -36.845 is property 5, passed to the item listener.
        assertEquals(5, ((PropertyOverview) clicked.get(1)).getQpid());
        // An unconsumed item click lets the map centre on the pin.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-36.845, map.getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void boundsDiffAddsAndRemovesTheRightMarkers() {
        BoundsHelper<PropertyOverview> selector = new BoundsHelper<PropertyOverview>();
        PropertyOverview a = property(1, 1, -36.85, "");
        PropertyOverview b = property(2, 2, -36.855, "");
        PropertyOverview c = property(3, 3, -36.86, "");
        // The first update of a and b reports both as added, so applying it gives the manager two
        // items.
        apply(selector.update(Arrays.asList(a, b)));
        // Going from a, b to b, c, c is new and a has gone, while b appears in neither list.
        BoundsHelper.SelectionResult<PropertyOverview> second = selector.update(Arrays.asList(b, c));
        assertEquals(Arrays.asList(c), second.getAdded());
        assertEquals(Arrays.asList(a), second.getRemoved());
        apply(second);
        // b and c remain as two markers, and a's marker at -36.85 is gone.
        assertEquals(2, map.markers.size());
        assertNull(markerAt(-36.85));
        assertNotNull(markerAt(-36.86));
    }

    /** As PropertyMapFragment.updateClusters applies a diff. */
    private void apply(BoundsHelper.SelectionResult<PropertyOverview> selection) {
        // Items are added before the removals, then onCameraChange and cluster run with the
        // current camera.
        for (PropertyOverview item : selection.getAdded()) {
            manager.addItem(item);
        }
        manager.removeItems(selection.getRemoved());
        manager.onCameraChange(map.getCameraPosition());
        manager.cluster();
    }

    @Test
    public void cameraMoveReportsVisibleBoundsThatShrinkAndGrowByTenPercent() {
        final List<CameraPosition> moves = new ArrayList<CameraPosition>();
        // moves records each camera position the map reports.
        map.setOnCameraChangeListener(moves::add);
        map.moveCamera(CameraUpdates.newLatLngZoom(new LatLng(-41.29, 174.78), 12));
        shadowOf(Looper.getMainLooper()).idle();
        // The first reported position is the zoom-12 move, delivered once the looper runs.
        assertEquals(12, moves.get(0).zoom, 0);

        LatLngBounds visible = map.getProjection().getVisibleRegion().latLngBounds;
        // Each edge moves toward the centre by 10% of its distance from the centre. For a box 0.2°
        // tall, the south edge rises by 0.01° and the north edge drops by 0.01°.
        LatLngBounds shrunk = BoundsHelper.shrinkBounds(visible, 0.10f);
        LatLng center = visible.getCenter();
        assertEquals(visible.southwest.latitude + (center.latitude - visible.southwest.latitude) * 0.1f,
                shrunk.southwest.latitude, 1e-9);
        assertEquals(visible.northeast.longitude - (visible.northeast.longitude - center.longitude) * 0.1f,
                shrunk.northeast.longitude, 1e-9);
        // The shrunk box sits strictly inside the original.
        assertTrue(visible.contains(shrunk.southwest) && !shrunk.contains(visible.southwest));
        // The contextual map asks for 10% beyond what it shows.
        LatLngBounds grown = BoundsHelper.expand(visible, 0.10f);
        // expand moves each edge outward by 10% of its distance from the centre, the mirror of
        // shrinkBounds.
        assertEquals(visible.northeast.latitude + (visible.northeast.latitude - center.latitude) * 0.1f,
                grown.northeast.latitude, 1e-9);
    }

    @Test(expected = IllegalArgumentException.class)
    public void shrinkingByAWholeBoxIsRefused() {
        // A factor of 1.0 would pull every edge onto the centre, and shrinkBounds refuses it with
        // IllegalArgumentException.
        BoundsHelper.shrinkBounds(new LatLngBounds(new LatLng(0, 0), new LatLng(1, 1)), 1.0f);
    }

    @Test
    public void suburbBoundaryIsDrawnAndFillsTheView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BoundaryMapFragment fragment = BoundaryMapFragment.newInstance(-1, new LatLng(-41.29, 174.78));
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        MapWrapper suburbMap = fragment.mapView.getMap();
        // Before any boundary arrives, the map already holds one marker.
        assertEquals(1, suburbMap.markers.size());

        List<LatLng> boundary = Arrays.asList(new LatLng(-41.28, 174.76), new LatLng(-41.30, 174.77), new LatLng(-41.29, 174.80));
        // The boundary is passed in directly with a null first argument, and one second of looper
        // time lets the polygon and camera fit run.
        fragment.onBoundariesLoaded(null, boundary);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, suburbMap.polygons.size());
        LatLngBounds visible = suburbMap.getProjection().getVisibleRegion().latLngBounds;
        for (LatLng point : boundary) {
            assertTrue(visible.contains(point));
        }
        // The three points span 0.04° of longitude and 0.02° of latitude. Fitting means the
        // visible box is under twice that span in at least one direction.
        assertTrue(visible.northeast.longitude - visible.southwest.longitude < 0.08
                || visible.northeast.latitude - visible.southwest.latitude < 0.04);
        // The map view must be visible once the boundary is shown.
        assertEquals(View.VISIBLE, fragment.mapView.getVisibility());
    }
}
