/*
 * Robolectric tests of the history screen, which lists favourite, purchased or recently viewed
 * properties read through the content provider. Each test seeds data through FavouriteUtils or
 * direct provider inserts, opens the screen for one HistoricType with the list helper, and reads
 * rows straight from the list adapter. The section helper returns the group heading text of a row,
 * so position 0 gives the first heading. A local ApiServer supplies the overviews that favourite
 * rows load after they are shown.
 */
package app.property;

import static app.property.PropertySearchActivityTest.await;
import static app.property.PropertyOverviewTest.shown;
import static app.property.PropertyOverviewTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.property.PropertyContracts.PropertyHolderContract;
import app.property.PropertyContracts.PurchaseContract;
import nz.co.qv.app.ui.property.PropertyDetailsActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.ApiServer;

/** Job 7: the favourites, purchases and recently viewed lists from the provider. */
@RunWith(RobolectricTestRunner.class)
public class PropertyHistoryActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @Before
    public void setUp() throws Exception {
        // Every test points api.host at a fresh server, and tearDown stops it and clears the
        // property.
        System.setProperty("api.host", ApiServer.start(0));
    }

    @After
    public void tearDown() {
        ApiServer.stop();
        System.clearProperty("api.host");
    }

    private PropertyHistoryActivity list(PropertyHistoryActivity.HistoricType type) throws Exception {
        PropertyHistoryActivity screen = Robolectric.buildActivity(PropertyHistoryActivity.class,
                PropertyHistoryActivity.newIntent(app, type)).setup().get();
        // Waits until the list itself is visible, so rows are read only after the data has loaded.
        await(() -> shown(screen, android.R.id.list));
        return screen;
    }

    private static String section(PropertyHistoryActivity screen, int position) {
        ListView list = screen.findViewById(android.R.id.list);
        // A null convertView makes getView build a new row on each call; only that row's section
        // name text is returned.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.qv_property_section_name)).getText().toString();
    }

    @Test
    public void favouritesListRowsLoadTheirOverviewAndOpenTheProperty() throws Exception {
        FavouriteUtils.toggleFavourite(app, 1001);
        FavouriteUtils.toggleFavourite(app, 1006);
        PropertyHistoryActivity screen = list(PropertyHistoryActivity.HistoricType.FAVORITES);
        ListView list = screen.findViewById(android.R.id.list);
        // Two favourites give three rows: the heading at 0 carrying the home count, then one row
        // for each property.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("2 homes", section(screen, 0));
        View row = list.getAdapter().getView(1, null, list);
        long qpid = list.getAdapter().getItemId(1);
        // The row at position 1 was built before its overview arrived. Once the adapter holds the
        // overview, that same row shows its details and hides its loading view, so the adapter
        // updates rows it has already handed out.
        await(() -> screen.adapter.getOverview(qpid) != null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.household_details).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.household_loading).getVisibility());
        shadowOf(list).performItemClick(1);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(PropertyDetailsActivity.class.getName(), opened.getComponent().getClassName());
        // The opened property is the row's item id, passed as a long extra; 0 is only the default
        // used when the extra is missing.
        assertEquals(qpid, opened.getLongExtra(PropertyOverviewFragment.extraPropertyId, 0));
    }

    @Test
    public void recentViewsAreGroupedByDayAndPurchasesByProperty() throws Exception {
        // Inserting null values at the recent view uri records a view of 1002 made now, so the
        // first heading is Today.
        resolver.insert(PropertyHolderContract.recentViewUri(1002), null);
        assertEquals("Today", section(list(PropertyHistoryActivity.HistoricType.RECENT_VIEW), 0));

        resolver.insert(PurchaseContract.CONTENT_URI, LocalDataTest.purchase(1001, "current_price"));
        resolver.insert(PurchaseContract.CONTENT_URI, LocalDataTest.purchase(1001, "natural_hazard"));
        // Two purchases of the same property are counted once, so the heading reads 1 home.
        assertEquals("1 home", section(list(PropertyHistoryActivity.HistoricType.PURCHASES), 0));
    }

    @Test
    public void emptyListShowsItsText() throws Exception {
        PropertyHistoryActivity screen = list(PropertyHistoryActivity.HistoricType.FAVORITES);
        // With no favourites the empty view shows, and the title is the empty favourites string.
        assertEquals(true, shown(screen, android.R.id.empty));
        assertEquals(app.getString(R.string.qv_text_heart_property), text(screen, R.id.qv_historic_title));
    }
}
