/*
 * Shows a set of properties as clustered markers on a map, with a slide-up card for the selected
 * one and a summary line under the map. The map is obtained and wired up lazily on resume. Marker,
 * map and camera events reach the fragment through small callback classes that call back into its
 * package-private members. setProperties feeds new results, which are diffed into the cluster
 * manager. Actions that leave the map, such as opening a property or a cluster, go to the attached
 * activity through PropertyMapListener.
 */
package app.property;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nz.co.qv.app.infrastructure.models.PropertyOverview;
import app.property.PermissionsUtil;

public class PropertyMapFragment extends BaseMapFragment implements View.OnClickListener, BackInterceptor {
    /**
     * Used as the listener while no attached activity implements PropertyMapListener, so listener
     * is never null.
     */
    private static final PropertyMapListener DEFAULT_LISTENER = new NoOpListener();
    private final boolean keepAlive = true;

    /**
     * Stays null until ensureMap gets a map in onResume. Until then setupMap has not run, and
     * clusterManager and propertySelector are also null.
     */
    MapWrapper map;

    /**
     * Remembers the properties already on the map, so each update adds and removes only the
     * difference.
     */
    private BoundsHelper<PropertyOverview> propertySelector;
    ClusterManager<PropertyOverview> clusterManager;

    ViewGroup cardContainer;
    private PropertyViewHolder overviewAdapter;

    PropertyMapListener listener = DEFAULT_LISTENER;
    private TextView addressText;
    private ImageButton mapTypeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // Wraps the base map view in the inflated layout. It is inserted at index 0 so it sits
        // beneath the other children, and it is placed above the suburb text.
        RelativeLayout parent = (RelativeLayout) inflater.inflate(R.layout.fwork_fragment_property_map, container, false);
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootParams.addRule(RelativeLayout.ABOVE, R.id.fwork_suburb_text);
        parent.addView(root, 0, rootParams);
        return parent;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.fwork_map_legend).setOnClickListener(this);
        view.findViewById(R.id.fwork_map_locate).setOnClickListener(this);
        mapTypeButton = (ImageButton) view.findViewById(R.id.fwork_map_type);
        mapTypeButton.setOnClickListener(this);
        addressText = (TextView) view.findViewById(R.id.fwork_suburb_text);
        // Cleared until setProperties supplies a results summary.
        addressText.setText(null);
        cardContainer = (ViewGroup) view.findViewById(R.id.fwork_slider);
        overviewAdapter = new PropertyViewHolder(cardContainer);
        // The card starts hidden. setOverlayVisible compares against this visibility to decide
        // whether to animate.
        cardContainer.setVisibility(View.GONE);
        // Only the first child of the container acts as the clickable overview card. Without a
        // child, no click listener is set.
        View overviewCard = cardContainer.getChildAt(0);
        if (overviewCard != null) {
            overviewCard.setOnClickListener(new OverviewClickListener(this));
        }
    }

    void openSelectedOverview(View view) {
        // Does nothing if no property has been shown on the card yet.
        PropertyOverview overview = overviewAdapter.getProperty();
        if (overview != null) {
            listener.showOverview(view, overview);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.fwork_map_legend:
                showLegend();
                break;

            case R.id.fwork_map_locate:
                // Without fine location permission or a map the button does nothing. A zoom of -1
                // keeps the current zoom.
                if (map != null && PermissionsUtil.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    moveCameraToLocation(map.getMyLocation(), -1);
                }
                break;

            case R.id.fwork_map_type:
                toggleMapType();
                break;
        }
    }

    private void showLegend() {
        FragmentManager fragmentManager = getFragmentManager();
        // The tag lookup stops repeated taps from stacking several legend dialogs. The analytics
        // screen is tracked only when a new dialog is actually shown.
        Fragment legend = fragmentManager.findFragmentByTag("legend-dialog");
        if (legend == null) {
            Analytics.INSTANCE.trackScreen(Analytics.AnalyticsEvent.PROPERTY_MAP_INFO);
            LayoutDialogFragment fragment = LayoutDialogFragment.newInstance(R.layout.fwork_dialog_property_map_legend);
            fragment.show(fragmentManager, "legend-dialog");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Any other host leaves the default no-op listener in place.
        if (activity instanceof PropertyMapListener) {
            listener = (PropertyMapListener) activity;
        }
    }

    @Override
    public void onDetach() {
        // Reset before super.onDetach so later callbacks do not reach the detached activity.
        listener = DEFAULT_LISTENER;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume because getMap may still return null on an earlier one. ensureMap
        // returns at once after the first success.
        ensureMap();
        overviewAdapter.refresh();
    }

    private void ensureMap() {
        if (map != null) return;
        map = getMap();
        if (map != null) setupMap();
    }

    /**
     * Runs once per map. Marker clicks go to the cluster manager, which dispatches cluster taps
     * and single-item taps to their own callbacks. Camera moves reach the cluster manager through
     * CameraChangeCallback.
     */
    private void setupMap() {
        // Registered before the permission request so the first fix after location is enabled
        // still centres the camera.
        map.setOnMyLocationChangeListener(new FirstLocationCallback(this));
        requestLocationPermission();
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.setOnMapClickListener(new MapClickCallback(this));
        propertySelector = new BoundsHelper<>();
        clusterManager = new ClusterManager<>(getActivity().getApplicationContext(), map);
        clusterManager.setRenderer(new PropertyClusterRenderer<>(getActivity().getApplicationContext(), map, clusterManager));
        // The cluster algorithm is wrapped in a pre-caching decorator.
        clusterManager.setAlgorithm(new PreCachingAlgorithmDecorator<>(new PropertyClusterAlgorithm<PropertyOverview>()));
        map.setOnMarkerClickListener(clusterManager);
        clusterManager.setOnClusterClickListener(new ClusterSelectionCallback(this));
        clusterManager.setOnClusterItemClickListener(new ItemClickCallback(this));
        map.setOnCameraChangeListener(new CameraChangeCallback(this));
    }

    public void selectProperty(PropertyOverview overview) {
        overviewAdapter.showOverview(overview);
        setOverlayVisible(true);
    }

    boolean showClusterProperties(final Cluster<PropertyOverview> cluster) {
        // The items are copied into an ArrayList so they can travel as an intent extra. Returning
        // true marks the cluster click as consumed.
        Collection<PropertyOverview> data = cluster.getItems();
        Intent intent = new Intent(getActivity(), PropertyOverviewActivity.class);
        intent.putExtra(PropertyListFragment.ARG_PROPERTIES, new ArrayList<>(data));
        startActivity(intent);
        return true;
    }

    void moveCameraToLocation(Location location, float zoom) {
        // A null location, such as before any fix, leaves the camera as it is.
        if (location == null) return;
        // -1 means keep the current zoom. For example, at zoom 12 the locate button's -1 gives 12,
        // while FirstLocationCallback passes 16 explicitly.
        zoom = zoom == -1 ? map.getCameraPosition().zoom : zoom;
        CameraUpdate update = CameraUpdates.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), zoom);
        map.moveCamera(update);
    }

    public void moveCameraTo(LatLng position, float zoom) {
        if (position == null) return;
        // Same -1 rule as moveCameraToLocation, for callers that already hold a LatLng.
        zoom = zoom == -1 ? map.getCameraPosition().zoom : zoom;
        CameraUpdate update = CameraUpdates.newLatLngZoom(position, zoom);
        map.moveCamera(update);
    }

    private void toggleMapType() {
        // Alternates the map type between 2 and 1 and swaps the button icon to match. Without a map
        // yet it does nothing.
        if (map == null) return;
        boolean isNormal = map.getMapType() == 2;
        map.setMapType(isNormal ? 1 : 2);
        mapTypeButton.setImageResource(isNormal ? R.drawable.map_satellite : R.drawable.map_type);
    }

    public void setProperties(PropertyList properties) {
        // Needs setupMap to have run, because propertySelector and clusterManager are used
        // directly. Null, a missing list or an empty list all clear every marker. The cluster()
        // call redraws the now-empty map.
        if (properties == null || properties.getProperties() == null || properties.getProperties().isEmpty()) {
            propertySelector.clear();
            clusterManager.clearItems();
            clusterManager.cluster();
        } else {
            updateClusters(properties.getProperties());
        }

        // Runs for both branches, so an empty or null result also resets the summary text.
        updateAddress(properties);
    }

    private void updateAddress(final PropertyList properties) {
        Activity activity = getActivity();
        // Skipped while detached. With null properties the title falls back to an empty string.
        if (activity == null) return;

        String title = "";
        if (properties != null) {
            title = UiUtils.getResultsSummary(activity, properties.getProperties(), true);
        }
        addressText.setText(title);
    }

    private void updateClusters(List<PropertyOverview> items) {
        // Only the difference reported by propertySelector is applied: items from getAdded are
        // added and those from getRemoved are removed. Unchanged properties are not re-added.
        BoundsHelper.SelectionResult<PropertyOverview> selection = propertySelector.update(items);
        for (PropertyOverview item : selection.getAdded()) {
            clusterManager.addItem(item);
        }

        clusterManager.removeItems(selection.getRemoved());
        // Gives the cluster manager the current camera position, as CameraChangeCallback does on
        // moves, before reclustering.
        clusterManager.onCameraChange(getMap().getCameraPosition());
        clusterManager.cluster();
    }

    boolean setOverlayVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        // Returns false without animating when the card is already in the requested state. This is
        // how consumeBack lets the back press through while the card is hidden.
        if (visibility == cardContainer.getVisibility()) {
            return false;
        }
        int animateId = visible ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
        Animation transition = AnimationUtils.loadAnimation(getActivity(), animateId);
        // Cancels any slide still running before the new one starts.
        cardContainer.clearAnimation();
        transition.setAnimationListener(new OverlayAnimationListener(this, visible));
        cardContainer.startAnimation(transition);
        return true;
    }

    @Override
    public boolean consumeBack() {
        // True only when a visible card began sliding out, so the first back press closes the card
        // instead of leaving the screen.
        return setOverlayVisible(false);
    }

    private void requestLocationPermission() {
        int permission = PermissionsUtil.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        boolean hasPermission = permission == PackageManager.PERMISSION_GRANTED;
        // With the permission granted and a map present, it turns on the my-location layer.
        // Otherwise it asks for fine location under request code 1124.
        if (!hasPermission || map == null) {
            PermissionsUtil.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1124);
        } else {
            map.setMyLocationEnabled(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // On a grant it re-runs the check, which now enables the location layer. A denial or any
        // other request code changes nothing here.
        if (requestCode == 1124 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
