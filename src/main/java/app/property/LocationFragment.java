package app.property;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationRequest;

/**
 * Provides location services. This class abstracts boilerplate code of Google Play Services and
 * creates a simple abstraction for clients to use.
 */
public abstract class LocationFragment extends Fragment
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Also used as the tag for the error DialogFragment.
     */
    private static final String TAG = AppLog.classTag(LocationFragment.class);

    // request code for resolving Google Play services connection errors
    private static final int PLAY_SERVICES_CONNECT = 9000;

    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    private Location lastLocation;

    /**
     * Requests updates every 5 s, but accepts them as often as every 1 s.
     */
    @Override
    public void onCreate(Bundle b){
        super.onCreate(b);

        locationRequest = LocationRequest.create();
        // update interval for active location
        locationRequest.setInterval(5000);
        // balance accuracy against power use
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        locationRequest.setFastestInterval(1000);

        // Built from getActivity(), so the fragment must already be attached when onCreate runs.
        // Connecting happens later, through connectApiClient.
        apiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    /**
     * Updates are removed only while connected, then the client disconnects. Nothing here
     * reconnects on resume; connectApiClient has to be called again.
     */
    @Override
    public void onPause(){
        if(apiClient.isConnected()) {
            removeLocationUpdates();
        }
        apiClient.disconnect();
        super.onPause();
    }

    /**
     * Once connected, onConnected requests updates.
     */
    protected void connectApiClient(){
        apiClient.connect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        requestLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int cause){
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Google Play services can resolve some errors it detects.
        // If the error has a resolution, try sending an Intent to
        // start a Google Play services activity that can resolve
        // error.
        if (result.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                result.startResolutionForResult(getActivity(), PLAY_SERVICES_CONNECT);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            // If no resolution is available, display an error dialog
            showErrorDialog(result.getErrorCode());
        }
    }

    /**
     * Only logs the result. A successful resolution does not reconnect the client.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        switch (requestCode) {
            // If the request code matches the code sent in onConnectionFailed
            case PLAY_SERVICES_CONNECT:

                switch (resultCode) {
                    // If Google Play services resolved the problem
                    case Activity.RESULT_OK:
                        AppLog.debug(TAG
                                , getString(R.string.l_camera_result_ok));
                        AppLog.debug(TAG, getString(R.string.l_activity_request_code,requestCode));
                        return;
                    default:
                        AppLog.debug(TAG, getString(R.string.l_camera_result_default));
                        AppLog.debug(TAG, getString(R.string.l_activity_request_code, requestCode));
                        return;
                }
            default:
                break;
        }
        AppLog.debug(TAG, getString(R.string.l_activity_request_code,requestCode));
    }

    /**
     * Subclasses that override this must call super, or getLastLocation stops updating.
     */
    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
    }

    /**
     * Null until the first update arrives.
     */
    protected Location getLastLocation(){
        return lastLocation;
    }

    private void requestLocationUpdates(){
        // Without fine-location permission, no updates are requested and the user is not prompted.
        if(PermissionsUtil.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient,locationRequest,this);
    }

    private void removeLocationUpdates(){
        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
    }

    /**
     * Show a dialog returned by Google Play services for the
     * connection error code
     * @param errorCode an error code returned from onConnectionFailed
     */
    private void showErrorDialog(int errorCode) {

        // Get the error dialog from Google Play services
        Dialog errorDialog = PlayServicesUtil.getErrorDialog(
                errorCode,
                getActivity(),
                PLAY_SERVICES_CONNECT);

        // If Google Play services can provide an error dialog
        if (errorDialog != null) {
            // Create a new DialogFragment for the error dialog
            ErrorDialogFragment errorFragment =
                    new ErrorDialogFragment();
            // Set the dialog in the DialogFragment
            errorFragment.setDialog(errorDialog);
            // Show the error dialog in the DialogFragment
            errorFragment.show(
                    getFragmentManager(),
                    TAG);
        }
    }

    /**
     * Define a DialogFragment to display the error dialog generated in
     * showErrorDialog.
     */
    public static class ErrorDialogFragment extends DialogFragment {

        // Holds the error dialog
        private Dialog dialog;

        /**
         * Default constructor. Sets the dialog field to null
         */
        public ErrorDialogFragment() {
            super();
            dialog = null;
        }

        /**
         * Set the dialog to display
         *
         * @param dialog An error dialog
         */
        public void setDialog(Dialog dialog) {
            this.dialog = dialog;
        }

        /*
         * This method must return a Dialog to the DialogFragment.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return dialog;
        }
    }
}
