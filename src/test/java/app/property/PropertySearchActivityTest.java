/*
 * Robolectric tests of the map search in PropertySearchActivity. A camera move searches the
 * visible area on an ApiServer started for each test, and the results show as markers in the map
 * fragment and as rows with a summary in the list fragment. The await helper, also used by the
 * other test classes here, polls a condition while idling the main looper. searchAt clears the
 * list, moves the camera, runs the clock a second ahead and waits for a summary; a test does these
 * steps, itself or through searchAt, before reading markers or rows. tearDown stops the server and
 * clears api.host.
 */
package app.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import nz.co.qv.app.infrastructure.models.PropertyOverview;
import nz.co.qv.app.ui.PropertySearchActivity;
import nz.co.qv.app.ui.property.PropertyDetailsActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import standin.ApiServer;

/** Job 3, map search: a camera move searches the area, filters change it, pins, a cluster and the list. */
@RunWith(RobolectricTestRunner.class)
public class PropertySearchActivityTest {
    /**
     * At zoom 15 the server has one listing for sale around this point.
     */
    private static final LatLng KOWHAI = new LatLng(-36.8795, 174.7605);
    private PropertySearchActivity activity;
    private PropertyMapFragment map;
    private PropertyListFragment list;

    @Before
    public void setUp() throws Exception {
        System.setProperty("api.host", ApiServer.start(0));
        PrefUtils.setEmail(RuntimeEnvironment.getApplication(), "tester@example.com");
        activity = Robolectric.buildActivity(PropertySearchActivity.class).setup().get();
        map = PropertySearchActivity.getResultsMapFragment(activity);
        list = PropertySearchActivity.getListFragment(activity);
    }

    @After
    public void tearDown() {
        ApiServer.stop();
        System.clearProperty("api.host");
    }

    /**
     * Polls every 5 ms for up to 20 seconds of wall time, idling the main looper between checks so
     * posted callbacks such as loader results run on the test thread. The condition is checked
     * before the first idle, so one that already holds returns at once; on timeout the assertion
     * fails with "not done in time".
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("not done in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * Text of span_summary in the list fragment; the waits treat empty text as no result yet.
     */
    private String summary() {
        return ((TextView) list.getView().findViewById(R.id.span_summary)).getText().toString();
    }

    /** Moves the camera, lets the second pass and waits for the results to show. */
    private void searchAt(LatLng where, float zoom) throws InterruptedException {
        // Clearing first lets the summary wait below see this search's results and not those of an
        // earlier one.
        list.showProperties(null);
        map.moveCameraTo(where, zoom);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        await(() -> !summary().isEmpty());
    }

    @Test
    public void cameraMoveAndFilterShowPinsClusterAndList() throws Exception {
        // By default only properties for sale are searched.
        searchAt(KOWHAI, 15);
        // For sale only, by default: one listing.
        assertEquals(activity.getResources().getQuantityString(R.plurals.search_results, 1, 1), summary());
        assertEquals(1, map.map.markers.size());

        // Older sales too: the loader adds its second request, and two units on one parcel
        // become one cluster.
        SearchFragment filters = PropertySearchActivity.getMapFragment(activity);
        // Turning the for-sale toggle off widens the search; the list is cleared again before
        // show_results so the wait sees the new summary.
        filters.getView().findViewById(R.id.toggle_for_sale).performClick();
        list.showProperties(null);
        filters.getView().findViewById(R.id.button_show_results).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        await(() -> !summary().isEmpty());
        ListView rows = list.getListView();
        List<Long> ids = new ArrayList<>();
        // Collects each row's qpid in adapter order.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) ids.add(((PropertyOverview) rows.getAdapter().getItem(i)).getQpid());
        // The listing also sold long ago: it comes in both replies and shows once.
        assertEquals(new HashSet<>(Arrays.asList(1001L, 1004L, 1005L, 1006L, 1007L, 1008L)), new HashSet<>(ids));
        // Six ids from six rows means no property shows twice; there are five markers for six
        // properties because two share one point.
        assertEquals(6, ids.size());
        assertEquals(5, map.map.markers.size());
        // Found by its exact position; if no marker matches, cluster stays null and the tap below
        // gets null.
        Marker cluster = null;
        for (Marker marker : map.map.markers) {
            if (marker.position.equals(new LatLng(-36.8798, 174.7605))) cluster = marker;
        }
        // Tapping the cluster opens PropertyOverviewActivity with both properties as a
        // serializable list under ARG_PROPERTIES.
        map.map.onMarkerTap(cluster);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PropertyOverviewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, ((List<?>) started.getSerializableExtra(PropertyListFragment.ARG_PROPERTIES)).size());

        // A row click opens PropertyDetailsActivity with that row's qpid as a long extra, 0 if it
        // were missing.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PropertyDetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals((long) ids.get(0), started.getLongExtra(PropertyOverviewFragment.extraPropertyId, 0));
    }

    @Test
    public void emptyAreaSaysNothingFound() throws Exception {
        // An area with no properties shows the search_zero text and no markers.
        searchAt(new LatLng(-40.5, 178.9), 16);
        assertEquals(activity.getString(R.string.search_zero), summary());
        assertTrue(map.map.markers.isEmpty());
    }

    @Test
    public void serverErrorShowsMessage() throws Exception {
        searchAt(KOWHAI, 15);
        // After a good search, stopping the server makes the next camera move fail. The error
        // toast is read from its text1 view, and the earlier markers are cleared rather than kept.
        ApiServer.stop();
        map.moveCameraTo(new LatLng(-36.88, 174.76), 15);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        await(() -> ShadowToast.getLatestToast() != null);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.text1);
        assertEquals(activity.getString(R.string.error_search), toast.getText().toString());
        assertTrue(map.map.markers.isEmpty());
    }
}
