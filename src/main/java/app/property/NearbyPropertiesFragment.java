/*
 * Shows nearby properties as markers over a live camera view, turned by the device's rotation.
 * Location fixes from CompassFragment restart a throttled loader with bounds around the fix.
 * onPropertiesLoaded handles the results: it draws them on the Painter carousel, shows a
 * no-results message, shrinks the radius after a failure, or holds them until the startup hint
 * ends. Selecting markers slides in a panel with the first property and, when several are
 * selected, a summary bar; tapping either opens a details or list screen, and Back clears the
 * selection. Camera and location start only once their runtime permissions are granted in onStart.
 */
package app.property;

import android.Manifest;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nz.co.qv.app.R;
import nz.co.qv.app.infrastructure.models.PropertyOverview;
import nz.co.qv.app.infrastructure.models.SearchCriteria;
import nz.co.qv.app.ui.property.PropertyDetailsActivity;

public class NearbyPropertiesFragment extends CompassFragment
        implements LoaderManager.LoaderCallbacks<List<PropertyOverview>>, PanoramaMarkerLayer.OverviewListener,
        BackInterceptor, View.OnClickListener {
    private static final String logTag = AppLog.classTag(NearbyPropertiesFragment.class);

    private Painter carouselView;
    private CameraTextureView cameraView;
    private FrameLayout rootLayout;

    private View detailsView;
    private View multiSelectView;
    private View selectionPanel;
    private View loadingView;
    private TextView messageView;

    /**
     * The same criteria object is used for every load; only its bounds change per location fix,
     * and onCreateLoader hands it to the loader.
     */
    private final SearchCriteria searchCriteria = new SearchCriteria().setListingTypes(7);

    /**
     * Stays false until the startup hint has run its delay or state is being restored; until then
     * loaded results wait in pendingOverviews and messages are not hidden.
     */
    private boolean initialized;
    private List<PropertyOverview> pendingOverviews;
    private Location currentLocation;
    /**
     * lastLoadTime and lastLoadLocation drive the reload throttle in onLocationChanged; the time
     * is set when a load starts, but the location only once results are actually drawn.
     */
    private long lastLoadTime;
    private Location lastLoadLocation;
    /**
     * Set to 50 in onCreate and by hideMessage, and reduced by 5 on each failed load; it scales
     * the search bounds and appears in the messages.
     */
    private float searchRadius;

    public NearbyPropertiesFragment() {
    }

    public void onLoadFinished(final Loader<List<PropertyOverview>> loader, final List<PropertyOverview> overviews) {
        this.onPropertiesLoaded(loader, overviews);
    }

    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.searchRadius = 50.0f;
    }

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        this.rootLayout = (FrameLayout) inflater.inflate(R.layout.fragment_nearby, container, false);
        return this.rootLayout;
    }

    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.cameraView = (CameraTextureView) view.findViewById(R.id.camera_view);
        this.detailsView = view.findViewById(R.id.detailsView);
        this.detailsView.setTag(new PropertyViewHolder(this.detailsView, true));
        this.detailsView.setOnClickListener(this);
        this.multiSelectView = view.findViewById(R.id.summaryBar);
        this.multiSelectView.setTag(new OverviewSummaryHolder(this.multiSelectView));
        this.multiSelectView.setOnClickListener(this);
        this.selectionPanel = view.findViewById(R.id.selectionPanel);
        this.loadingView = view.findViewById(R.id.loadingView);
        this.messageView = (TextView) view.findViewById(R.id.messageView);
        // A fresh start shows the loading hint for five seconds before results may appear; after
        // recreation the hint is skipped and results display at once.
        if (savedInstanceState == null) {
            this.showHint();
        } else {
            this.initialized = true;
        }
    }

    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Bound here because the rotation, orientation, resume and pause callbacks all call
        // straight into the carousel.
        this.carouselView = (Painter) this.rootLayout.findViewById(R.id.carousel_view);
        this.carouselView.setZOrderOnTop(true);
        this.carouselView.setItemSelectionListener(this);
    }

    public void onLocationChanged(final Location location) {
        if (location == null) {
            return;
        }
        super.onLocationChanged(location);
        final float minDistance = 5.0f;
        // Reloads only if at least 10 s have passed since the last load started and the device is
        // at least 5 m from where results were last drawn, or none have been drawn. Example: a fix
        // 12 s after a load but 3 m away is ignored; one 12 s later and 8 m away restarts the
        // loader.
        if (System.currentTimeMillis() - this.lastLoadTime >= 10000L) {
            if (this.lastLoadLocation == null || this.lastLoadLocation.distanceTo(location) >= minDistance) {
                // The bounds use the radius divided by 1000, so the default 50 gives 0.05.
                // Restarting the loader with the same id replaces any running load, so
                // onCreateLoader picks up the new bounds.
                this.searchCriteria.setBounds(BoundsCalculator.boundsAround(location, this.searchRadius / 1000.0f));
                this.getLoaderManager().restartLoader(100, null, this);
                this.lastLoadTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    void onLocationUpdated(final Location location) {
        final float maxCurrentDistance = 25.0f;
        // The stored location is replaced only when the new fix is at least 25 m away, which
        // filters out small jitter.
        if (this.currentLocation == null || this.currentLocation.distanceTo(location) >= maxCurrentDistance) {
            this.currentLocation = location;
        }
    }

    @Override
    void onRotationMatrixChanged(final float[] rotationMatrix) {
        this.carouselView.setRotationMatrix(rotationMatrix);
    }

    @Override
    void onOrientationChanged(final float azimuth, final float pitch, final float roll, final float declination) {
        this.carouselView.setRotation(azimuth, pitch, roll, declination);
    }

    public Loader<List<PropertyOverview>> onCreateLoader(final int id, final Bundle args) {
        try {
            final Activity activity = this.getActivity();
            final SearchCriteria criteria = this.searchCriteria;
            // The service is resolved reflectively by its field and method names
            final Object provider = ClassResolver.resolve("o.fi").getField("\u02ca").get(null);
            ApiClient service;
            try {
                // Failures inside the invoked method arrive wrapped, so the cause is thrown
                // instead.
                service = (ApiClient) ClassResolver.resolve("o.fi").getMethod("\u02ce", null).invoke(provider, null);
            } catch (Throwable e) {
                throw e.getCause();
            }
            return new PropertyLoader(activity, criteria, service, null, true);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public void onPropertiesLoaded(final Loader<List<PropertyOverview>> loader, final List<PropertyOverview> overviews) {
        // A null list means the load failed and an empty list means no matches. Non-empty results
        // are drawn at once when initialized; otherwise they are kept until onHintTimeout draws
        // them. Only drawn results update lastLoadLocation, so the 5 m check in onLocationChanged
        // measures from there.
        if (overviews == null) {
            this.onLoadFailed();
        } else if (overviews.isEmpty()) {
            this.showNoResults();
        } else if (this.initialized) {
            this.hideMessage();
            this.showProperties(overviews);
            this.lastLoadLocation = this.getLastLocation();
        } else {
            this.pendingOverviews = overviews;
        }
    }

    public void onLoaderReset(final Loader<List<PropertyOverview>> loader) {
    }

    private void showProperties(final List<PropertyOverview> overviews) {
        // Each overview becomes a PropertyDistance relative to the last known location and the
        // current radius, and the whole list replaces what the carousel shows.
        final List<PropertyDistance> items = new ArrayList<PropertyDistance>(overviews.size());
        final Location location = this.getLastLocation();
        for (final PropertyOverview overview : overviews) {
            final PropertyDistance marker = new PropertyDistance(overview, location, this.searchRadius);
            items.add(marker);
            AppLog.debug(NearbyPropertiesFragment.logTag, "Azimuth is: " + marker.getBearing());
        }
        this.carouselView.setProperties(items);
    }

    @Override
    public void onOverviewsLoaded(final PropertyOverview... overviews) {
        Log.d(NearbyPropertiesFragment.logTag, "Properties selected " + overviews.length);
        ((PropertyViewHolder) this.detailsView.getTag()).showOverview(overviews[0]);
        // With several overviews, the counts per sale-recency value go to the summary bar together
        // with the full array, which openMultiSelect later reads back; a single overview hides the
        // bar.
        if (overviews.length > 1) {
            int forSale = 0;
            int recentlySold = 0;
            int notRecentlySold = 0;
            for (final PropertyOverview overview : overviews) {
                switch (overview.getSaleRecency()) {
                    case 1: {
                        ++forSale;
                        break;
                    }
                    case 2: {
                        ++recentlySold;
                        break;
                    }
                    case 4: {
                        ++notRecentlySold;
                        break;
                    }
                }
            }
            ((OverviewSummaryHolder) this.multiSelectView.getTag()).setCounts(0, forSale, recentlySold, overviews);
            this.multiSelectView.setVisibility(View.VISIBLE);
        } else {
            this.multiSelectView.setVisibility(View.GONE);
        }
        this.animateVisibility(this.selectionPanel, true, null);
    }

    public void onCleared() {
        this.animateVisibility(this.selectionPanel, false, null);
    }

    private void animateVisibility(final View view, final boolean show, final Runnable onCompleted) {
        // If the view already has the target visibility, no animation runs and the callback fires
        // at once. Otherwise the listener sets VISIBLE as the slide-in starts, or GONE once the
        // slide-out ends, and then runs the callback.
        final int expectedVisibility = show ? View.VISIBLE : View.GONE;
        if (expectedVisibility == view.getVisibility()) {
            if (onCompleted != null) {
                onCompleted.run();
            }
            return;
        }
        final int animId = show ? R.anim.slide_in : R.anim.slide_out;
        final Animation animation = AnimationUtils.loadAnimation(this.getActivity(), animId);
        // Clearing first stops any half-finished animation before the new one starts.
        view.clearAnimation();
        animation.setAnimationListener(new VisibilityAnimationListener(this, show, view, onCompleted));
        view.startAnimation(animation);
    }

    public void onStart() {
        super.onStart();
        // Runs on every start, so a camera stopped in onStop starts again when the permission is
        // already held.
        this.requestPermissions();
    }

    public void onResume() {
        super.onResume();
        this.carouselView.onResume();
    }

    private void requestPermissions() {
        final List<String> permissions = new ArrayList<String>();
        final Context context = this.getActivity();

        // Each granted permission starts its feature right away; missing ones are collected and
        // requested together so the user sees a single prompt.
        if (PermissionsUtil.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        } else {
            this.cameraView.start();
        }

        if (PermissionsUtil.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            this.checkGpsAndConnect();
        }

        if (permissions.size() > 0) {
            final String[] permissionArray = new String[permissions.size()];
            permissions.toArray(permissionArray);
            // This request code must match the one checked in onRequestPermissionsResult.
            PermissionsUtil.requestPermissions(this, permissionArray, 11235);
        }
    }

    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Results are matched by permission name, so their order in the arrays does not matter. A
        // denial shows a toast and leaves the feature off until the next start asks again.
        if (requestCode == 11235) {
            for (int i = 0; i < permissions.length; ++i) {
                switch (permissions[i]) {
                    case Manifest.permission.CAMERA: {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            this.cameraView.start();
                            break;
                        }
                        UiUtils.showToast(getActivity(), R.string.msg_permission_refused);
                        break;
                    }
                    case Manifest.permission.ACCESS_FINE_LOCATION: {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            this.checkGpsAndConnect();
                            break;
                        }
                        UiUtils.showToast(getActivity(), R.string.msg_permission_refused);
                        break;
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onPause() {
        super.onPause();
        this.carouselView.onPause();
    }

    public void onStop() {
        super.onStop();
        this.cameraView.stop();
    }

    @Override
    public boolean consumeBack() {
        // Back is consumed only while a selection is showing: the carousel selection is cleared
        // and the panel slides out.
        if (this.selectionPanel.getVisibility() == View.VISIBLE) {
            this.carouselView.clearSelection();
            this.onCleared();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(final View v) {
        // Both clickable views carry the holder tags set in onViewCreated, which the handlers read
        // back.
        switch (v.getId()) {
            case R.id.detailsView: {
                this.openDetails(v);
                break;
            }
            case R.id.summaryBar: {
                this.openMultiSelect(v);
                break;
            }
        }
    }

    private void openDetails(final View view) {
        final PropertyViewHolder holder = (PropertyViewHolder) view.getTag();
        final Intent intent = new Intent(this.getActivity(), PropertyDetailsActivity.class);
        final PropertyOverview overview = holder.getProperty();
        // The whole overview is passed as a Parcelable, together with its qpid.
        intent.putExtra(PropertyOverviewFragment.extraOverview, (Parcelable) overview);
        intent.putExtra(PropertyOverviewFragment.extraPropertyId, overview.getQpid());
        this.startActivity(intent);
    }

    private void openMultiSelect(final View view) {
        final OverviewSummaryHolder holder = (OverviewSummaryHolder) view.getTag();
        final PropertyOverview[] overviews = holder.getOverviews();
        final Intent intent = new Intent(this.getActivity(), PropertyOverviewActivity.class);
        intent.putExtra(PropertyListFragment.ARG_SHOW_AERIAL_IMAGE, true);
        // The array is copied into an ArrayList so it can be sent as a list extra.
        intent.putExtra(PropertyListFragment.ARG_PROPERTIES, new ArrayList(Arrays.asList(overviews)));
        this.startActivity(intent);
    }

    private void showNoResults() {
        // The message includes the radius that produced no results.
        final String text = this.getString(R.string.msg_no_properties_nearby, new Object[]{this.searchRadius});
        this.messageView.setText(text);
        this.animateVisibility(this.messageView, true, null);
    }

    private void onLoadFailed() {
        // Each failure shrinks the radius by 5, e.g. 50, then 45, then 40. Zeroing lastLoadTime
        // lets the next location fix retry without waiting 10 s. Once initialized, the toast shows
        // the new radius, and hideMessage then resets the radius to 50 only if the no-results
        // message was visible.
        this.searchRadius -= 5.0f;
        this.lastLoadTime = 0L;
        if (this.initialized) {
            final String message = String.format(this.getString(R.string.msg_nearby_properties_failed), this.searchRadius);
            UiUtils.showToast(this.getActivity(), message);
            this.hideMessage();
        }
    }

    private void hideMessage() {
        // A visible no-results message means the previous search found nothing, so the radius
        // returns to its default of 50.
        if (this.messageView.getVisibility() == View.VISIBLE) {
            this.searchRadius = 50.0f;
        }
        if (this.initialized) {
            this.animateVisibility(this.messageView, false, null);
        }
    }

    private void showHint() {
        this.loadingView.setVisibility(View.VISIBLE);
        // HintTimeoutTask calls onHintTimeout after 5000 ms.
        this.loadingView.postDelayed(new HintTimeoutTask(this), 5000L);
    }

    /**
     * Ends the hint: from here results display directly, and any results that arrived during the
     * hint are drawn now and cleared from pendingOverviews.
     */
    void onHintTimeout() {
        this.loadingView.setVisibility(View.GONE);
        this.initialized = true;
        if (this.pendingOverviews != null) {
            this.showProperties(this.pendingOverviews);
            this.pendingOverviews = null;
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the throwable leaves unchanged; the RuntimeException
        // return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
