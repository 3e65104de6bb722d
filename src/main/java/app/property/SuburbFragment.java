/*
 * Shows a suburb's statistics table above a six-page pager whose first page is a boundary map and
 * whose other pages are statistics pages. The table data comes from the arguments or, failing
 * that, from a GET request whose callback fills the table or shows the empty state. A one-shot
 * global layout listener measures the details view, sets the panel's top margin and only then
 * creates the pager adapter. Toggling animates the details view and the panel margin, then tells
 * every page fragment created so far to update its icon.
 */
package app.property;

import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class SuburbFragment extends Fragment implements ToggleFragment.ToggleListener, View.OnClickListener {

    public static final String EXTRA_SUBURB_ID = FieldNames.of(SuburbFragment.class, "EXTRA_SUBURB_ID");
    private static final String EXTRA_SUBURB_DATA = FieldNames.of(SuburbFragment.class, "EXTRA_SUBURB_DATA");
    public static final String EXTRA_PROPERTY_LOCATION = FieldNames.of(SuburbFragment.class, "EXTRA_PROPERTY_LOCATION");

    /**
     * Used when there are no arguments or they lack the id key; passed on to the statistics
     * request and to every pager page.
     */
    private long suburbId = 995;
    private SchoolStats suburbData;
    private LatLng suburbLocation;

    private View emptyView;
    private View contentView;
    private View progressView;
    private DetailsPanel detailsPanel;
    ViewPagerHost pagerIndicator;
    ViewPager viewPager;

    View detailsView;
    private ChangeRowView suburbDetails;
    private int pagerTopOffset;
    /**
     * The details view's measured height, set by SuburbLayoutListener. setPagerTopSpace never
     * writes it, so it keeps that height while the margin animates, and each toggle can animate
     * between it and zero.
     */
    public int pagerTopSpace;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new SuburbLayoutListener(this);

    SuburbPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            suburbId = arguments.getLong(EXTRA_SUBURB_ID, suburbId);
            suburbData = (SchoolStats) arguments.getSerializable(EXTRA_SUBURB_DATA);
            suburbLocation = arguments.getParcelable(EXTRA_PROPERTY_LOCATION);
        }

        pagerTopOffset = getResources().getDimensionPixelSize(R.dimen.suburb_details_overlay);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_suburb_details, container, false);

        emptyView = rootView.findViewById(R.id.suburb_empty);
        emptyView.setVisibility(View.GONE);
        Button reloadButton = (Button) rootView.findViewById(R.id.empty_action);
        reloadButton.setText(R.string.suburb_details_empty_action);
        reloadButton.setOnClickListener(this);

        contentView = rootView.findViewById(R.id.suburb_content);
        progressView = rootView.findViewById(R.id.suburb_progress);
        detailsPanel = (DetailsPanel) rootView.findViewById(R.id.details_panel);
        pagerIndicator = (ViewPagerHost) rootView.findViewById(R.id.suburb_pager_indicator);
        viewPager = (ViewPager) rootView.findViewById(R.id.suburb_pager);
        viewPager.setVisibility(View.INVISIBLE);
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.viewpager_margin));
        viewPager.setClipChildren(false);
        viewPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);

        detailsView = rootView.findViewById(R.id.suburb_details);
        suburbDetails = (ChangeRowView) rootView.findViewById(R.id.suburb_details_table);

        // Data passed in the arguments skips the request; otherwise the table stays behind the
        // progress view until a response arrives.
        if (suburbData != null) {
            showSuburbData();
        } else {
            requestSuburbData();
        }

        // The pager can only be sized once detailsView has a height, so that setup waits for the
        // first global layout.
        ViewTreeObserver treeObserver = detailsView.getViewTreeObserver();
        if (treeObserver != null && treeObserver.isAlive()) {
            treeObserver.addOnGlobalLayoutListener(layoutListener);
        }
        return rootView;
    }

    private void showSuburbData() {
        suburbDetails.setup(suburbData);
        UiUtils.crossFade(suburbDetails, progressView, true);
    }

    private void requestSuburbData() {
        RequestSender loader = new RequestSender(fi.ˊ.ˎ());
        loader.sendTyped(ApiUrls.suburbStatisticsUrl(suburbId), fi.ˊ(HttpConfig.HttpMethod.GET),
                new SuburbDataCallback(), StatisticEntry[].class);
    }

    @Override
    public void onToggled() {
        // Hidden means GONE or INVISIBLE. During a hide animation the view stays VISIBLE until
        // DetailsHideListener runs, so a second toggle then hides again.
        boolean hideDetails = !isDetailsHidden();
        if (hideDetails) {
            // Slides the details up by their own height while fading out.
            detailsView.animate().alpha(0).translationY(-detailsView.getHeight()).setListener(
                    new DetailsHideListener(this)).start();
            // ObjectAnimator drives the "pagerTopSpace" property through setPagerTopSpace,
            // shrinking the panel margin down to just pagerTopOffset.
            ObjectAnimator.ofInt(this, "pagerTopSpace", pagerTopSpace, 0).start();
        } else {
            detailsView.animate().alpha(1).translationY(0).setListener(
                    new DetailsShowListener(this)).start();
            ObjectAnimator.ofInt(this, "pagerTopSpace", 0, pagerTopSpace).start();
        }
        // Passes true while the details are being hidden and false while they are shown.
        pagerAdapter.setPagesVisible(hideDetails);
    }

    private void showEmptyState() {
        UiUtils.crossFade(emptyView, contentView, true);
    }

    public boolean isDetailsHidden() {
        return detailsView.getVisibility() != View.VISIBLE;
    }

    /**
     * The top margin is the overlay offset plus the given space, for example 24 + 200 = 224
     * pixels, or 24 once an animation reaches zero. The name matches the property the animators
     * target.
     */
    public final void setPagerTopSpace(int pagerTopSpace) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) detailsPanel.getLayoutParams();
        params.topMargin = pagerTopOffset + pagerTopSpace;
        detailsPanel.setLayoutParams(params);
    }

    @Override
    public void onClick(View button) {
        switch (button.getId()) {
            case R.id.empty_action:
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        Analytics.INSTANCE.trackScreen(Analytics.AnalyticsEvent.SUBURB_DETAILS);
    }

    class SuburbDataCallback implements ResponseListener<StatisticEntry[]> {

        private SuburbDataCallback() {
        }

        @Override
        public void onResponse(StatisticEntry[] data, NetResponse info) {
            // A null array shows the empty state; any array, even an empty one, is converted and
            // shown.
            if (data != null) {
                suburbData = SchoolStats.fromStatistics(data);
                showSuburbData();
            } else {
                showEmptyState();
            }
        }

        /**
         * Notify a consumer of a failure in an operation
         *
         * @param error The object identifying the error
         */
        @Override
        public void onError(Result<StatisticEntry[]> error) {
            showEmptyState();
        }
    }

    class SuburbPagerAdapter extends FragmentPagerAdapter {

        private final List<ToggleFragment> fragments = new ArrayList<>();

        public SuburbPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Page 0 is the boundary map and pages 1 to 5 are statistics pages.
            return 6;
        }

        @Override
        public Fragment getItem(int position) {
            ToggleFragment fragment;
            // Page numbers drop by one before mapping: page 1 becomes 0 and falls to AGE, page 2
            // gives ETHNICITY, and page 5 gives INCOME.
            if (position == 0) {
                fragment = BoundaryMapFragment.newInstance(suburbId, suburbLocation);
            } else {
                fragment = SuburbStatsFragment.newInstance(suburbId, suburbTypeFor(position - 1));
            }

            // Records each created fragment so setPagesVisible can reach it; FragmentPagerAdapter
            // calls getItem only for pages its FragmentManager doesn't already hold.
            fragments.add(fragment);
            return fragment;
        }

        public void setPagesVisible(boolean isVisible) {
            for (ToggleFragment fragment : fragments) {
                fragment.updateIcon(isVisible);
            }
        }

        private StatType suburbTypeFor(int position) {
            switch (position) {
                case 1:
                    return StatType.ETHNICITY;
                case 2:
                    return StatType.TURNOVER;
                case 3:
                    return StatType.RESIDENTS;
                case 4:
                    return StatType.INCOME;
                default:
                    return StatType.AGE;
            }
        }
    }
}
