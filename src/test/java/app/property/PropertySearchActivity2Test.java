/*
 * Robolectric tests of PropertySearchActivity2, the address search screen, run against an
 * ApiServer started for each test and a shadowed Geocoder whose reply each test sets. setUp seeds
 * two history rows through the content resolver, builds the activity and waits until its history
 * adapter holds both. The type and pick helpers drive the query listener and list clicks, waiting
 * on the main looper through PropertySearchActivityTest.await. A pick finishes the activity with a
 * result intent, which returnTo delivers to a new PropertySearchActivity so each test can check
 * the effect on its map fragment. tearDown stops the server and clears api.host, so no server
 * outlives its test.
 */
package app.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import standin.ApiServer;

/** Job 4, address search: history, suggestions from the server, a pick. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PropertySearchActivity2Test.HostGeocoder.class)
public class PropertySearchActivity2Test {
    /** The host's geocoder answers the name lookup that the app makes with what a test gives it. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        /**
         * Static, so a value set by one test stays for later tests; a test that needs the empty
         * reply sets it itself, as addressPickMovesTheSearchMap does before its first street pick.
         */
        static List<Address> answer = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            return answer;
        }
    }

    /**
     * The application's resolver, used to seed the history table before the activity starts and to
     * count its rows afterwards.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private PropertySearchActivity2 search;

    @Before
    public void setUp() throws Exception {
        // start(0) returns the host string, which is put in api.host before the activity is built
        // below.
        System.setProperty("api.host", ApiServer.start(0));
        PrefUtils.setEmail(RuntimeEnvironment.getApplication(), "tester@example.com");
        // 1000 ms after the epoch is older than the current time, so "kowhai road" is the newer
        // entry; the tests expect it at list row 1 and "rata street" at row 2.
        history("rata street", new Date(1000));
        history("kowhai road", new Date());
        search = Robolectric.buildActivity(PropertySearchActivity2.class).setup().get();
        // History reaches the adapter after setup returns, so every test starts only once both
        // seeded rows are there.
        PropertySearchActivityTest.await(() -> search.historyAdapter.getCount() == 2);
    }

    @After
    public void tearDown() {
        ApiServer.stop();
        System.clearProperty("api.host");
    }

    private void history(String query, Date date) {
        ContentValues values = new ContentValues();
        values.put("query", query);
        values.put("date", PropertyContracts.formatDate(date));
        resolver.insert(PropertyContracts.SearchHistoricContract.CONTENT_URI, values);
    }

    /**
     * Feeds the text straight to the query listener, then runs the main clock one second ahead so
     * any delayed task for the query can run. The wait ends on either outcome: the list shows the
     * suggestion adapter, or it has a header such as the empty row.
     */
    private void type(String text) throws InterruptedException {
        search.onQueryTextChange(text);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        PropertySearchActivityTest.await(() -> search.resultsList.getAdapter() == search.suggestionAdapter
                || search.resultsList.getHeaderViewsCount() > 0);
    }

    /**
     * Clicks with a null view and id 0, then waits for isFinishing, since a pick is expected to
     * set a result and finish the activity before getResultIntent is read.
     */
    private void pick(int position) throws InterruptedException {
        search.resultsList.performItemClick(null, position, 0);
        PropertySearchActivityTest.await(search::isFinishing);
    }

    @Test
    public void historyThenSuggestionsThenAPropertyPick() throws Exception {
        // The row is a history Cursor; column 1 holds the query text.
        Cursor newest = (Cursor) search.resultsList.getItemAtPosition(1);
        assertEquals("kowhai road", newest.getString(1));

        // The first suggestion is a property, so picking it returns ACTION_SHOW_PROPERTY_DETAILS
        // with a PropertyOverview of qpid 1001.
        type("12 kowhai");
        assertEquals("12 Kowhai Road, Kowhai Heights", search.suggestionAdapter.getItem(0).getDisplayText());
        pick(0);
        Intent result = shadowOf(search).getResultIntent();
        assertEquals(PropertySearchActivity2.ACTION_SHOW_PROPERTY_DETAILS, result.getAction());
        assertEquals(1001, ((PropertyOverview) result.getParcelableExtra(PropertySearchActivity2.EXTRA_PROPERTY_ID)).getQpid());
        // Given that result, the main screen zooms its map to 15, shows the property card and
        // starts PropertyDetailsActivity.
        PropertySearchActivity main = returnTo(result);
        PropertyMapFragment map = PropertySearchActivity.getResultsMapFragment(main);
        // The camera move is checked only after the clock has run a second ahead.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(15, map.map.getCameraPosition().zoom, 0);
        assertEquals(View.VISIBLE, map.cardContainer.getVisibility());
        assertEquals(PropertyDetailsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The typed text, not the picked address, is saved to history exactly once; it is awaited
        // because the row need not exist when the pick returns.
        PropertySearchActivityTest.await(() -> count("12 kowhai") == 1);
    }

    /** The main screen, having opened the address search from its menu, gets its result. */
    private static PropertySearchActivity returnTo(Intent result) {
        // Builds a fresh main screen and opens the search from menu_search, which must ask for a
        // result with request code 2032; receiveResult then hands back the pick with RESULT_OK, as
        // the platform would on return.
        PropertySearchActivity main = Robolectric.buildActivity(PropertySearchActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_search);
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2032, opened.requestCode);
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, result);
        return main;
    }

    /**
     * Counts history rows whose query equals the text exactly, passed as a selection argument;
     * try-with-resources closes the cursor.
     */
    private int count(String query) {
        try (Cursor c = resolver.query(PropertyContracts.SearchHistoricContract.CONTENT_URI, null, "query = ?",
                new String[]{query}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void historyTapSearchesThatQueryAgain() throws Exception {
        // Row 2 is the older history entry. Its text goes into the SearchView field, found by the
        // platform id android:id/search_src_text rather than an app id.
        search.resultsList.performItemClick(null, 2, 0);
        EditText field = search.findViewById(search.getResources().getIdentifier("android:id/search_src_text", null, null));
        assertEquals("rata street", field.getText().toString());
    }

    @Test
    public void addressPickMovesTheSearchMap() throws Exception {
        // A street query lists the street first, so index 1 is its first property.
        type("rata street");
        // The street shows once, then its properties.
        assertEquals("3 Rata Street, Kowhai Heights", search.suggestionAdapter.getItem(1).getDisplayText());
        // An address the geocoder does not know: a message, and the screen stays, not loading.
        HostGeocoder.answer = Collections.emptyList();
        // Row 0 is the street, which needs a geocoder lookup, and the lookup has nothing to return
        // here.
        search.resultsList.performItemClick(null, 0, 0);
        PropertySearchActivityTest.await(() -> ShadowToast.getTextOfLatestToast() != null);
        // Runs the tasks left after the toast so the refresh state read below is final.
        ShadowLooper.idleMainLooper();
        assertEquals(search.getString(R.string.error_location), ShadowToast.getTextOfLatestToast());
        assertFalse(((SwipeRefreshLayout) search.findViewById(R.id.swipe_refresh_layout)).isRefreshing());

        // One placed address lets the same pick go through: the result action is ACTION_ADDRESS,
        // and the main map centres on its latitude at zoom 14, one below the property pick's 15.
        Address address = new Address(Locale.getDefault());
        address.setLatitude(-36.882);
        address.setLongitude(174.763);
        HostGeocoder.answer = Collections.singletonList(address);
        pick(0);
        Intent result = shadowOf(search).getResultIntent();
        assertEquals(PropertySearchActivity2.ACTION_ADDRESS, result.getAction());

        PropertyMapFragment map = PropertySearchActivity.getResultsMapFragment(returnTo(result));
        // Compared within 1e-6 degrees.
        assertEquals(-36.882, map.map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(14, map.map.getCameraPosition().zoom, 0);
    }

    @Test
    public void noSuggestionsShowsTheEmptyRowAndAnErrorItsPanel() throws Exception {
        // The server answers with no suggestions. Row 0 of the list adapter is then the
        // emptyHeader view itself, and the error panel stays hidden because the request did not
        // fail.
        type("no such place");
        assertTrue(search.suggestionAdapter.isEmpty());
        assertSame(search.emptyHeader, search.resultsList.getAdapter().getView(0, null, search.resultsList));
        assertEquals(View.GONE, search.emptyPanel.getVisibility());

        // With the server stopped the next query fails, so the empty panel replaces the list
        // instead of the empty row showing.
        ApiServer.stop();
        type("kowhai");
        PropertySearchActivityTest.await(() -> search.emptyPanel.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, search.resultsList.getVisibility());
    }
}
