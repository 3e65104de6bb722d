package app.property;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.List;

/**
 * One pager page: the property pin plus the suburb boundary polygon, loaded by id.
 */
public class BoundaryMapFragment extends ToggleFragment implements MapReadyCallback, LoaderManager.LoaderCallbacks<List<LatLng>> {

    private static final String EXTRA_SUBURB_ID = FieldNames.of(BoundaryMapFragment.class, "EXTRA_SUBURB_ID");
    private static final String EXTRA_PROPERTY_LOCATION = FieldNames.of(BoundaryMapFragment.class, "EXTRA_PROPERTY_LOCATION");

    /**
     * Stays -1 when no id is given. onCreateLoader then creates no loader.
     */
    private long suburbId = -1;
    MapHostView mapView;
    View emptyView;
    private MapWrapper map;
    private LatLng location;
    /**
     * A boundary loaded before the map was ready. onMapReady draws it.
     */
    private List<LatLng> pendingBoundary;

    @Override
    public void onLoadFinished(Loader<List<LatLng>> loader, List<LatLng> boundaries) {
        onBoundariesLoaded(loader, boundaries);
    }

    public static BoundaryMapFragment newInstance(long suburbId, LatLng location) {
        Bundle arguments = new Bundle();
        arguments.putLong(EXTRA_SUBURB_ID, suburbId);
        arguments.putParcelable(EXTRA_PROPERTY_LOCATION, location);

        BoundaryMapFragment fragment = new BoundaryMapFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            suburbId = arguments.getLong(EXTRA_SUBURB_ID, suburbId);
            location = arguments.getParcelable(EXTRA_PROPERTY_LOCATION);
        }

        // Done before onViewCreated creates the map view.
        MapsSetup.initialize(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_suburb_map, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapView = (MapHostView) view.findViewById(R.id.suburb_map);
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        emptyView = view.findViewById(R.id.suburb_progress);
        // Id 100 identifies this loader. Restarting it fetches the boundary again each time the
        // view is created.
        getLoaderManager().restartLoader(100, null, this);
        // Hidden until MapRevealRunnable cross-fades it in after the camera has moved.
        mapView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume() {
        // The map view needs the fragment's lifecycle calls passed on to it, in this order
        // relative to super.
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Callback that is invoked when the map is ready to be used.
     *
     * @param map A representation of the map
     */
    @Override
    public void onMapReady(MapWrapper map) {
        this.map = map;

        this.map.setMyLocationEnabled(false);

        MapUiSettings settings = this.map.getUiSettings();
        settings.setZoomControlsEnabled(false);
        settings.setCompassEnabled(false);
        // The marker and map click handlers both do nothing.
        this.map.setOnMarkerClickListener(new MarkerClickListener(this));
        this.map.setOnMapClickListener(new NoOpMapClickListener(this));

        if (location != null) {
            MarkerOptions markerOptions = new MarkerOptions()
                    .icon(MarkerIcons.fromResource(R.drawable.details_pin))
                    .position(location);
            this.map.addMarker(markerOptions);
            // Zoom level 14 around the property. drawBoundary later moves the camera to fit the
            // boundary.
            this.map.moveCamera(CameraUpdates.newLatLngZoom(location, 14.0f));
        }

        if (pendingBoundary != null) {
            drawBoundary(pendingBoundary);
            pendingBoundary = null;
        }
    }

    /**
     * Instantiate and return a new Loader for the given ID.
     *
     * @param id   The ID whose loader is to be created.
     * @param args Any arguments supplied by the caller.
     * @return Return a new Loader instance that is ready to start loading.
     */
    @Override
    public Loader<List<LatLng>> onCreateLoader(int id, Bundle args) {
        // Only positive ids have a boundary to request.
        if (suburbId > 0) {
            return new SuburbBoundaryLoader(getActivity(), fi.ˊ.ˎ(), suburbId);
        }
        return null;
    }

    public void onBoundariesLoaded(Loader<List<LatLng>> loader, List<LatLng> boundaries) {
        // A null or empty list draws nothing: the progress view goes and the message shows. Before
        // the map is ready the boundary waits for onMapReady.
        if (boundaries != null && boundaries.size() != 0) {
            if (map != null) {
                drawBoundary(boundaries);
            } else {
                pendingBoundary = boundaries;
            }
        } else {
            emptyView.setVisibility(View.GONE);
            UiUtils.showToast(getActivity(), R.string.suburb_boundary_missing);
        }
    }

    private void drawBoundary(List<LatLng> boundary) {
        PolygonOptions polygon = new PolygonOptions()
                .addAll(boundary)
                .fillColor(getResources().getColor(R.color.polygon_fill))
                .strokeColor(getResources().getColor(R.color.common_action_bar_splitter));

        // This uses map, which is set in onMapReady.
        map.addPolygon(polygon);

        // Starts from the opposite extremes so the first point sets all four limits. Example: the
        // points (-36.8, 174.7) and (-36.9, 174.8) give the box from (-36.9, 174.7) to (-36.8,
        // 174.8).
        double minLat = 90, maxLat = -90;
        double minLong = 180, maxLong = -180;
        for (LatLng point : boundary) {
            if (minLat > point.latitude) {
                minLat = point.latitude;
            }
            if (maxLat < point.latitude) {
                maxLat = point.latitude;
            }
            if (minLong > point.longitude) {
                minLong = point.longitude;
            }
            if (maxLong < point.longitude) {
                maxLong = point.longitude;
            }
        }
        // The page margin is reused as the padding around the bounds.
        CameraUpdate boundaryUpdate = CameraUpdates.newLatLngBounds(
                new LatLngBounds(new LatLng(minLat, minLong), new LatLng(maxLat, maxLong)),
                getResources().getDimensionPixelSize(R.dimen.viewpager_margin));
        map.moveCamera(boundaryUpdate);

        // The reveal waits one medium animation time after the camera move.
        mapView.postDelayed(new MapRevealRunnable(this),
                getResources().getInteger(android.R.integer.config_mediumAnimTime));
    }

    /**
     * Called when a previously created loader is being reset, and thus making its data unavailable.
     * The application should at this point remove any references it has to the Loader's data.
     *
     * @param loader The Loader that is being reset.
     */
    @Override
    public void onLoaderReset(Loader<List<LatLng>> loader) {

    }
}
