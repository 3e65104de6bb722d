/*
 * Map fragment that shows property clusters and school markers, plus two bottom panels (property
 * and school) that slide in and out and are kept from showing together. onCreate reads an optional
 * start location from the activity intent, onCreateView wraps the base map view in an overlay
 * layout, and onViewCreated wires up the panels and buttons. On resume the map is set up once it
 * becomes available. After that, updateModels either rebuilds the school markers, which are
 * tracked in markerModels, or passes property changes through a BoundsHelper diff into the
 * ClusterManager. Selections and visible-bounds changes go to the attached activity's listener, or
 * to a no-op listener when no activity is attached.
 */
package app.property;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import nz.co.qv.app.infrastructure.models.ContextualMapModel;
import nz.co.qv.app.infrastructure.models.PropertyOverview;
import app.property.PermissionsUtil;

public class ContextualMapFragment extends BaseMapFragment
        implements View.OnClickListener, BackInterceptor, MapWrapper.OnMarkerClickListener {

    /**
     * A shared no-op listener, so listener is never null and callers can notify it without
     * checking.
     */
    private static ContextualMapListener DEFAULT_LISTENER = new EmptyMapListener();

    private View clusterPanel;
    private View schoolPanel;
    private TextView titleView;
    private ImageButton mapTypeButton;
    /**
     * Null when the intent has no location, in which case setupMap waits for the first location
     * fix instead.
     */
    private LatLng initialPosition;

    private ClusterManager<PropertyOverview> clusterManager;
    /**
     * Keeps the current set of properties so that each update only adds and removes the items that
     * changed in the cluster manager.
     */
    private BoundsHelper<PropertyOverview> propertySelector;

    /**
     * Null until initMap finds a map; toggleMapType, animateToLocation and the location listeners
     * use it directly, so they rely on setup having run.
     */
    MapWrapper map;
    ContextualMapListener listener = DEFAULT_LISTENER;
    /**
     * Only markers added with a non-null model are kept here, and this map is what decides whether
     * a marker click shows a panel.
     */
    private HashMap<Marker, ContextualMapModel> markerModels;

    public interface ContextualMapListener {
        void onPropertySelected(PropertyOverview property);

        void onBoundsChanged(LatLngBounds bounds);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialPosition = getActivity().getIntent().getParcelableExtra(SearchMapActivity.EXTRA_LOCATION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);

        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.contextual_map, container, false);
        // Inserting at index 0 draws the map beneath the panels and buttons declared in the
        // overlay layout.
        layout.addView(mapView, 0);

        // This map is recreated with every view, so markers tracked for an earlier view are
        // forgotten.
        markerModels = new HashMap<>();

        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.map_menu_deprecated).setVisibility(View.GONE);
        mapTypeButton = (ImageButton) view.findViewById(R.id.map_action_toggle_map_type);
        mapTypeButton.setOnClickListener(this);

        titleView = (TextView) view.findViewById(R.id.text_map_title);

        view.findViewById(R.id.button_map_legend).setOnClickListener(this);
        schoolPanel = view.findViewById(R.id.layout_property_panel);
        // Each view holder is stored as its panel's tag; showModelPanel and onClick read it back
        // by casting.
        schoolPanel.setTag(new SchoolViewHolder(schoolPanel));

        clusterPanel = view.findViewById(R.id.map_property_view);
        clusterPanel.setTag(new PropertyViewHolder(clusterPanel));
        clusterPanel.setOnClickListener(this);

        schoolPanel.setBackgroundColor(Color.WHITE);
        clusterPanel.setBackgroundColor(Color.WHITE);
        // Both panels start hidden; animatePanel compares against this visibility to decide
        // whether an animation is needed.
        schoolPanel.setVisibility(View.GONE);
        clusterPanel.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // An activity that does not implement the interface leaves the no-op listener in place.
        if (activity instanceof ContextualMapListener) {
            listener = (ContextualMapListener) activity;
        }
    }

    @Override
    public void onDetach() {
        // The no-op listener is restored before detaching, so later camera or click callbacks
        // don't reach the departing activity.
        listener = DEFAULT_LISTENER;

        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs on every resume, but the null check in initMap means setupMap runs only the
        // first time a map is available.
        initMap();
    }

    private void initMap() {
        if (map == null && getMap() != null) {
            map = getMap();
            setupMap();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.map_property_view:
                // The property comes from the last bind done in showModelPanel.
                PropertyViewHolder holder = (PropertyViewHolder) v.getTag();
                listener.onPropertySelected(holder.getProperty());
                break;
            case R.id.map_action_toggle_map_type:
                toggleMapType();
                break;
            case R.id.button_map_legend:
                showLegendDialog();
                break;
            case R.id.map_menu_deprecated:
                // -1 keeps the current zoom (see animateToLocation).
                moveToLocation(map.getMyLocation(), -1);
                break;
        }
    }

    private void showLegendDialog() {
        FragmentManager fm = getFragmentManager();
        // The tag lookup stops repeated taps from stacking dialogs, and the analytics event is
        // tracked only when a dialog is actually shown.
        if (fm.findFragmentByTag("legend-dialog") == null) {
            Analytics.INSTANCE.trackScreen(Analytics.AnalyticsEvent.CONTEXTUAL_MAP_INFO);
            LayoutDialogFragment dialog = LayoutDialogFragment.newInstance(R.layout.fragment_map_legend_dialog);
            dialog.show(fm, "legend-dialog");
        }
    }

    private void setupMap() {
        final MapWrapper map = getMap();
        if (map != null && initialPosition != null) {
            // The null model keeps the user marker out of markerModels, so clearMarkers leaves it
            // and clicks on it go to the cluster manager.
            addMarker(initialPosition, null, R.drawable.map_marker_user);

            map.moveCamera(CameraUpdates.newLatLngZoom(initialPosition, 13.0f));

            // Report the visible bounds whenever the camera changes
            map.setOnCameraChangeListener(new VisibleBoundsListener(this, map));
        } else {
            // Listen for location and move there
            this.map.setOnMyLocationChangeListener(new FirstLocationListener(this));
        }

        // When permission is granted this enables the my-location layer; otherwise it asks, and a
        // grant comes back through onRequestPermissionsResult.
        requestLocationPermission();

        // The fragment sees marker clicks first and forwards any marker it doesn't track to the
        // cluster manager.
        this.map.setOnMarkerClickListener(this);

        this.map.getUiSettings().setMyLocationButtonEnabled(false);

        // Add on click listener(to hide menus)
        this.map.setOnMapClickListener(new MapClickListener(this));

        // The guard builds the selector and cluster manager only once per fragment instance.
        if (clusterManager == null) {
            Context context = getActivity().getApplicationContext();

            propertySelector = new BoundsHelper<>();

            clusterManager = new ClusterManager<>(context, getMap());
            clusterManager.setRenderer(new PropertyClusterRenderer(getActivity().getApplicationContext(),
                    getMap(), clusterManager));

            clusterManager.setAlgorithm(new PreCachingAlgorithmDecorator(new PropertyClusterAlgorithm<PropertyOverview>()));
            clusterManager.setOnClusterClickListener(new ClusterClickListener(this));
            clusterManager.setOnClusterItemClickListener(new ClusterItemClickListener(this));
        }
    }

    public void focusOnModel(ContextualMapModel model) {
        // Zooms to level 16 before binding and sliding in the matching panel.
        moveToZoom(model.getPosition(), 16);
        showModelPanel(model);
    }

    public void moveToZoom(LatLng pos, int zoom) {
        MapWrapper map = getMap();
        if (map != null) {
            map.moveCamera(CameraUpdates.newLatLngZoom(pos, zoom));
        }
    }

    public void showItems(LatLng pos, SchoolMarker[] schools) {
        // Zoom in/pan to current search location

        // Ensure all markers are in view,zoom out if needed
        MapWrapper map = getMap();
        if (map != null) {
            // Animates to zoom 15, then fitBoundsDelayed checks after 1050 ms and keeps zooming
            // out until all schools fit.
            map.animateCamera(CameraUpdates.newLatLngZoom(pos, 15.0f));

            // Zoom out afterwards if any school is off screen
            fitBoundsDelayed(map, schools, 1000);
        }
    }

    void fitBoundsDelayed(MapWrapper map, SchoolMarker[] schools, int delay) {
        // new Handler() binds to the calling thread's looper, so this must be called on a looper
        // thread; the extra 50 ms lets the camera animation of the given length finish first.
        new Handler().postDelayed(new BoundsFitRunnable(this, map, schools), delay + 50);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // School markers show their panel and are consumed; other markers go to the cluster
        // manager and return false.
        boolean consumed = true;
        if (markerModels.containsKey(marker)) {
            showModelPanel(markerModels.get(marker));
        } else {
            clusterManager.onMarkerClick(marker);
            consumed = false;
        }

        return consumed;
    }


    void moveToLocation(Location location, float zoom) {
        // The location is dereferenced, so it must be non-null.
        LatLng position = new LatLng(location.getLatitude(), location.getLongitude());

        animateToLocation(position, zoom);
    }

    void animateToLocation(LatLng position, float zoom) {
        if (position != null) {
            // A zoom of -1 means keep the current zoom; for example, with the camera at 12.5,
            // passing -1 moves to the new position at 12.5.
            CameraUpdate update = CameraUpdates.newLatLngZoom(position,
                    zoom != -1 ? zoom : map.getCameraPosition().zoom);

            // The camera jumps rather than animates, despite the method's name.
            map.moveCamera(update);
        }
    }

    private void toggleMapType() {
        // Switches between map types 1 and 2; any current type other than 2 switches to 2, and the
        // button image follows the previous type.
        boolean isHybrid = map.getMapType() == 2;
        map.setMapType(isHybrid ? 1 : 2);

        mapTypeButton.setImageResource(isHybrid ? R.drawable.map_button_hybridsatellite
                : R.drawable.map_button_standardsatellite);
    }

    void hidePanels(final Runnable onDone) {
        // At most one panel is hidden, with the cluster panel checked first; if neither is
        // visible, onDone runs straight away.
        if (clusterPanel.getVisibility() == View.VISIBLE) {
            setClusterPanelVisible(false, onDone);
        } else if (schoolPanel.getVisibility() == View.VISIBLE) {
            setSchoolPanelVisible(false, onDone);
        } else if (onDone != null) {
            onDone.run();
        }
    }

    /**
     * If the cluster panel is up, it slides out first and ShowSchoolPanelRunnable then repeats this
     * request, so both panels are never shown together.
     */
    void setSchoolPanelVisible(boolean visible, Runnable onDone) {
        if (visible && clusterPanel.getVisibility() == View.VISIBLE) {
            animatePanel(false, clusterPanel, new ShowSchoolPanelRunnable(this, onDone));
        } else {
            animatePanel(visible, schoolPanel, onDone);
        }
    }

    /**
     * Mirror of setSchoolPanelVisible for the cluster panel.
     */
    final void setClusterPanelVisible(boolean visible, Runnable onDone) {
        if (visible && schoolPanel.getVisibility() == View.VISIBLE) {
            animatePanel(false, schoolPanel, new ShowClusterPanelRunnable(this, onDone));
        } else {
            animatePanel(visible, clusterPanel, onDone);
        }
    }

    private void animatePanel(boolean visible, View view, Runnable onDone) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        // When the view is already in the target state there is no animation, and onDone runs
        // synchronously.
        if (visibility == view.getVisibility()) {
            if (onDone != null) {
                onDone.run();
            }

            return;
        }

        int animationId = visible ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
        Animation animation = AnimationUtils.loadAnimation(getActivity(), animationId);
        // Stops any slide still running on this view before starting the new one.
        view.clearAnimation();

        // The listener sets VISIBLE at the start of a show and GONE at the end of a hide, so
        // during a slide-out the panel still reads as visible.
        animation.setAnimationListener(new PanelSlideListener(this, visible, view, onDone));

        view.startAnimation(animation);
    }

    protected void clearMarkers() {
        // Without a map nothing is removed and the tracked markers are kept.
        if (getMap() != null) {
            for (Marker marker : markerModels.keySet()) {
                marker.remove();
            }

            markerModels.clear();
        }
    }

    protected void addMarker(LatLng position, ContextualMapModel model, int iconResource) {
        if (getMap() != null) {
            MarkerOptions options = new MarkerOptions()
                    .icon(MarkerIcons.fromResource(iconResource))
                    .position(position);

            Marker marker = getMap().addMarker(options);
            // Markers without a model are not tracked, so clearMarkers never removes them.
            if (model != null) {
                markerModels.put(marker, model);
            }
        }
    }

    /**
     * Property models use the cluster panel and school models the school panel. A model with
     * neither does nothing.
     */
    final void showModelPanel(ContextualMapModel model) {
        // When a model has both, the property overview wins.
        if (model.getOverview() != null) {
            PropertyViewHolder holder = (PropertyViewHolder) clusterPanel.getTag();
            holder.bind(model.getOverview(), true);

            setClusterPanelVisible(true, null);
        } else if (model.getSearchResult() != null) {
            SchoolViewHolder holder = (SchoolViewHolder) schoolPanel.getTag();
            holder.bind(model.getSearchResult());

            setSchoolPanelVisible(true, null);

            // Move the map to the location
            getMap().moveCamera(CameraUpdates.newLatLng(model.getPosition()));
        }
    }

    protected boolean openClusterList(Cluster<PropertyOverview> cluster) {
        Collection<PropertyOverview> properties = cluster.getItems();

        Intent intent = new Intent(getActivity(), PropertyOverviewActivity.class);
        // The items are copied into an ArrayList so they can go into the intent as a Serializable
        // extra.
        intent.putExtra(PropertyListFragment.ARG_PROPERTIES, new ArrayList<>(properties));
        intent.putExtra("extra-short-version", true);
        startActivity(intent);

        // true tells the cluster manager the click was handled.
        return true;
    }

    public void updateModels(ContextualMapModel[] models, SearchMapActivity.ListMode mode) {
        // Remove all markers
        if (mode == SearchMapActivity.ListMode.SCHOOLS) {
            clearMarkers();

            // Add new markers(with models)
            if (models != null) {
                for (ContextualMapModel model : models) {
                    // In school mode each model is expected to carry a search result, since it is
                    // dereferenced here.
                    SchoolMarker school = model.getSearchResult();
                    int iconId = school.getIconResource();
                    if (iconId != -1) {
                        addMarker(school.getPosition(), model, iconId);
                    }
                }
            }
        } else {
            if (models != null) {
                List<PropertyOverview> items = new ArrayList<>();
                for (ContextualMapModel model : models) {
                    items.add(model.getOverview());
                }

                // Use the selector to update the items!
                 BoundsHelper.SelectionResult<PropertyOverview> result = propertySelector.update(items);
                for (PropertyOverview item : result.getAdded()) {
                    clusterManager.addItem(item);
                }

                clusterManager.removeItems(result.getRemoved());
                clusterManager.onCameraChange(getMap().getCameraPosition());
            } else {
                // With no models, the selector and the cluster manager are both emptied so they
                // stay in step.
                propertySelector.clear();
                clusterManager.clearItems();
            }

            // Re-clusters after either property branch so the rendered clusters match the new
            // items.
            clusterManager.cluster();
        }
    }

    void setTitle(String title) {
        titleView.setText(title);
    }

    // Intercept the back press 
    @Override
    public boolean consumeBack() {
        boolean consumed = false;
        // Back is consumed only while a panel is showing, and then only one panel is hidden per
        // press.
        if (clusterPanel.getVisibility() == View.VISIBLE || schoolPanel.getVisibility() == View.VISIBLE) {
            hidePanels(null);
            consumed = true;
        }

        return consumed;
    }

    private void requestLocationPermission() {
        int permissionCheck = PermissionsUtil.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        if (map != null && permissionCheck == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        } else {
            // 1124 is the request code that onRequestPermissionsResult matches.
            PermissionsUtil.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1124);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1124) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // On a grant the check runs again and now enables the location layer; a denial
                // leaves it off and does not ask again.
                requestLocationPermission();
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
