/*
 * Runs the property search screen, where a ViewFlipper switches between two result pages and a
 * filter drawer opens from the end edge. Criteria from the search fragment pass through
 * SearchDebouncer, which waits one second and then restarts a loader. Results reach showResults,
 * which sends the same PropertyList to both the results map and the list. Static methods that take
 * an instance expose the fragments and some private actions to other classes. A separate search
 * screen is started for a result, and on return the camera moves to the chosen property or
 * address. selectedTab survives recreation through the saved state and sets the filter icon.
 */
package nz.co.qv.app.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.Intent;
import android.location.Address;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

import nz.co.qv.app.R;
import nz.co.qv.app.infrastructure.models.PropertyOverview;
import nz.co.qv.app.infrastructure.models.SearchCriteria;
import nz.co.qv.app.ui.property.PropertyDetailsActivity;

import app.property.Analytics;
import app.property.BaseActivity;
import app.property.BoundsHelper;
import app.property.DrawerStateListener;
import app.property.ErrorCallback;
import app.property.PrefUtils;
import app.property.PropertyList;
import app.property.PropertyListFragment;
import app.property.PropertyMapFragment;
import app.property.PropertyMapListener;
import app.property.PropertyOverviewFragment;
import app.property.PropertySearchActivity2;
import app.property.PropertySearchLoaderCallbacks;
import app.property.PropertyTypeImporter;
import app.property.PropertyTypesImportListener;
import app.property.AppLog;
import app.property.SchoolImportListener;
import app.property.SchoolImporter;
import app.property.SearchErrorListener;
import app.property.SearchFragment;

public class PropertySearchActivity extends BaseActivity implements PropertyMapListener {
    private static final String TAG = AppLog.classTag(PropertySearchActivity.class);
    /**
     * Key under which onSaveInstanceState stores selectedTab and onCreate reads it back.
     */
    private static final String EXTRA_FILTER_STATUS = AppLog.methodTag(PropertySearchActivity.class, "EXTRA_FILTER_STATUS");
    /**
     * Key under which the debouncer stores pending criteria in the loader args; getExtraCriteria
     * exposes it so the loader side can read the same key.
     */
    private static final String EXTRA_CRITERIA = AppLog.methodTag(PropertySearchActivity.class, "EXTRA_CRITERIA");

    private ViewFlipper viewFlipper;
    private DrawerLayout navDrawer, filterDrawer;
    private MenuItem filterMenuItem;
    /**
     * Filter tab flag: 0 gives the sold filter icon and any other value gives the default icon; a
     * fresh launch starts at 1.
     */
    private int selectedTab;
    private SearchFragment mapFragment;
    private PropertyMapFragment resultsMapFragment;
    private PropertyListFragment listFragment;
    /**
     * SearchDebouncer reads handler only when schedule is called, so declaring handler after it
     * causes no problem.
     */
    private final SearchDebouncer searchDebouncer = new SearchDebouncer();
    private final Handler handler = new Handler();
    /**
     * Passed to restartLoader on every debounced search, so each new load reports through the same
     * callbacks.
     */
    private final LoaderManager.LoaderCallbacks<List<PropertyOverview>> loaderCallbacks = new PropertySearchLoaderCallbacks(this);

    private final ErrorCallback errorCallback = new SearchErrorListener(this);
    private final DrawerLayout.DrawerListener drawerListener = new DrawerStateListener(this);

    public static String getTag() {
        return TAG;
    }

    public static ErrorCallback getErrorCallback(PropertySearchActivity activity) {
        return activity.errorCallback;
    }

    public static void showResults(PropertySearchActivity activity, List<PropertyOverview> overviews) {
        activity.showResults(overviews);
    }

    public static PropertyMapFragment getResultsMapFragment(PropertySearchActivity activity) {
        return activity.resultsMapFragment;
    }

    public static PropertyListFragment getListFragment(PropertySearchActivity activity) {
        return activity.listFragment;
    }

    public static SearchFragment getMapFragment(PropertySearchActivity activity) {
        return activity.mapFragment;
    }

    public static void refreshMap(PropertySearchActivity activity) {
        activity.refreshMap();
    }

    public static String getExtraCriteria() {
        return EXTRA_CRITERIA;
    }

    @Override
    public void onCreate(Bundle savedState) {
        // bindViews must run before anything else touches filterDrawer, because
        // onCreateOptionsMenu and selectPage use it without a null check.
        super.onCreate(savedState);
        setContentView(R.layout.activity_start);
        getLauncher().reset();
        setSwipeEnabled(false);

        bindViews(savedState);

        if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor exists only from Lollipop, hence the version guard.
            getWindow().setStatusBarColor(0x2C000000);
        }

        // If schools not yet imported
        if  (!PrefUtils.isSchoolImported(this)) {
            new SchoolImporter().importInBackground(this, new SchoolImportListener(this));
        }
        // If property types not yet imported
        if  (!PrefUtils.isPropertyTypesImported(this)) {
            new PropertyTypeImporter().importInBackground(this, new PropertyTypesImportListener(this));
        }

        // If activity started for the first time
        if (savedState == null) {
            // Done only on a first launch, so recreating the activity after rotation does not
            // track the screen or reset the title again.
            Analytics.INSTANCE.trackScreen(Analytics.AnalyticsEvent.PROPERTY_MAP);
            setToolbarTitle(R.string.title_property_list);
        }

        // Determine which filter tabs were active
        if (savedState == null) selectedTab = 1;
        else selectedTab = savedState.getInt(EXTRA_FILTER_STATUS);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, a recreated activity would reset to the default tab and lose the sold
        // filter icon.
        outState.putInt(EXTRA_FILTER_STATUS, selectedTab);
    }

    private void bindViews(final Bundle savedState) {
        final FragmentManager fm = getFragmentManager();
        resultsMapFragment = (PropertyMapFragment) fm.findFragmentById(R.id.property_map_fragment);
        listFragment = (PropertyListFragment) fm.findFragmentById(R.id.property_list_fragment);
        mapFragment = (SearchFragment) fm.findFragmentById(R.id.fragment_map);
        viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
        navDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        filterDrawer = (DrawerLayout) findViewById(R.id.filter_layout);

        // The shadow goes on the END edge, the same edge that openFilterDrawer and the home button
        // use.
        filterDrawer.setDrawerShadow(R.drawable.drawer_shadow_right, GravityCompat.END);
        filterDrawer.setDrawerListener(drawerListener);
    }

    @Override
    protected int currentItemId() {
        return 0;
    }

    // Menu items are only shown while both drawers are closed
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final boolean navDrawerOpen = navDrawer != null && navDrawer.isDrawerOpen(Gravity.START);
        final boolean filterDrawerOpen = filterDrawer.isDrawerOpen(GravityCompat.END);

        // While either drawer is open the menu is left empty, so no toolbar actions show over a
        // drawer.
        if (!navDrawerOpen && !filterDrawerOpen) {
            getMenuInflater().inflate(R.menu.menu_map, menu);
            // filterMenuItem is assigned only here, and updateFilterIcon dereferences it, so the
            // menu must be inflated before updateFilterIcon runs.
            filterMenuItem = menu.findItem(R.id.menu_filter);
            updateToggleIcon(menu);
            updateFilterIcon();
        }

        return super.onCreateOptionsMenu(menu);
    }

    private void updateToggleIcon(final Menu menu) {
        final MenuItem menuItem = menu.findItem(R.id.menu_toggle);
        if (menuItem != null) {
            // invalidateOptionsMenu in toggleMapList rebuilds the menu, so this icon always
            // matches the child now displayed.
            menuItem.setIcon(viewFlipper.getDisplayedChild() == 0 ? R.drawable.ic_list : R.drawable.ic_map);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_filter:
                openFilterDrawer();
                break;
            case R.id.menu_search:
                openSearch();
                break;
            case R.id.menu_toggle:
                toggleMapList();
                break;
            case android.R.id.home:
                if (filterDrawer.isDrawerOpen(GravityCompat.END)) {
                    filterDrawer.closeDrawer(GravityCompat.END);
                }
                break;
        }
        // super is called for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    private void openFilterDrawer() {
        filterDrawer.openDrawer(GravityCompat.END);
        Analytics.INSTANCE.trackScreen(Analytics.AnalyticsEvent.PROPERTY_FILTER);
    }

    private void openSearch() {
        // Request code 2032 is the one onActivityResult checks; zero transition resources suppress
        // the switch animation.
        startActivityForResult(new Intent(this, PropertySearchActivity2.class), 2032);
        overridePendingTransition(0, 0);
    }

    /** Toggles between showing the map results and property list. */
    private void toggleMapList() {
        final int nextChild;
        final int title;
        // Example: with child 0 shown, the flipper moves to child 1 and the title becomes
        // title_property_map; from child 1 it returns to child 0 with title_property_list.
        if (viewFlipper.getDisplayedChild() == 0) {
            nextChild = 1;
            title = R.string.title_property_map;
            Analytics.INSTANCE.trackScreen(Analytics.AnalyticsEvent.PROPERTY_MAP);
        }
        else {
            nextChild = 0;
            title = R.string.title_property_list;
            Analytics.INSTANCE.trackScreen(Analytics.AnalyticsEvent.PROPERTY_LIST);
        }
        viewFlipper.setDisplayedChild(nextChild);
        setToolbarTitle(title);
        invalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        // Back first returns the flipper to child 0; only on child 0 does the map fragment get the
        // press, and the activity closes only when consumeBack returns false.
        if (viewFlipper.getDisplayedChild() != 0) {
            viewFlipper.setDisplayedChild(0);
        }
        // Else let resultsMapFragment handle back press
        else if (!resultsMapFragment.consumeBack()) {
            super.onBackPressed();
        }
    }

    @Override
    public void zoomToBounds(final LatLngBounds originalBounds) {
        // The incoming bounds go through BoundsHelper.shrinkBounds with factor 0.10 before they
        // become the search area; selectPage then schedules a search on the current tab.
        final LatLngBounds newBounds = BoundsHelper.shrinkBounds(originalBounds, 0.10f);
        mapFragment.getCriteria().setBounds(newBounds);
        selectPage(selectedTab);
    }

    @Override
    public void showOverview(final View expandFromView, final PropertyOverview property) {
        final Intent intent = new Intent(this, PropertyDetailsActivity.class);
        // The overview travels as a Parcelable, and its qpid is also put in a separate extra.
        intent.putExtra(PropertyOverviewFragment.extraOverview, (Parcelable) property);
        intent.putExtra(PropertyOverviewFragment.extraPropertyId, property.getQpid());
        getLauncher().launch(intent, expandFromView, "property_summary");
    }

    private void showResults(final List<PropertyOverview> overviews) {
        // Both fragments receive the same PropertyList object, so the map and the list show the
        // same set; setRefreshing(false) ends the loading state.
        final PropertyList properties = new PropertyList(overviews);
        resultsMapFragment.setProperties(properties);
        listFragment.showProperties(properties);
        setRefreshing(false);
    }

    @Override
    public void onStart() {
        super.onStart();

        final View progressView = findViewById(R.id.layout_progress);
        if (progressView != null) {
            // Fades the progress layout to full opacity over 150 ms each time the activity starts;
            // layouts without that view skip the fade.
            progressView.animate()
                .alpha(1.f)
                .setDuration(150);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // Only results from the search screen are handled here; all other request codes go to the
        // base class.
        if (requestCode == 2032) {
            if (resultCode == Activity.RESULT_OK) {
                final String action = data.getAction();

                if (PropertySearchActivity2.ACTION_SHOW_PROPERTY_DETAILS.equals(action)) {
                    // The EXTRA_PROPERTY_ID extra holds a whole PropertyOverview parcel; when it
                    // is missing, a generic error toast shows instead.
                    final PropertyOverview overview = data.getParcelableExtra(PropertySearchActivity2.EXTRA_PROPERTY_ID);
                    if (overview != null) {
                        showOverview(null, overview);
                        resultsMapFragment.selectProperty(overview);
                        // A property is shown at zoom 15, one level closer than the zoom 14 used
                        // for an address below.
                        resultsMapFragment.moveCameraTo(new LatLng(overview.getLatitude(), overview.getLongitude()), 15.0f);
                    }
                    else {
                        Toast.makeText(this, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }
                else if (PropertySearchActivity2.ACTION_ADDRESS.equals(action)) {
                    final Address address = data.getParcelableExtra(PropertySearchActivity2.EXTRA_ADDRESS);
                    resultsMapFragment.moveCameraTo(new LatLng(address.getLatitude(), address.getLongitude()), 14.0f);
                }
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void refreshMap() {
        mapFragment.showPendingMessage();
    }

    /**
     * Trailing-edge debounce: each schedule cancels any pending run and posts again after 1000 ms.
     * For calls at 0, 300 and 600 ms, one load runs at about 1600 ms with the last criteria.
     */
    class SearchDebouncer implements Runnable {
        private SearchCriteria pendingCriteria;

        private SearchDebouncer() {}

        public void schedule(final SearchCriteria criteria) {
            handler.removeCallbacks(this);
            pendingCriteria = criteria;
            handler.postDelayed(this, 1000);
        }

        @Override
        public void run() {
            // With no pending criteria the loader is restarted with null args.
            Bundle extras = null;
            if (pendingCriteria != null) {
                extras = new Bundle();
                extras.putParcelable(EXTRA_CRITERIA, pendingCriteria);
            }
            // Restarting loader 111 replaces any load already running under that id, so only the
            // newest criteria produce results.
            getLoaderManager().restartLoader(111, extras, loaderCallbacks);
        }

    }

    @Override
    public void selectPage(final int tabFlag) {
        // The search is scheduled on every page selection, even when the tab flag is unchanged.
        searchDebouncer.schedule(mapFragment.getCriteria());

        if (filterDrawer.isDrawerOpen(GravityCompat.END)) {
            filterDrawer.closeDrawer(GravityCompat.END);
            resultsMapFragment.consumeBack();
        }

        // selectedTab is updated before updateFilterIcon, which reads it to pick the icon.
        selectedTab = tabFlag;
        updateFilterIcon();
    }

    private void updateFilterIcon() {
        final int icon = (selectedTab == 0)
            ? R.drawable.ic_filter_sold : R.drawable.ic_filter_default;
        filterMenuItem.setIcon(icon);
    }

    /**
     * Sets the title shown in the toolbar, if a title bar is present.
     *
     * @param titleRes The string resource ID for the display to show in the toolbar.
     */
    private void setToolbarTitle(final int titleRes) {
        // getActionBar returns null when the window has no action bar, in which case the title is
        // left as it is.
        final ActionBar titleBar = getActionBar();
        if (titleBar != null) {
            titleBar.setTitle(titleRes);
        }
    }

}
