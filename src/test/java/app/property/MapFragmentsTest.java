/*
 * Tests PropertyMapFragment and ContextualMapFragment inside Host, a bare activity whose only
 * content is a FrameLayout with id 42 and which records every bounds callback. Each test adds a
 * fragment to that container, usually idles the main looper so the fragment gets its map, and then
 * drives it. A camera move must report the visible bounds, and a tap on a cluster must start
 * PropertyOverviewActivity with that cluster's properties. Controls clicked before any map exists
 * must leave the map null, and showing far-apart schools must zoom out until all fit. setUp
 * initialises Analytics with the application before each test.
 */
package app.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nz.co.qv.app.infrastructure.models.ContextualMapModel;
import nz.co.qv.app.infrastructure.models.PropertyOverview;

/** The map fragments in a host that listens as the search activities do. */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentsTest {
    /**
     * Implements both listener interfaces. zoomToBounds and onBoundsChanged both append to bounds,
     * so the last entry is always the most recently reported region; the other callbacks do
     * nothing.
     */
    public static class Host extends Activity implements PropertyMapListener, ContextualMapFragment.ContextualMapListener {
        final List<LatLngBounds> bounds = new ArrayList<LatLngBounds>();

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            FrameLayout content = new FrameLayout(this);
            // Id 42 is the container every test adds its fragment to.
            content.setId(42);
            setContentView(content);
        }

        public void zoomToBounds(LatLngBounds visible) { bounds.add(visible); }
        public void onBoundsChanged(LatLngBounds visible) { bounds.add(visible); }
        public void showOverview(View view, PropertyOverview overview) {}
        public void selectPage(int page) {}
        public void onPropertySelected(PropertyOverview property) {}
    }

    @Before
    public void setUp() {
        Analytics.INSTANCE.initialize(RuntimeEnvironment.getApplication());
    }

    private static PropertyOverview property(long qpid, long parcel, double lat) {
        // Builds an overview from JSON with the app's own Gson setup. Longitude is fixed at
        // 174.76, and only the id, parcel and latitude vary.
        return ParserFactory.createGson().fromJson("{\"QPID\":" + qpid + ",\"ParcelID\":" + parcel + ",\"Latitude\":" + lat
                + ",\"Longitude\":174.76}", PropertyOverview.class);
    }

    @Test
    public void cameraMovesReportBoundsAndAClusterTapListsItsProperties() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        PropertyMapFragment fragment = new PropertyMapFragment();
        // commitNow attaches the fragment at once, and the idle after it runs posted work, so
        // fragment.map is set before the camera is moved.
        host.getFragmentManager().beginTransaction().add(42, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        fragment.moveCameraTo(new LatLng(-36.85, 174.76), 14);
        shadowOf(Looper.getMainLooper()).idle();
        // The last recorded bounds must equal the map's current visible region, so the move was
        // reported once it had finished.
        assertEquals(fragment.map.getProjection().getVisibleRegion().latLngBounds, host.bounds.get(host.bounds.size() - 1));

        // Properties 1 and 2 share parcel 7 and form one cluster marker, while property 3 alone on
        // parcel 8 is the second marker.
        fragment.setProperties(new PropertyList(Arrays.asList(property(1, 7, -36.85), property(2, 7, -36.85), property(3, 8, -36.86))));
        assertEquals(2, fragment.map.markers.size());
        // The cluster is the marker whose icon carries a bitmap; a single pin's icon does not.
        Marker cluster = fragment.map.markers.get(0).icon.bitmap != null ? fragment.map.markers.get(0) : fragment.map.markers.get(1);
        // The cluster's position is turned into screen pixels, and the ACTION_UP below lands 4
        // pixels above that point.
        Point point = fragment.map.toScreen(cluster.position);
        ((ViewGroup) fragment.getView()).getChildAt(0).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, (float) point.x, (float) point.y - 4, 0));
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(PropertyOverviewActivity.class.getName(), started.getComponent().getClassName());
        // The started overview screen receives the cluster's two properties, not all three.
        assertEquals(2, ((List<?>) started.getSerializableExtra(PropertyListFragment.ARG_PROPERTIES)).size());
    }

    @Test
    public void locateAndMapTypeBeforeTheMapIsObtainedDoNothing() {
        // Location permission is granted so the locate click is not held up by a permission check.
        // With the looper never idled here, both clicks arrive before any map and must leave
        // fragment.map null.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Host host = Robolectric.buildActivity(Host.class).create().start().get();
        PropertyMapFragment fragment = new PropertyMapFragment();
        host.getFragmentManager().beginTransaction().add(42, fragment).commitNow();
        fragment.getView().findViewById(R.id.fwork_map_locate).performClick();
        fragment.getView().findViewById(R.id.fwork_map_type).performClick();
        assertNull(fragment.map);
    }

    @Test
    public void contextualMapZoomsOutUntilEverySchoolShows() {
        // The host's intent carries the location under SearchMapActivity's key; it is the same
        // point later passed to showItems.
        Intent intent = new Intent().putExtra(SearchMapActivity.EXTRA_LOCATION, new LatLng(-36.85, 174.76));
        Host host = Robolectric.buildActivity(Host.class, intent).setup().get();
        ContextualMapFragment fragment = new ContextualMapFragment();
        host.getFragmentManager().beginTransaction().add(42, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        // School A lies 0.10° south of the centre, and school B lies 0.05° north and 0.14° east;
        // showing both must end at a zoom under 15.
        SchoolMarker[] schools = {new SchoolMarker("A", "", "Primary", "", "In zone", 1, -36.95, 174.76, 1),
                new SchoolMarker("B", "", "Secondary", "", null, 1, -36.80, 174.90, 2)};
        fragment.updateModels(new ContextualMapModel[]{new ContextualMapModel(schools[0]), new ContextualMapModel(schools[1])},
                SearchMapActivity.ListMode.SCHOOLS);
        fragment.showItems(new LatLng(-36.85, 174.76), schools);
        // Twenty seconds of looper time lets the zoom-out steps run to completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        LatLngBounds visible = fragment.map.getProjection().getVisibleRegion().latLngBounds;
        for (SchoolMarker school : schools) {
            assertTrue(visible.contains(school.getLatLng()));
        }
        assertTrue(fragment.map.getCameraPosition().zoom < 15);
        // The last bounds reported to the host must match what is finally shown.
        assertEquals(visible, host.bounds.get(host.bounds.size() - 1));
    }
}
