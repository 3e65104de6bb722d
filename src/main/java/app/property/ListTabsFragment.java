/*
 * Hosts two tabs, recently sold and schools, each a SortedListFragment created by the
 * FragmentTabHost with its list mode passed under EXTRA_MODE. Callers push models, empty-state
 * messages and refreshes by mode. The tab fragments are looked up by tag on demand because the tab
 * host creates them, and a call made before a tab's fragment exists is dropped.
 */
package app.property;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v13.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import nz.co.qv.app.infrastructure.models.ContextualMapModel;

public class ListTabsFragment extends Fragment {

    /**
     * The keys and tags are the class name followed by a suffix, which keeps them unique across
     * the app.
     */
    static final String EXTRA_MODE = ListTabsFragment.class.getName() + "extra-mode";

    private static final String SCHOOLS_TAG = ListTabsFragment.class.getName() + "schools";
    /**
     * Package-visible so TabChangeListener can tell which tab was chosen.
     */
    static final String RECENT_TAG = ListTabsFragment.class.getName() + "recent";

    private FragmentTabHost tabHost;

    private SortedListFragment schoolsFragment;
    private SortedListFragment recentFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_details_tabs, container, false);

        tabHost = (FragmentTabHost) layout.findViewById(R.id.tab_host);
        // setup must run before any addTab call.
        tabHost.setup(getActivity(), getFragmentManager(), android.R.id.tabcontent);
        tabHost.setOnTabChangedListener(new TabChangeListener(this));

        // Add tabs
        Bundle recentBundle = new Bundle();
        recentBundle.putSerializable(EXTRA_MODE, SearchMapActivity.ListMode.RECENT_SOLD);

        View recent = inflater.inflate(R.layout.listview_tab_item, null);
        TextView caption1 = (TextView) recent.findViewById(R.id.text_tab_caption);
        caption1.setText(R.string.text_contextual_map_recently_sold);
        // The recently sold tab is added first, so it is the tab selected at start.
        tabHost.addTab(tabHost.newTabSpec(RECENT_TAG).setIndicator(recent),
                SortedListFragment.class, recentBundle);

        // Now add the second tab
        Bundle schoolBundle = new Bundle();
        schoolBundle.putSerializable(EXTRA_MODE, SearchMapActivity.ListMode.SCHOOLS);

        View schools = inflater.inflate(R.layout.listview_tab_item, null);
        TextView caption2 = (TextView) schools.findViewById(R.id.text_tab_caption);
        caption2.setText(R.string.text_contextual_map_schools);
        tabHost.addTab(tabHost.newTabSpec(SCHOOLS_TAG).setIndicator(schools),
                SortedListFragment.class, schoolBundle);

        return layout;
    }

    public void setModels(ContextualMapModel[] models, SearchMapActivity.ListMode mode) {
        // Ensure we have a reference to the fragment
        ensureFragment(mode);

        // Any mode other than SCHOOLS goes to the recently sold fragment.
        SortedListFragment fragment = mode == SearchMapActivity.ListMode.SCHOOLS ? schoolsFragment : recentFragment;

        // The fragment is null until the tab host has created it, and models sent before then are
        // discarded.
        if (fragment != null) {
            fragment.setModels(models);
        }
    }

    public void setTitle(String title, SearchMapActivity.ListMode mode) {
        ensureFragment(mode);

        SortedListFragment fragment = mode == SearchMapActivity.ListMode.SCHOOLS ? schoolsFragment : recentFragment;

        if (fragment != null) {
            fragment.setEmptyMessage(title);
        }
    }

    public void refresh() {
        ensureFragment(SearchMapActivity.ListMode.SCHOOLS);
        ensureFragment(SearchMapActivity.ListMode.RECENT_SOLD);

        if (recentFragment != null) {
            // Each fragment refreshes only if it has something pending.
            recentFragment.refreshIfPending();
        }

        if (schoolsFragment != null) {
            schoolsFragment.refreshIfPending();
        }
    }

    public boolean isRecentTabSelected() {
        return RECENT_TAG.equals(tabHost.getCurrentTabTag());
    }

    /**
     * Only a successful lookup is cached; while a tab's fragment doesn't exist yet, every call
     * looks it up again.
     */
    private void ensureFragment(SearchMapActivity.ListMode mode) {
        if (mode == SearchMapActivity.ListMode.SCHOOLS) {
            if (schoolsFragment == null) {
                schoolsFragment = (SortedListFragment) getFragmentManager().findFragmentByTag(SCHOOLS_TAG);
            }
        } else {
            if (recentFragment == null) {
                recentFragment = (SortedListFragment) getFragmentManager().findFragmentByTag(RECENT_TAG);
            }
        }
    }
}
