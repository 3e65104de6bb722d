/*
 * Robolectric tests of three kinds of sorting: a PropertyListAdapter ordered by date and by
 * capital value, the property list fragments taking new results while a sort is still queued, and
 * one SchoolSortTask per school order. Rows are built from JSON through the app's Gson, so dates
 * parse the way the app parses them. Each test chooses how AsyncTasks run. Some run them inline
 * with Runnable::run; others queue them in a list that sort() drains, which lets a test act
 * between starting a sort and delivering its result.
 */
package app.property;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import nz.co.qv.app.infrastructure.models.ContextualMapModel;
import nz.co.qv.app.infrastructure.models.PropertyOverview;

@RunWith(RobolectricTestRunner.class)
public class SortOrderTest {
    /**
     * The app's own configured Gson, so field names and date formats are read exactly as the app
     * reads them.
     */
    private final Gson gson = ParserFactory.createGson();

    /**
     * dates is raw JSON appended after CapitalValue, so it must start with a comma or be empty;
     * overview("D", 700000, "") gives {"Address":"D","CapitalValue":700000}.
     */
    private PropertyOverview overview(String address, int value, String dates) {
        return gson.fromJson("{\"Address\":\"" + address + "\",\"CapitalValue\":" + value + dates + "}",
                PropertyOverview.class);
    }

    /**
     * Joins each row's address in adapter order, so a single string such as "ECDBA" states a whole
     * ordering.
     */
    private static String addresses(PropertyListAdapter adapter) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            s.append(adapter.getPropertyAt(i).getAddress());
        }
        return s.toString();
    }

    @Test
    public void listSortsByDateWithListingsLastAndByValueBothWays() {
        // With the inline executor, setProperties and setSortOrder sort immediately, and idling
        // the looper delivers any posted result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PropertyListAdapter adapter = new PropertyListAdapter(RuntimeEnvironment.getApplication(), false);
        adapter.setProperties(Arrays.asList(
                overview("A", 500000, ",\"ListingDate\":\"2026-01-01T00:00:00\""),
                overview("B", 900000, ",\"LastSaleDate\":\"2020-01-01T00:00:00\",\"ListingDate\":\"2026-06-01T00:00:00\""),
                overview("C", 300000, ",\"LastSaleDate\":\"2019-01-01T00:00:00\""),
                overview("D", 700000, ""),
                overview("E", 100000, ",\"LastSaleDate\":\"2021-05-01T00:00:00\"")));
        // Traced: among sales E (2021-05) comes before C (2019), and D, with no date, comes last;
        // among listings B (2026-06) comes before A (2026-01), even though B also has a sale date;
        // together that gives ECDBA.
        ShadowLooper.idleMainLooper();
        // Listings (A, B) go after sales; each group newest first, own date before the sale date.
        assertEquals("ECDBA", addresses(adapter));

        // RV_ASC orders by CapitalValue: E 100000, C 300000, A 500000, D 700000, B 900000.
        adapter.setSortOrder(SortedOverviewTask.SortOrder.RV_ASC);
        ShadowLooper.idleMainLooper();
        assertEquals("ECADB", addresses(adapter));

        // All values are distinct, so RV_DESC is the exact reverse of RV_ASC.
        adapter.setSortOrder(SortedOverviewTask.SortOrder.RV_DESC);
        ShadowLooper.idleMainLooper();
        assertEquals("BDACE", addresses(adapter));
    }

    /** Runs the sorts started so far and delivers their results. */
    private static void sort(List<Runnable> sorts) {
        while (!sorts.isEmpty()) sorts.remove(0).run();
        // The loop checks the list again after each run, so sorts queued while others run also
        // run; their results reach the list only once the looper idles.
        ShadowLooper.idleMainLooper();
    }

    /** Presses the first row and holds it past the tap timeout. */
    private static void pressFirstRow(ListView list) {
        View row = list.getChildAt(0);
        // A DOWN with no UP, 5 px inside the first row; holding it for a second on the looper
        // passes the tap timeout, so the press is still in progress when the next sort lands.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, row.getLeft() + 5, row.getTop() + 5, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void shownListsTakeNewResultsBeforeTheyAreSorted() {
        List<Runnable> sorts = new ArrayList<>();
        // Queues each AsyncTask instead of running it, so the test decides when each sort
        // finishes.
        ShadowPausedAsyncTask.overrideExecutor(sorts::add);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PropertyOverview a = overview("A", 500000, ""), b = overview("B", 700000, "");
        PropertyListFragment results = new PropertyListFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, results).commitNow();
        // The first results are sorted and shown first, so the list has a row to press.
        results.showProperties(new PropertyList(Arrays.asList(a)));
        sort(sorts);
        // New results arrive and a row is pressed before they are sorted.
        results.showProperties(new PropertyList(Arrays.asList(a, b)));
        pressFirstRow(results.getListView());
        sort(sorts);
        // Two child views show that the sorted two-row results replaced the single row despite the
        // pending press.
        assertEquals(2, results.getListView().getChildCount());

        SortedListFragment list = new SortedListFragment();
        Bundle args = new Bundle();
        // The list mode reaches the fragment through its arguments under
        // ListTabsFragment.EXTRA_MODE.
        args.putSerializable(ListTabsFragment.EXTRA_MODE, SearchMapActivity.ListMode.RECENT_SOLD);
        list.setArguments(args);
        host.getFragmentManager().beginTransaction().replace(android.R.id.content, list).commitNow();
        list.setModels(new ContextualMapModel[]{new ContextualMapModel(a)});
        // This list refreshes through refreshIfPending, which is called after each setModels and
        // before the queue is drained.
        list.refreshIfPending();
        sort(sorts);
        list.setModels(new ContextualMapModel[]{new ContextualMapModel(a), new ContextualMapModel(b)});
        // The same sequence as for the results list: the press is held before the refresh's sort
        // is delivered.
        pressFirstRow(list.getListView());
        list.refreshIfPending();
        sort(sorts);
        assertEquals(2, list.getListView().getChildCount());
    }

    @Test
    public void schoolsSortByNameDecileDistanceAndType() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // alpha and Alpha differ only in case; the deciles are 9, 3 and 5, and the last argument
        // gives distances of 500, 1500 and 200.
        SchoolMarker beta = new SchoolMarker("Beta", "1 Road", "Secondary", "500 m", null, 9, 0, 0, 500);
        SchoolMarker alpha = new SchoolMarker("Alpha", "2 Road", "Full Primary", "1.5 km", null, 3, 0, 0, 1500);
        SchoolMarker lower = new SchoolMarker("alpha", "3 Road", "Contributing", "200 m", null, 5, 0, 0, 200);
        ArrayList<SchoolMarker> schools = new ArrayList<>(Arrays.asList(beta, alpha, lower));
        for (SchoolMarker school : schools) {
            school.getIconResource(); // the map sets each school's category before any sort
        }
        List<List<SchoolMarker>> results = new ArrayList<>();
        // One task per order over the same list; result i comes from values()[i], and the last
        // check shows the input list keeps its order.
        for (SchoolSortTask.SchoolSortOrder order : SchoolSortTask.SchoolSortOrder.values()) {
            new SchoolSortTask(order, schools, results::add).execute();
        }
        // Delivers all four results in start order; for NAME, "Alpha" < "Beta" < "alpha" because
        // uppercase letters sort before lowercase.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(alpha, beta, lower), results.get(0)); // NAME, case-sensitive
        assertEquals(Arrays.asList(alpha, lower, beta), results.get(1)); // DECILE, lowest first
        assertEquals(Arrays.asList(lower, beta, alpha), results.get(2)); // DISTANCE, nearest first
        assertEquals(Arrays.asList(lower, alpha, beta), results.get(3)); // TYPE, enum order
        assertEquals(Arrays.asList(beta, alpha, lower), schools);
    }
}
