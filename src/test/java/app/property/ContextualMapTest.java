/*
 * Drives SearchMapActivity under Robolectric against a local ApiServer and checks the school and
 * recent-sale models it loads for a property, the summary texts built from them, the school type
 * filter and the map and list toggle. setUp starts the server, stores an email in preferences and
 * imports the schools. Each test then opens the screen through open(), which pumps the main looper
 * until the recent-sale request has been handled. The tests read the activity's model arrays and
 * the map fragment's projection directly, so those fields must stay visible to the package.
 */
package app.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.ViewFlipper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.concurrent.TimeUnit;

import nz.co.qv.app.infrastructure.models.ContextualMapModel;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import standin.ApiServer;

/** The contextual map of schools and recently sold properties against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ContextualMapTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // ApiServer.start's result goes into the api.host system property before any activity is
        // built, so code that reads api.host during the test sees this server.
        System.setProperty("api.host", ApiServer.start(0));
        PrefUtils.setEmail(app, "tester@example.com");
        new SchoolImporter().importSchools(app);
    }

    @After
    public void tearDown() {
        // Stopping the server and clearing api.host here keeps one test's server from leaking into
        // the next.
        ApiServer.stop();
        System.clearProperty("api.host");
    }

    /** Opens the map of a property and runs the main looper until the recent sales have come. */
    private SearchMapActivity open(long qpid) throws InterruptedException {
        SearchMapActivity screen = Robolectric.buildActivity(SearchMapActivity.class, SearchMapActivity.createIntent(
                app, "12 Kowhai Road, Kowhai Heights", qpid, new LatLng(-36.879, 174.7585))).setup().get();
        // Polls for up to 20 seconds, because recentSoldModels stays null until the sales response
        // is handled on the main looper. Each pass idles the looper for 200 ms to deliver posted
        // work, then sleeps 5 ms. On timeout the loop simply ends and the assertions below fail
        // instead.
        long end = System.currentTimeMillis() + 20000;
        while (screen.recentSoldModels == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        // A further 5-second idle lets work posted after the sales arrived run before the test
        // reads the screen.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        return screen;
    }

    private static ContextualMapFragment map(SearchMapActivity screen) {
        // Looked up through the platform FragmentManager by its layout id; the cast fails if
        // another fragment type sits there.
        return (ContextualMapFragment) screen.getFragmentManager().findFragmentById(R.id.map_fragment);
    }

    @Test
    public void schoolsAndRecentSalesShowWithEverySchoolOnScreen() throws Exception {
        SearchMapActivity screen = open(1001);
        // Property 1001 has three schools, and each must lie inside the visible region, so the
        // camera has to have been fitted to all of them.
        assertEquals(3, screen.allSchoolModels.length);
        LatLngBounds visible = map(screen).map.getProjection().getVisibleRegion().latLngBounds;
        for (ContextualMapModel school : screen.allSchoolModels) {
            assertTrue(school.getSearchResult().getTitle(), visible.contains(school.getLatLng()));
        }
        // Of the nearby sales only 14 Kowhai Road sold within six months.
        assertEquals(1, screen.recentSoldModels.length);
        assertEquals(1002, screen.recentSoldModels[0].getOverview().getQpid());
        // The summary counts every school and puts the in-zone ones in brackets.
        assertEquals("3 schools (2 in zone)", screen.getSummaryText(SearchMapActivity.ListMode.SCHOOLS, true));
        assertEquals("1 property recently sold", screen.getSummaryText(SearchMapActivity.ListMode.RECENT_SOLD, true));

        // The toggle shows the list and back to the map; the filter item leaves the content as it is.
        ViewFlipper flipper = (ViewFlipper) screen.findViewById(R.id.flipper);
        // Child 0 of the flipper is the map and child 1 the list. Two toggles return to the map,
        // and the settings item between them must not flip it.
        shadowOf(screen).clickMenuItem(R.id.action_toggle);
        assertEquals(1, flipper.getDisplayedChild());
        shadowOf(screen).clickMenuItem(R.id.action_settings);
        assertEquals(1, flipper.getDisplayedChild());
        shadowOf(screen).clickMenuItem(R.id.action_toggle);
        assertEquals(0, flipper.getDisplayedChild());
    }

    @Test
    public void theSchoolFilterKeepsTheMatchingSchoolsAndCountsThoseInZone() throws Exception {
        SearchMapActivity screen = open(1001);
        // The chosen type only takes effect once apply is clicked; the idle that follows runs the
        // refresh.
        screen.findViewById(R.id.type_intermediate).performClick();
        screen.findViewById(R.id.action_apply).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // visibleSchoolModels holds the filtered result, here the one intermediate school.
        assertEquals(1, screen.visibleSchoolModels.length);
        assertEquals("Rata Intermediate", screen.visibleSchoolModels[0].getSearchResult().getTitle());
        assertEquals("1 school", screen.getSummaryText(SearchMapActivity.ListMode.SCHOOLS, true));
        // All types again: every school, and the in-zone ones among them.
        screen.findViewById(R.id.type_all).performClick();
        screen.findViewById(R.id.action_apply).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("3 schools (2 in zone)", screen.getSummaryText(SearchMapActivity.ListMode.SCHOOLS, true));
    }

    @Test
    public void aPropertyWithoutSchoolsSaysSo() throws Exception {
        // Property 424242 has no schools, so allSchoolModels stays null rather than empty, and the
        // summary falls back to the no_schools_found string.
        SearchMapActivity screen = open(424242);
        assertNull(screen.allSchoolModels);
        assertEquals(screen.getString(R.string.no_schools_found), screen.getSummaryText(SearchMapActivity.ListMode.SCHOOLS, true));
    }
}
