/*
 * Hosts a map and a list of schools and recently sold properties around one property, with a
 * filter drawer at the end edge. The launching intent supplies the location and property id;
 * onCreate starts the school loader, and map bounds changes schedule debounced reloads of the
 * overview loader through ReloadRunnable. Loaded results are wrapped as ContextualMapModel arrays,
 * kept in fields, and pushed by updateLists to the map and list fragments, which also read them
 * back through getModels and getSummaryText. A ViewFlipper switches between child 0 and child 1,
 * and viewMode, saved across restarts, follows the page index reported by the search tabs and
 * picks the toggle icon.
 */
package app.property;

import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ViewFlipper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

import nz.co.qv.app.infrastructure.models.ContextualMapModel;
import nz.co.qv.app.infrastructure.models.PropertyOverview;
import nz.co.qv.app.ui.property.PropertyDetailsActivity;

/**
 * Screen to show a sold property map, list, and details.
 */
public class SearchMapActivity extends BaseActivity
        implements SortedListFragment.MapModelCallbacks, IndexListener, ContextualMapFragment.ContextualMapListener {

    /**
     * Extra keys are prefixed with the class name so they can't collide with other extras.
     * EXTRA_LOCATION is package-visible; the other keys are private.
     */
    static final String EXTRA_LOCATION = SearchMapActivity.class.getName() +
            "extra-location";

    private static final String EXTRA_PROPERTY_ID = SearchMapActivity.class.getName() +
            "property-id";

    private static final String EXTRA_ADDRESS = SearchMapActivity.class.getName() +
            "extra-address";

    private ContextualMapFragment summaryFragment;
    private ListTabsFragment listFragment;
    SearchTabsFragment searchTabs;
    /**
     * All school models from the last non-null school load, in result order.
     */
    ContextualMapModel[] allSchoolModels;
    /**
     * Recently sold models from the last non-null overview load. Until then it is null, which
     * getSummaryText treats as not loaded (count -1).
     */
    ContextualMapModel[] recentSoldModels;
    /**
     * Counts the schools whose isInZone() was true in the last non-null school load; summaries
     * mention it only when it is above zero.
     */
    int highlightedCount;
    /**
     * School models returned by getModels and counted in summaries; onSchoolsLoaded sets it to
     * allSchoolModels.
     */
    ContextualMapModel[] visibleSchoolModels;
    LatLng location;
    private MenuItem toggleItem;
    private ViewFlipper contentFlipper;
    private DrawerLayout drawer;
    /**
     * The no-arg Handler binds to the Looper of the thread that creates the activity, so posted
     * runnables run on the main thread.
     */
    private final Handler handler = new Handler();

    private final DrawerLayout.DrawerListener drawerListener = new FilterDrawerListener(this);
    /**
     * Last page index passed to selectPage. 0 gives the map toggle icon and any other value the
     * list icon; it is saved under EXTRA_FILTER_STATUS.
     */
    private int viewMode;
    private static final String EXTRA_FILTER_STATUS = SearchMapActivity.class.getName() +
            "extra-filter-status";
    long propertyId;
    /**
     * elapsedRealtime of the latest onBoundsChanged; ReloadRunnable compares against it to drop
     * stale reloads.
     */
    long lastMapMoveTime;

    public static Intent createIntent(Context context, String address, long propertyId,
                                      LatLng location) {
        // The address is optional: onCreate checks only that the location and property id are
        // present.
        Intent intent = new Intent(context, SearchMapActivity.class);
        intent.putExtra(EXTRA_PROPERTY_ID, propertyId);
        intent.putExtra(EXTRA_LOCATION, location);
        intent.putExtra(EXTRA_ADDRESS, address);

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Window features must be requested before content is added, so this call comes before
    	// super.onCreate and setContentView.
    	requestWindowFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_properties);
        getActionBar().show();
        setTitle("");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActionBar().setElevation(0.0F);
        }

        enableTransitions(false);
        bindViews(savedInstanceState);

        Intent intent = getIntent();
        // Both extras are required; failing here keeps later code from running with a null
        // location.
        if (!intent.hasExtra(EXTRA_LOCATION) || !intent.hasExtra(EXTRA_PROPERTY_ID)) {
            throw new IllegalArgumentException("Location or property id not found in the extras");
        }
        location = intent.getParcelableExtra(EXTRA_LOCATION);
        // The -1 default can't apply after the check above, so -1 arrives only if the caller
        // passed it, and that value skips the school loader below.
        propertyId = intent.getLongExtra(EXTRA_PROPERTY_ID, -1);
        String address = intent.getStringExtra(EXTRA_ADDRESS);
        ActionBarTitles.writeLines(getActionBar(), address);

        // A fresh start opens with viewMode 1; a restore keeps the page chosen before.
        if (savedInstanceState == null) {
            viewMode = 1;
        } else {
            viewMode = savedInstanceState.getInt(EXTRA_FILTER_STATUS);
        }



        if (propertyId != -1) {
            // Loader id 101 is the school loader; ReloadRunnable uses 102 for overviews.
            // initLoader reuses an existing loader with that id instead of starting a new one.
            getLoaderManager().initLoader(101, null, schoolLoaderCallbacks);
        }
    }

    /** Transitions are always off here (ActivityLauncher), so there is nothing to switch. */
    void enableTransitions(boolean enabled) {
    }

    /** The action bar's progress shows while recently sold properties load. */
    void setLoadingState(boolean loading) {
        setProgressBarIndeterminateVisibility(loading);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_FILTER_STATUS, viewMode);
    }

    private void bindViews(Bundle savedInstanceState) {
        FragmentManager manager = getFragmentManager();
        summaryFragment = (ContextualMapFragment) manager.findFragmentById(R.id.map_fragment);
        listFragment = (ListTabsFragment) manager.findFragmentById(R.id.list_fragment);
        searchTabs = (SearchTabsFragment) manager.findFragmentById(R.id.search_tabs_fragment);
        contentFlipper = (ViewFlipper) findViewById(R.id.flipper);

        drawer = (DrawerLayout) findViewById(R.id.drawer);
        drawer.setDrawerListener(drawerListener);
    }

    @Override
    protected boolean hasMenu() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // While the end drawer is open the activity inflates none of its items, and toggleItem
        // keeps its last value.
        if (!drawer.isDrawerOpen(Gravity.END)) {
            getMenuInflater().inflate(R.menu.activity_property_list, menu);
            MenuItem searchItem = menu.findItem(R.id.action_search);
            // The search action is hidden on this screen.
            searchItem.setVisible(false);
            updateFilterIcon(menu);
            toggleItem = menu.findItem(R.id.action_toggle);
            updateMenuIcon();
        }
        return super.onCreateOptionsMenu(menu);
    }

    private void updateMenuIcon() {
        int icon = viewMode == 0 ? R.drawable.ic_map_white_24dp : R.drawable.ic_list_white_24dp;
        toggleItem.setIcon(icon);
    }

    private void updateFilterIcon(Menu menu) {
        MenuItem filterItem = menu.findItem(R.id.action_settings);
        if (filterItem != null) {
            int icon = contentFlipper.getDisplayedChild() == 0 ? R.drawable.ic_filter_list_white_24dp :
                    R.drawable.ic_tune_white_24dp;
            filterItem.setIcon(icon);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home counts as handled only when it closes the drawer; otherwise it falls
                // through to super.
                if (drawer.isDrawerOpen(Gravity.END)) {
                    drawer.closeDrawer(Gravity.END);
                    handled = true;
                }
                break;
            case R.id.action_toggle:
                toggleListMap();
                handled = true;
                break;
            case R.id.action_settings:
                openFilterDrawer();
                handled = true;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    private void openFilterDrawer() {
        drawer.openDrawer(Gravity.END);
        // The event follows the search tab on screen: isListShowing is true while the recent-sold
        // page (its flipper child 0) is up.
        Analytics.AnalyticsEvent event = searchTabs.isListShowing() ? Analytics.AnalyticsEvent.RECENTLY_SOLD_FILTER :
                Analytics.AnalyticsEvent.SCHOOLS_FILTER;
        Analytics.INSTANCE.trackScreen(event);
    }

    private void toggleListMap() {
        int childIndex;
        // Flips between child 0 and child 1 and logs the screen being entered; the list event
        // depends on the selected list tab.
        if (contentFlipper.getDisplayedChild() == 0) {
            childIndex = 1;
            Analytics.AnalyticsEvent event = listFragment.isRecentTabSelected() ? Analytics.AnalyticsEvent.RECENTLY_SOLD_LIST :
                    Analytics.AnalyticsEvent.SCHOOLS_LIST;
            Analytics.INSTANCE.trackScreen(event);
        } else {
            childIndex = 0;
            Analytics.INSTANCE.trackScreen(Analytics.AnalyticsEvent.CONTEXTUAL_MAP);
        }
        contentFlipper.setDisplayedChild(childIndex);
        // Rebuilding the menu lets updateFilterIcon pick the icon for the new child.
        invalidateOptionsMenu();

        if (childIndex == 1) {
            // The list may hold unsorted models set while it was hidden, so it is refreshed when
            // shown. updateLists does the same only while child 1 is up.
            listFragment.refresh();
        }
    }

    @Override
    public void onBackPressed() {
        // On child 1 back uses the default handling. On child 0 the map fragment gets the first
        // chance, and the default runs only if consumeBack returns false.
        if (contentFlipper.getDisplayedChild() == 1) {
            super.onBackPressed();
        } else {
            boolean handled = summaryFragment.consumeBack();
            if (!handled) {
                super.onBackPressed();
            }
        }
    }

    void onSchoolsLoaded(SchoolMarker[] searchResults) {
        if (searchResults != null) {
            // The counter resets only for a non-null result; a null result leaves the previous
            // count and models in place.
            highlightedCount = 0;
            allSchoolModels = new ContextualMapModel[searchResults.length];
            int index = 0;
            for (SchoolMarker search : searchResults) {
                ContextualMapModel model = new ContextualMapModel(search);
                allSchoolModels[index++] = model;
                // Example: 5 markers with 2 in zone give a 5-element array and a highlightedCount
                // of 2.
                if (search.isInZone()) {
                    highlightedCount++;
                }
            }

            summaryFragment.showItems(location, searchResults);
        }
        // This runs even for a null result, so visibleSchoolModels goes back to the last full set,
        // or stays null if none ever loaded.
        visibleSchoolModels = allSchoolModels;
        updateLists(allSchoolModels, ListMode.SCHOOLS);
    }

    void updateLists(ContextualMapModel[] schoolModels, ListMode mode) {
        // Only the given mode's models are replaced, but both list titles and the map title are
        // rebuilt, because each summary reads both arrays.
        summaryFragment.updateModels(schoolModels, mode);
        listFragment.setModels(schoolModels, mode);
        listFragment.setTitle(getSummaryText(ListMode.SCHOOLS, true), ListMode.SCHOOLS);
        listFragment.setTitle(getSummaryText(ListMode.RECENT_SOLD, true),
                ListMode.RECENT_SOLD);
        // The map title is two lines: the recently sold summary, then the schools summary, both
        // with schoolsOnly false.
        summaryFragment.setTitle(String.format("%s\n%s", getSummaryText(ListMode.RECENT_SOLD, false),
                getSummaryText(ListMode.SCHOOLS, false)));
        // A hidden list is left alone; toggleListMap refreshes it when it is shown.
        if (contentFlipper.getDisplayedChild() == 1) {
            listFragment.refresh();
        }
    }

    void onPropertiesLoaded(PropertyOverview[] overviewResults) {
        // Null results are ignored, keeping any earlier list.
        if (overviewResults != null) {
            recentSoldModels = new ContextualMapModel[overviewResults.length];
            int index = 0;
            for (PropertyOverview overview : overviewResults) {
                ContextualMapModel model = new ContextualMapModel(overview);
                recentSoldModels[index++] = model;
            }
            updateLists(recentSoldModels, ListMode.RECENT_SOLD);
        }
    }



    @Override
    public void onStart() {
        super.onStart();
        View overlay = findViewById(R.id.overlay);
        if (overlay != null) {
            // If the layout has an overlay, it fades to full opacity over 150 ms on each start.
            overlay.animate().alpha(1.f).setDuration(150);
        }
    }

    @Override
    public void onBoundsChanged(LatLngBounds bounds) {
        searchTabs.getSearchCriteria().setBounds(BoundsHelper.expand(bounds, 0.1f));
        // Debounce: each move stamps the time and posts a ReloadRunnable one second later. Only a
        // runnable that finds no newer stamp reloads. With moves at 0 ms and 400 ms, the first
        // runs at 1000 ms, sees 600 ms and skips; the second runs at 1400 ms and reloads.
        lastMapMoveTime = SystemClock.elapsedRealtime();
        setLoadingState(false);
        handler.postDelayed(new ReloadRunnable(this), 1000);
    }

    @Override
    public void onPropertySelected(PropertyOverview overview) {
        openPropertyDetails(overview);
    }

    @Override
    public ContextualMapModel[] getModels(ListMode mode) {
        // Any mode other than SCHOOLS gets the recently sold models. Either array can be null
        // before loading, which the list adapter treats as empty.
        return mode == ListMode.SCHOOLS ? visibleSchoolModels : recentSoldModels;
    }

    @Override
    public void onModelSelected(ContextualMapModel model) {
        // Property models open the details screen. School models (no overview) open their panel on
        // the map and flip the content view, which from child 1 returns to child 0.
        if (model.getOverview() != null) {
            openPropertyDetails(model.getOverview());
        } else {
            summaryFragment.showModelPanel(model);
            toggleListMap();
        }
    }

    private void openPropertyDetails(PropertyOverview overview) {
        startActivity(PropertyDetailsActivity.createIntent(this, overview, true));
    }

    @Override
    public String getSummaryText(ListMode mode, boolean schoolsOnly) {
        Resources resources = getResources();
        if (mode == ListMode.SCHOOLS) {
            // A null school array counts as 0 and shows the no-schools string; a non-zero count
            // also chooses the plural form.
            int count = visibleSchoolModels != null ? visibleSchoolModels.length : 0;
            StringBuilder schoolSummary = new StringBuilder();
            if (count == 0) {
                schoolSummary.append(getString(R.string.no_schools_found));
            } else {
                schoolSummary.append(resources.getQuantityString(R.plurals.search_results_summary, count, count));
            }
            // Example: 3 visible schools with 2 highlighted give the 3-school plural text, a
            // space, then the highlighted text for 2.
            if (highlightedCount > 0) {
                schoolSummary.append(" ");
                schoolSummary.append(getString(R.string.highlighted_schools, highlightedCount));
            }
            return schoolSummary.toString();
        } else {
            // -1 marks not loaded, which differs from an empty load. The list tab (schoolsOnly
            // true) gets an empty string and the map title a not-available message; an empty load
            // gives the no-recent-results text.
            int recentCount = recentSoldModels != null ? recentSoldModels.length : -1;
            if (recentCount == -1) {
                return schoolsOnly ? "" : getString(R.string.no_properties_available);
            } else if (recentCount == 0) {
                return getString(R.string.no_recent_results);
            } else {
                return resources.getQuantityString(R.plurals.recently_sold_summary,
                        recentCount, recentCount);
            }
        }
    }

    @Override
    public void selectPage(int page) {
        // Page 0 comes from the apply action in SearchTabsFragment and page 1 from reset.
        viewMode = page;
        updateMenuIcon();
        // Closing the open drawer also calls the map fragment's consumeBack, as a back press
        // would.
        if (drawer.isDrawerOpen(Gravity.END)) {
            drawer.closeDrawer(Gravity.END);
            summaryFragment.consumeBack();
        }
        // Each call posts its own SchoolFilterRunnable one second later; earlier posts are not
        // removed.
        handler.postDelayed(new SchoolFilterRunnable(this), 1000);
    }

    /**
     * Selects which model array a list, summary or map update refers to; SortedListFragment
     * receives it as its mode argument.
     */
    enum ListMode {SCHOOLS, RECENT_SOLD}

    /**
     * These callback objects are built with this during construction, so they exist before
     * onCreate calls initLoader.
     */
    private final LoaderManager.LoaderCallbacks<SchoolMarker[]> schoolLoaderCallbacks
            = new ResultsLoaderCallback(this);

    final LoaderManager.LoaderCallbacks<List<PropertyOverview>> overviewLoaderCallbacks
            = new OverviewLoaderCallback(this);

    final ErrorCallback mapCallbacks = new RequestErrorHandler(this);
}
