// Stand-in for Google Maps' map fragment, under the name the app uses in app.property (the maps SDK
// is not served here): its view is a MapHostView, getMap() answers from onCreateView on, and a
// map-ready callback set before then runs once the view exists.
package app.property;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMapOptions;

public class BaseMapFragment extends Fragment {
    private static final String ARG_OPTIONS = "MapOptions";

    private MapHostView mapView;
    private MapReadyCallback mapReadyCallback;

    public static BaseMapFragment newInstance(GoogleMapOptions options) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARG_OPTIONS, options);
        BaseMapFragment fragment = new BaseMapFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public void setMapReadyCallback(MapReadyCallback callback) {
        mapReadyCallback = callback;
        if (mapView != null) {
            mapView.getMapAsync(callback);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GoogleMapOptions options = getArguments() != null ? (GoogleMapOptions) getArguments().getParcelable(ARG_OPTIONS) : null;
        mapView = new MapHostView(getActivity(), options);
        if (mapReadyCallback != null) {
            mapView.getMapAsync(mapReadyCallback);
        }
        return mapView;
    }

    /** Null until the fragment has its view. */
    public MapWrapper getMap() {
        return mapView != null ? mapView.getMap() : null;
    }
}
