package app.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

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

/** The suburb screen against the stand-in server: table, boundary map and demographic charts. */
@RunWith(RobolectricTestRunner.class)
public class SuburbTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        System.setProperty("api.host", ApiServer.start(0));
        PrefUtils.setEmail(app, "tester@example.com");
    }

    @After
    public void tearDown() {
        ApiServer.stop();
        System.clearProperty("api.host");
    }

    private SuburbActivity open(long suburbId) throws InterruptedException {
        SuburbActivity screen = Robolectric.buildActivity(SuburbActivity.class, SuburbActivity.createIntent(app, suburbId,
                "Kowhai Heights", new LatLng(-36.879, 174.7585))).setup().get();
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return screen;
    }

    private static <T extends Fragment> T page(SuburbActivity screen, Class<T> type, int index) {
        int found = 0;
        for (Fragment fragment : screen.getFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && found++ == index) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no page " + type.getSimpleName() + " " + index);
    }

    @Test
    public void tableBoundaryAndChartsComeFromTheServer() throws Exception {
        SuburbActivity screen = open(1021);
        assertEquals("Kowhai Heights", screen.getTitle());
        // The median of the latest capital values, and its change since the valuation before.
        assertEquals("$715,000", ((TextView) screen.findViewById(R.id.text_price)).getText().toString());
        assertEquals("+24%", ((TextView) screen.findViewById(R.id.text_my_change)).getText().toString());

        BoundaryMapFragment boundary = page(screen, BoundaryMapFragment.class, 0);
        MapWrapper map = ((MapHostView) boundary.getView().findViewById(R.id.suburb_map)).getMap();
        assertEquals(1, map.polygons.size());
        assertEquals(5, map.polygons.get(0).getPoints().size());

        // The age chart: the suburb's shares 24, 23, 21, 19 and 13 % of the circle, largest first.
        SuburbStatsFragment age = page(screen, SuburbStatsFragment.class, 0);
        PieChartViewTest.ArcCanvas arcs = new PieChartViewTest.ArcCanvas();
        ((PieChartView) age.getView().findViewById(R.id.pie_chart)).onDraw(arcs);
        float[] sweeps = {86.4f, 82.8f, 75.6f, 68.4f, 46.8f};
        assertEquals(sweeps.length, arcs.arcs.size());
        for (int i = 0; i < sweeps.length; i++) {
            assertEquals(sweeps[i], arcs.arcs.get(i)[1], 0.01);
        }

        // The toggle hides the table.
        screen.onToggled();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(((SuburbFragment) screen.getFragment()).isDetailsHidden());
    }

    /** The server has no suburb 999: the table, the boundary and each chart fail with their messages. */
    @Test
    public void anUnknownSuburbShowsItsEmptyStateAndEachPartsMessage() throws Exception {
        SuburbActivity screen = open(999);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.suburb_empty).getVisibility());

        // A missing boundary: its message in place of the spinner, no polygon.
        View boundary = page(screen, BoundaryMapFragment.class, 0).getView();
        assertEquals(View.GONE, boundary.findViewById(R.id.suburb_progress).getVisibility());
        assertEquals(0, ((MapHostView) boundary.findViewById(R.id.suburb_map)).getMap().polygons.size());
        assertTrue(ShadowToast.showedCustomToast(app.getString(R.string.suburb_boundary_missing), android.R.id.text1));

        // A server error on the age chart: its message in place of the spinner.
        View age = page(screen, SuburbStatsFragment.class, 0).getView();
        assertEquals(View.GONE, age.findViewById(R.id.legend_container).getVisibility());
        assertTrue(ShadowToast.showedCustomToast("Age figures are not available right now.", android.R.id.text1));
    }

    /** The age chart is laid out expanded at first, then the toggle animates it. */
    @Test
    public void theChartHidesItsRightTableAndTheToggleAnimates() throws Exception {
        SuburbActivity screen = open(1021);
        View age = page(screen, SuburbStatsFragment.class, 0).getView();
        // Set at once on the first layout: the right table is moved its own width, off the chart.
        View right = age.findViewById(R.id.right_table);
        assertTrue(right.getWidth() > 0);
        assertEquals(right.getWidth(), right.getTranslationX(), 0);

        // The toggle slides the legend in from below.
        View legend = age.findViewById(R.id.legend);
        screen.onToggled();
        assertTrue(legend.getHeight() > 0);
        assertEquals(legend.getHeight(), legend.getTranslationY(), 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, legend.getTranslationY(), 0);
        // Toggled back, the right table slides in again from off the chart.
        screen.onToggled();
        assertEquals(right.getWidth(), right.getTranslationX(), 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, right.getTranslationX(), 0);
    }

    /** The boundary can come before the map: it is drawn once the map is ready. */
    @Test
    public void aBoundaryLoadedBeforeTheMapIsDrawnOnTheMap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BoundaryMapFragment fragment = BoundaryMapFragment.newInstance(-1, new LatLng(-36.879, 174.7585));
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.onBoundariesLoaded(null, Arrays.asList(new LatLng(-36.872, 174.75), new LatLng(-36.886, 174.752),
                new LatLng(-36.884, 174.768)));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, fragment.mapView.getMap().polygons.size());
        assertEquals(View.VISIBLE, fragment.mapView.getVisibility());
    }

    @Test
    public void aSuburbCardsArrowsGoTheirOwnWay() {
        LinearLayout card = new LinearLayout(app);
        for (int id : new int[] {R.id.suburb_title, R.id.market_image, R.id.card_previous, R.id.card_next}) {
            View view = id == R.id.suburb_title ? new TextView(app) : new ImageView(app);
            view.setId(id);
            card.addView(view);
        }
        List<String> steps = new ArrayList<>();
        new SuburbCardHolder(card, new SuburbCardHolder.CardActionListener() {
            public void onPrevious(int position) { steps.add("previous " + position); }
            public void onNext(int position) { steps.add("next " + position); }
        }).bind(new NameValuePair("file:///suburb.png", "Kowhai Heights"), 2);
        card.findViewById(R.id.card_next).performClick();
        card.findViewById(R.id.card_previous).performClick();
        assertEquals(Arrays.asList("next 2", "previous 2"), steps);
    }
}
