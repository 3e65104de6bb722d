/*
 * Robolectric tests that drive the property search form and check what it sends. A Host activity
 * records each page the fragment asks for, and setUp seeds two property types into the content
 * provider. The helpers show the fragment, pick spinner positions and click views, idling the main
 * looper so that posted work has run. The tests check four things: form choices become the
 * SearchCriteria and its query string, stored criteria fill the form back, reset keeps only the
 * map bounds, and the school tab builds a school filter that reset clears.
 */
package app.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.view.View;
import android.widget.Spinner;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import nz.co.qv.app.infrastructure.models.SearchCriteria;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    /**
     * The activity the fragment reaches as its IndexListener; pages keeps every page passed to
     * selectPage in call order, so tests can assert List.of(0) after show results and List.of(1)
     * after reset.
     */
    public static class Host extends Activity implements IndexListener {
        final List<Integer> pages = new ArrayList<>();

        @Override
        public void selectPage(int page) {
            pages.add(page);
        }
    }

    private Host host;
    private SearchFragment fragment;

    @Before
    public void setUp() {
        // Runs each AsyncTask on the calling thread as soon as it is executed, so provider loads
        // have finished before the next test step without waiting on a pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Registers PropertyContentProvider under this authority so resolver calls in the test
        // reach it; it is created before the inserts below, which depend on it.
        Robolectric.buildContentProvider(PropertyContentProvider.class).create("nz.co.qv.app.AUTHORITY");
        host = Robolectric.buildActivity(Host.class).setup().get();
        // Seeds two property types, id 4 "Apartment" and id 7 "House", for the property-type
        // spinner; the first test picks position 2 and expects id 7, and the second stores id 4.
        for (int id : new int[]{4, 7}) {
            ContentValues row = new ContentValues();
            row.put("_id", id);
            row.put("description", id == 4 ? "Apartment" : "House");
            host.getContentResolver().insert(PropertyContracts.PropertyTypeContract.CONTENT_URI, row);
        }
    }

    /**
     * Adds a fresh fragment for the given criteria (null gives an empty form) and commits it at
     * once, then idles so posted work such as filling spinners is done before the view is read.
     */
    private void show(SearchCriteria criteria) {
        fragment = SearchFragment.newInstance(criteria, false);
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
    }

    private Spinner spinner(int id) {
        return (Spinner) fragment.getView().findViewById(id);
    }

    /**
     * Idling after setSelection delivers the posted selection callback, so anything it updates,
     * such as the maximum price list, is current before the next step.
     */
    private void select(int id, int position) {
        spinner(id).setSelection(position);
        ShadowLooper.idleMainLooper();
    }

    private void click(int id) {
        fragment.getView().findViewById(id).performClick();
    }

    /**
     * Builds the request URL on a fixed base and reads one parameter back, so a test checks
     * exactly what the criteria would send; null means the parameter is left out.
     */
    private static String query(SearchCriteria criteria, String name) {
        return Uri.parse(criteria.buildUrl("https://localhost/api/search/properties", false)).getQueryParameter(name);
    }

    @Test
    public void choicesBuildTheCriteriaThatShowResultsSends() {
        // Starts from an empty form, turns on last sale with the six-month button, then picks a
        // 400K minimum price, which narrows the maximum list.
        show(null);
        click(R.id.toggle_last_sale);
        click(R.id.toggle_room_count_06);
        select(R.id.spinner_price_1, PriceRange.R_400K.ordinal());
        // The maximum list keeps "Any" and the steps above the chosen minimum.
        assertEquals(PriceRange.values().length - 2, spinner(R.id.spinner_price_2).getCount());
        // Position 0 stays Any, so position 1 is the first price offered above the R_400K minimum,
        // here R_600K.
        assertEquals(PriceRange.R_600K, spinner(R.id.spinner_price_2).getItemAtPosition(1));
        // spinner_sort_1 and spinner_sort_2 hold the bedroom minimum and maximum here, as the
        // bedroomsFrom and bedroomsTo checks below show.
        select(R.id.spinner_sort_1, BedroomCount.THREE.ordinal());
        // Above THREE the maximum offers Any, 4, 5 and 5+, and 5+ sets no upper bound.
        select(R.id.spinner_sort_2, 3);
        // Position 2 of the property-type list maps to the seeded id 7, as checked below.
        select(R.id.spinner_property_type, 2);
        // spinner_bedrooms_1 sets the floor-area minimum here; its position is found by value in
        // floorAreaSteps, so the test does not hard-code the index of 150.
        select(R.id.spinner_bedrooms_1, PriceSteps.indexOfValue(PriceSteps.floorAreaSteps, 150));
        // Show results builds the criteria from the form and asks the host for page 0.
        click(R.id.button_show_results);

        assertEquals(List.of(0), host.pages);
        SearchCriteria criteria = fragment.getCriteria();
        assertEquals(3, criteria.getListingTypes());
        assertEquals("true", query(criteria, "includeForSale"));
        // The last-sale window goes out as a start date worked out from the current time, so only
        // its presence is checked, not its value.
        assertTrue(query(criteria, "lastSaleDateFrom") != null);
        assertEquals(6, criteria.getLastSaleMonths());
        // The price minimum is sent as a code, not a dollar amount: the R_400K choice goes out as
        // 3.
        assertEquals("3", query(criteria, "pricingFilterFrom"));
        // "Any" above a chosen minimum becomes the top price code.
        assertEquals("17", query(criteria, "pricingFilterTo"));
        assertEquals("3", query(criteria, "bedroomsFrom"));
        // The 5+ maximum at position 3 leaves bedroomsTo out of the query entirely instead of
        // sending a number.
        assertNull(query(criteria, "bedroomsTo"));
        assertEquals("7", query(criteria, "propertyTypeId"));
        assertEquals("150", query(criteria, "floorAreaRangeFrom"));
        // 5+ as the minimum asks for more than five.
        select(R.id.spinner_sort_1, BedroomCount.FIVE_PLUS.ordinal());
        // Pressing show results again rebuilds the criteria from the current form, so only the
        // bedroom minimum differs from the first press.
        click(R.id.button_show_results);
        assertEquals("6", query(fragment.getCriteria(), "bedroomsFrom"));
    }

    @Test
    public void storedCriteriaFillTheFormAndResetKeepsOnlyTheBounds() {
        LatLngBounds bounds = new LatLngBounds(new LatLng(-37, 174), new LatLng(-36, 175));
        // Listing types 6 shows as for-sale on and sold off below, and 12 last-sale months makes
        // the last-sale layout visible.
        SearchCriteria stored = new SearchCriteria().setBounds(bounds).setListingTypes(6).setLastSaleMonths(12)
                .setPricingFrom(4).setPricingTo(9).setBedroomsFrom(2).setBedroomsTo(4).setPropertyTypeId(4)
                .setLandAreaRangeFrom(500).setLandAreaRangeTo(1000).setRvFrom(200000);
        show(stored);
        assertTrue(fragment.getView().findViewById(R.id.toggle_for_sale).isActivated());
        assertFalse(fragment.getView().findViewById(R.id.toggle_sold).isActivated());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.layout_last_sale).getVisibility());

        // buildCriteria(true) reads the form back into criteria; each value matching what was
        // stored shows the form round-trips every field.
        SearchCriteria read = fragment.buildCriteria(true);
        assertEquals(6, read.getListingTypes());
        assertEquals(12, read.getLastSaleMonths());
        assertEquals(4, read.getPricingFrom());
        assertEquals(9, read.getPricingTo());
        assertEquals(2, read.getBedroomsFrom());
        assertEquals(4, read.getBedroomsTo());
        assertEquals(4, read.getPropertyTypeId());
        assertEquals(500, read.getLandAreaRangeFrom());
        assertEquals(1000, read.getLandAreaRangeTo());
        assertEquals(200000, read.getRvFrom());

        // Reset clears the filters but keeps the bounds, and asks the host for page 1 rather than
        // the page 0 that show results asks for.
        fragment.resetFilters();
        SearchCriteria cleared = fragment.getCriteria();
        assertEquals(List.of(1), host.pages);
        assertEquals(1, cleared.getListingTypes());
        assertEquals(0, cleared.getPricingFrom());
        assertEquals(0, cleared.getPropertyTypeId());
        // Latitude is a double, so it is compared with a small tolerance.
        assertEquals(bounds.northeast.latitude, cleared.getBounds().northeast.latitude, 1e-9);
    }

    @Test
    public void schoolTabBoxesBuildTheSchoolFilterAndResetClearsIt() {
        // The tabs fragment owns the school tab and the search criteria, so it is added directly
        // instead of through show.
        SearchTabsFragment tabs = new SearchTabsFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, tabs).commitNow();
        ShadowLooper.idleMainLooper();
        View root = tabs.getView();
        // Opens the schools action, then ticks the primary type and one feature box; after that
        // the type_all box is no longer checked.
        root.findViewById(R.id.action_schools).performClick();
        root.findViewById(R.id.type_primary).performClick();
        root.findViewById(R.id.feature_bottom_right).performClick();
        // The three schools differ only in type or zone, so each filter condition is tested on its
        // own: only the primary school in zone should match.
        SchoolMarker primaryInZone = new SchoolMarker("A", "", "Full Primary", "", "In zone", 1, 0, 0, 1);
        SchoolMarker primaryOutOfZone = new SchoolMarker("B", "", "Full Primary", "", "Out of zone", 1, 0, 0, 1);
        SchoolMarker secondaryInZone = new SchoolMarker("C", "", "Secondary", "", "In zone", 1, 0, 0, 1);
        // Each school's icon is resolved before matching, as the sort test also does before
        // sorting.
        for (SchoolMarker school : new SchoolMarker[]{primaryInZone, primaryOutOfZone, secondaryInZone}) {
            school.getIconResource();
        }
        // The filter is fetched once, after the clicks; the same object is checked after reset,
        // which shows that reset clears it in place.
        SchoolFilter filter = tabs.getSchoolFilter();
        assertFalse(((android.widget.CheckBox) root.findViewById(R.id.type_all)).isChecked());
        assertTrue(filter.matches(primaryInZone));
        assertFalse(filter.matches(primaryOutOfZone));
        assertFalse(filter.matches(secondaryInZone));

        // Reset goes through the options menu handler with a RoboMenuItem, as a menu press would.
        tabs.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_reset));
        assertFalse(filter.isActive());
        assertEquals(List.of(1), host.pages);
        assertEquals(1, tabs.getSearchCriteria().getListingTypes());
    }

    @Test
    public void lastListingTypeCannotBeSwitchedOff() {
        // In the empty form the only listing type on is the one toggle_sold shows, so clicking it
        // tries to switch off the last type; the click is refused, listing types stay 1 and the
        // toggle stays activated.
        show(null);
        click(R.id.toggle_sold);
        click(R.id.button_show_results);
        assertEquals(1, fragment.getCriteria().getListingTypes());
        assertTrue(fragment.getView().findViewById(R.id.toggle_sold).isActivated());
    }
}
