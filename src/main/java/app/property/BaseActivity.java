/*
 * Gives the screens that extend it a shared base. onCreate builds the launcher and, when hasMenu
 * is true, a sliding menu with a version footer. onPostCreate fills the menu rows from
 * menuItemIds, wires the swipe-refresh layout and fades main_content in. A tap on a row goes
 * through ItemClickListener to selectMenuItem. That call either closes the menu for the current
 * screen, navigates at once for the website row, or fades main_content out and posts a
 * NavigateRunnable so navigateTo runs 250 ms later. Menu item ids double as indexes into
 * titleResIds and iconResIds.
 */
package app.property;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

import nz.co.qv.app.ui.PropertySearchActivity;

/**
 * Base for screens that share the sliding navigation menu, pull-to-refresh wiring and the
 * main_content fade-in. Subclasses override hasMenu and currentItemId to decide whether the
 * menu exists and which row is drawn as selected.
 */
public abstract class BaseActivity
        extends Activity
        implements ChildScrollSwipeRefreshLayout.CanChildScrollUpCallback,
        SlidingMenu.OnCloseListener, SlidingMenu.OnOpenListener {

    private static final String TAG = AppLog.classTag(BaseActivity.class);

    /**
     * Null when hasMenu returns false, so onPostCreate checks it before filling menu rows.
     */
    private SlidingMenu slidingMenu;
    /**
     * Looked up in setupSwipeRefresh and left null when the layout has no swipe_refresh_layout;
     * setSwipeEnabled and setRefreshing then do nothing.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Footer label in the sliding menu, visible only between onOpen and onClose.
     */
    private TextView versionText;
    /**
     * Created in onCreate on the main thread, so the NavigateRunnable posted by selectMenuItem
     * runs there too.
     */
    private Handler handler;
    /**
     * Rows of the sliding menu in display order, each entry a menu item id; populateMenu clears
     * and refills it.
     */
    private final ArrayList<Integer> menuItemIds = new ArrayList<>();
    private ActivityLauncher launcher;
    /**
     * Fill for the status-bar strip that NavigationTransformer draws over the content; it is
     * created only on Lollipop and later, the same check drawOverContent makes before using it.
     */
    Paint paint;

    // menu item title strings, indexed by menu item id
    private static final int[] titleResIds = {
            R.string.menu_search,
            R.string.menu_camera,
            R.string.menu_favourites,
            R.string.menu_purchases,
            R.string.menu_recent,
            R.string.menu_valuation,
            R.string.menu_website,
            R.string.menu_call,
            R.string.menu_settings,
            R.string.menu_header_search,
            R.string.menu_header_history,
            R.string.menu_header_more
    };

    // menu item icons, indexed by menu item id
    private static final int[] iconResIds = {
            R.drawable.ic_menu_search,
            R.drawable.ic_menu_camera,
            R.drawable.ic_menu_favourites,
            R.drawable.ic_menu_purchases,
            R.drawable.ic_menu_recent,
            R.drawable.ic_menu_valuation,
            R.drawable.ic_menu_website,
            R.drawable.ic_menu_call,
            R.drawable.ic_menu_settings
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PrefUtils.ensureDefaults(this);

        // Only Lollipop and later draw the status-bar strip, so older devices never need this
        // Paint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            paint = new Paint();
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(getResources().getColor(R.color.themed_toolbar_background));

        }

        handler = new Handler();
        UiUtils.applyFormFactorComponents(this);

        ActionBar actionBar = getActionBar();
        // Home-as-up makes the home button arrive in onOptionsItemSelected as android.R.id.home,
        // where it toggles the menu or finishes the screen.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Must be set here, because subclasses such as CameraActivity use getLauncher right after
        // super.onCreate.
        launcher = ActivityLauncherFactory.create(this);

        // The sliding menu and versionText exist only when hasMenu is true.
        // onOptionsItemSelected uses the same check, and selectMenuItem is reached only from menu
        // rows, which only exist in this case.
        if (hasMenu()) {
            slidingMenu = new SlidingMenu(this, SlidingMenu.SLIDING_WINDOW);
            slidingMenu.setOnCloseListener(this);
            slidingMenu.setOnOpenListener(this);

            // Inflated without attaching so the RelativeLayout params below decide placement,
            // pinning the label to the bottom right of the sliding menu.
            versionText = (TextView) LayoutInflater.from(this).inflate(R.layout.menu_footer, slidingMenu, false);
            versionText.setText(getString(R.string.version, "1.2.1"));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            slidingMenu.addView(versionText, params);
            // Hidden until onOpen, so the footer is not shown while the menu is closed.
            versionText.setVisibility(View.INVISIBLE);

            slidingMenu.setBackgroundResource(R.drawable.flat_bright_gradient);
            slidingMenu.setMenu(R.layout.menu_frame);
            slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
            // No fade or shadow. TOUCHMODE_NONE means the content cannot be swiped to open the
            // menu, so the home-button toggle in onOptionsItemSelected is how this class opens it.
            slidingMenu.setFadeDegree(0.0f);
            slidingMenu.setShadowDrawable(new ColorDrawable(Color.TRANSPARENT));
            slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
            slidingMenu.setAboveCanvasTransformer(new NavigationTransformer(this));
        }
    }

    @Override
    public void onClose() {
        // Only registered as a listener when hasMenu built the menu, which is also when
        // versionText is set.
        versionText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onOpen() {
        Analytics.INSTANCE.trackEvent(Analytics.Event.ContactMethod.NAVIGATION_MENU);
        versionText.setVisibility(View.VISIBLE);
    }

    /**
     * Runs from onPostCreate, after onCreate and any setContentView in it have finished, so the
     * layout can be found.
     */
    private void setupSwipeRefresh() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeResources(
                    R.color.brand_auburn,
                    R.color.brand_light_scarlet,
                    R.color.brand_scarlet,
                    R.color.brand_rouge
            );
            // Only the ChildScrollSwipeRefreshLayout subclass takes the scroll callback; a plain
            // SwipeRefreshLayout keeps its own check.
            if (swipeRefreshLayout instanceof ChildScrollSwipeRefreshLayout) {
                ((ChildScrollSwipeRefreshLayout) swipeRefreshLayout).setCanChildScrollUpCallback(this);
            }
        }
    }

    @Override
    public boolean canChildScrollUp() {
        // False reports the content as resting at its top, so a pull down may always start a
        // refresh.
        return false;
    }

    public void setSwipeEnabled(boolean enabled) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(enabled);
        }
    }

    /**
     * Default true. When false, no menu is built and the home button finishes the activity
     * instead.
     */
    protected boolean hasMenu() {
        return true;
    }

    protected int currentItemId() {
        // -1 matches no menu id, so no row is drawn bold and selectMenuItem never treats a tap as
        // the current screen.
        return -1;
    }

    /**
     * Display order is header 9, items 0 and 1, header 10, items 2 to 4, header 11, then items 6
     * and 8. Ids 5 and 7 have titles and icons but no row.
     */
    private void populateMenu() {
        menuItemIds.clear();
        // ids above 8 are section headers
        menuItemIds.add(9);
        menuItemIds.add(0);
        menuItemIds.add(1);
        menuItemIds.add(10);
        menuItemIds.add(2);
        menuItemIds.add(3);
        menuItemIds.add(4);
        menuItemIds.add(11);
        menuItemIds.add(6);
        menuItemIds.add(8);
        buildMenuViews();
    }

    /**
     * Returns quietly without menu_items_container. removeAllViews runs first, so a second call
     * replaces the rows instead of appending duplicates.
     */
    private void buildMenuViews() {
        ViewGroup menuLayout = (ViewGroup) findViewById(R.id.menu_items_container);
        if (menuLayout == null) {
            return;
        }

        View[] itemViews = new View[menuItemIds.size()];
        menuLayout.removeAllViews();
        int i = 0;
        for (int itemId : menuItemIds) {
            itemViews[i] = createMenuItemView(itemId, menuLayout);
            menuLayout.addView(itemViews[i]);
            ++i;
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Only a screen with a sliding menu has rows to fill.
        if (slidingMenu != null) {
            populateMenu();
        }

        setupSwipeRefresh();

        View container = findViewById(R.id.main_content);
        if (container != null) {
            // main_content starts fully transparent and fades in over 250 ms. selectMenuItem fades
            // it back out before leaving, and onResume fades it in again.
            container.setAlpha(0f);
            container.animate().alpha(1.f).setDuration(250);
        } else {
            AppLog.warn(TAG, "No view with ID main_content to fade in.");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                // This is the same check onCreate used to build slidingMenu, so the menu exists on
                // this branch.
                if (hasMenu()) {
                    slidingMenu.toggle();
                } else {
                    finish();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts the screen for a menu id; id 0, id 5 and header ids start nothing. Afterwards every
     * screen except PropertySearchActivity finishes, so choosing search (id 0) from another screen
     * just finishes that screen. overridePendingTransition(0, 0) drops the window animation, since
     * the fade is done by hand.
     */
    void navigateTo(int itemId) {
        switch (itemId) {
            case 1:
                startActivity(new Intent(this, CameraActivity.class));
                break;
            case 2:
                Intent i = PropertyHistoryActivity.newIntent(this, PropertyHistoryActivity.HistoricType.FAVORITES);
                startActivity(i);
                break;
            case 3:
                startActivity(PropertyHistoryActivity.newIntent(this, PropertyHistoryActivity.HistoricType.PURCHASES));
                break;
            case 4:
                startActivity(PropertyHistoryActivity.newIntent(this, PropertyHistoryActivity.HistoricType.RECENT_VIEW));
                break;
            // i is the variable declared under case 2. Switch cases share one scope, so it is
            // reassigned here without a new declaration.
            case 8:
                // go to settings
                i = new Intent(this, SettingsActivity.class);
                startActivity(i);
                break;
            case 7:
                // open dial activity
                Analytics.INSTANCE.trackEvent(Analytics.Event.ContactMethod.MOBILE_MORTGAGE_MANAGER);
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:0800555123"));
                startActivity(callIntent);
                break;
            case 6:
                // open website
                Analytics.INSTANCE.trackEvent(Analytics.Event.ContactMethod.QV_WEBSITE);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("http://property-valuer.example"));
                // A chooser is shown on every tap rather than opening a default app directly.
                startActivity(Intent.createChooser(browserIntent, "Open with..."));
                break;
            default:
                break;
        }
        if (!(this instanceof PropertySearchActivity)) {
            finish();
        }
        overridePendingTransition(0, 0);
    }

    /**
     * Tapping the row of the current screen only closes the menu. The website row navigates at
     * once with no fade. Any other row fades main_content out over 150 ms and runs navigateTo 250
     * ms later. For example, on CameraActivity (current id 1), tapping id 2 fades out, then starts
     * the favourites history and finishes the camera screen.
     */
    void selectMenuItem(int itemId) {
        if (itemId == currentItemId()) {
            slidingMenu.showContent();
            return;
        }
        if(isWebsiteItem(itemId)){
            navigateTo(itemId);
        }else {
            handler.postDelayed(new NavigateRunnable(this,itemId),250);
            View mainContent = findViewById(R.id.main_content);
            if (mainContent != null) {
                mainContent.animate().alpha(0f).setDuration(150);
            }
        }

        // Closes the menu on both navigation paths.
        slidingMenu.showContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlayServicesChecker.checkPlayServices(this);
        // A screen left open under the one a menu row started comes back faded in.
        View mainContent = findViewById(R.id.main_content);
        if (mainContent != null) {
            mainContent.animate().alpha(1.f).setDuration(250);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Copies an intent's data URI under the key _uri and then all of its extras into a new bundle;
     * a null intent gives an empty bundle. Extras go in after the URI, so an extra named _uri
     * replaces it.
     */
    static Bundle intentToBundle(Intent i) {
        Bundle b = new Bundle();
        if (i == null) {
            return b;
        }

        Uri uri = i.getData();
        if (uri != null) {
            b.putParcelable("_uri", uri);
        }

        Bundle intentExtras = i.getExtras();
        if (intentExtras != null) {
            b.putAll(intentExtras);
        }

        return b;
    }

    /**
     * Header ids get menu_header_item with just a title and are made non-interactive, with no
     * click listener. Other ids get an icon and title looked up by id. For example, id 6 gets
     * ic_menu_website, and id 9 is a header titled menu_header_search.
     */
    private View createMenuItemView(int itemId, ViewGroup parent) {
        boolean selected = currentItemId() == itemId;
        int layoutId = isHeaderItem(itemId)
                ? R.layout.menu_header_item
                : R.layout.menu_item;

        View view = getLayoutInflater()
                .inflate(layoutId, parent, false);
        if (isHeaderItem(itemId)) {
            TextView titleTv = (TextView) view.findViewById(R.id.menu_item_title);
            titleTv.setText(getString(itemId >= 0 && itemId < titleResIds.length
                    ? titleResIds[itemId] : 0));
            UiUtils.makeNonInteractive(view);
            return view;
        }
        ImageView iconIv = (ImageView) view.findViewById(R.id.menu_item_icon);
        TextView titleTv = (TextView) view.findViewById(R.id.menu_item_title);

        int iconId = itemId >= 0 && itemId < iconResIds.length ? iconResIds[itemId] : 0;
        int titleId = itemId >= 0 && itemId < titleResIds.length ? titleResIds[itemId] : 0;

        // Resource ids are positive, so 0 means no icon exists for this id; the view is then
        // hidden instead of being given resource 0.
        iconIv.setVisibility(iconId > 0 ? View.VISIBLE : View.GONE);
        if (iconId > 0) {
            iconIv.setImageResource(iconId);
        }
        titleTv.setText(getString(titleId));
        styleMenuItem(view, itemId, selected);
        view.setOnClickListener(new ItemClickListener(this,itemId));
        return view;
    }

    private boolean isWebsiteItem(int itemId) {
        return itemId == 6;
    }

    private boolean isHeaderItem(int itemId) {
        // Ids 9 to 11 are headers. They lie past the 9 entries of iconResIds but inside the 12 of
        // titleResIds.
        return itemId > 8;
    }

    /**
     * Every item title is white and only the current screen's row is bold; headers keep their
     * layout's own styling.
     */
    private void styleMenuItem(View itemView, int itemId, boolean selected) {
        if (isHeaderItem(itemId)) {
            return;
        }

        TextView titleTv = (TextView) itemView.findViewById(R.id.menu_item_title);
        titleTv.setTextColor(getResources().getColor(R.color.pure_white));
        if (selected) {
            titleTv.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            titleTv.setTypeface(Typeface.DEFAULT);
        }
    }

    public void setRefreshing(boolean refreshing) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(refreshing);
        }
    }

    public ActivityLauncher getLauncher() {
        // Set in onCreate, so it returns null before that has run.
        return launcher;
    }

    /** How depth under the action bar is drawn on this device (PropertyOverviewFragment). */
    public ActionBarStyle getActionBarStyle() {
        return new ActionBarStyle();
    }
}
