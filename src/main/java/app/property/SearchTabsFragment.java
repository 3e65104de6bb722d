/*
 * Holds the filter panel: two tabs flip a ViewFlipper between a SearchFragment page (child 0) and
 * a SchoolFilterFragment page (child 1), which a transaction places into the layout's containers.
 * Apply and reset send a page index to the attached activity through IndexListener and queue a
 * toast message that applyPendingAction shows once. The activity reads the current criteria and
 * school filter through the getters.
 */
package app.property;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import nz.co.qv.app.infrastructure.models.SearchCriteria;

/**
 * A wrapper panel for {@link SearchFragment} and {@link
 * SchoolFilterFragment}.
 */
public class SearchTabsFragment extends Fragment implements View.OnClickListener {

    /**
     * Created in onCreate and handed to SearchFragment.newInstance; getSearchCriteria builds from
     * the SearchFragment instead.
     */
    private SearchCriteria criteria;
    /**
     * An instance field, not written to saved state, so a new instance always starts false.
     */
    private boolean loaded;

    private View schoolsTab;
    private View recentSoldTab;

    private ViewFlipper flipper;
    private SchoolFilterFragment schoolFilterFragment;
    private SearchFragment searchFragment;
    /**
     * Starts as the no-op listener, so clicks before onAttach or after onDetach go nowhere.
     */
    private IndexListener listener = NO_OP_LISTENER;
    /**
     * String resource id of the toast for applyPendingAction; -1 means none is pending.
     */
    private int pendingAction = -1;
    private static final IndexListener NO_OP_LISTENER = new NoOpIndexListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        criteria = new SearchCriteria();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_tabs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recentSoldTab = view.findViewById(R.id.action_recent_sold);
        recentSoldTab.setOnClickListener(this);
        // The recent-sold tab starts activated to match the flipper's default first child.
        recentSoldTab.setActivated(true);

        schoolsTab = view.findViewById(R.id.action_schools);
        schoolsTab.setOnClickListener(this);

        view.findViewById(R.id.action_apply).setOnClickListener(this);

        flipper = (ViewFlipper) view.findViewById(R.id.flipper);

        // Adding is skipped only when this instance restores state and has already added the
        // children. In that case searchFragment and schoolFilterFragment keep their earlier values.
        if (savedInstanceState == null || !loaded) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            searchFragment = SearchFragment.newInstance(criteria, true);
            // replace removes whatever already sits in each container, so adding again from a new
            // instance doesn't stack fragments.
            transaction.replace(R.id.search_fragment, searchFragment);

            schoolFilterFragment = new SchoolFilterFragment();
            transaction.replace(R.id.filter_fragment, schoolFilterFragment);
            transaction.commit();
            loaded = true;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.activity_properties, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_reset) {
            // Only the page on screen is reset.
            if (flipper.getDisplayedChild() == 0) {
                searchFragment.resetFilters();
            } else {
                schoolFilterFragment.resetFilters();
            }
            // Reset reports page 1 and queues the cleared-filters message.
            pendingAction = R.string.filters_cleared;
            notifyListener(1);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity doesn't implement IndexListener.
        listener = (IndexListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = NO_OP_LISTENER;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_recent_sold:
                Analytics.INSTANCE.trackScreen(Analytics.AnalyticsEvent.RECENTLY_SOLD_FILTER);
                showPage(0);
                recentSoldTab.setActivated(true);
                schoolsTab.setActivated(false);
                break;
            case R.id.action_schools:
                Analytics.INSTANCE.trackScreen(Analytics.AnalyticsEvent.SCHOOLS_FILTER);
                showPage(1);
                recentSoldTab.setActivated(false);
                schoolsTab.setActivated(true);
                break;
            case R.id.action_apply:
                // Apply reports page 0 and queues the updated-filters message. The tab states only
                // track the flipper and don't change the index sent.
                pendingAction = R.string.filters_updated;
                notifyListener(0);
                break;
        }
    }

    /**
     * True while child 0, the SearchFragment page, is shown.
     */
    public boolean isListShowing() {
        return flipper.getDisplayedChild() == 0;
    }

    public SearchCriteria getSearchCriteria() {
        // searchFragment is assigned in onViewCreated, so this needs the view to exist.
        return searchFragment.buildCriteria(true);
    }

    public SchoolFilter getSchoolFilter() {
        return schoolFilterFragment.getFilter();
    }

    private void showPage(int index) {
        flipper.setDisplayedChild(index);
    }

    private void notifyListener(int index) {
        listener.selectPage(index);
    }

    public void applyPendingAction() {
        // The message shows at most once per apply or reset; a second call finds -1 and does
        // nothing.
        if (pendingAction != -1) {
            UiUtils.showToast(getActivity(), pendingAction);
            pendingAction = -1;
        }
    }
}
