/*
 * Looks up the location text, with ", NZ" appended, through Geocoder. The first match is handed
 * back as the host activity's result, and the activity is finished. With no match or an
 * IOException it shows an error toast and leaves the activity open. Either way, LoadingResetTask
 * is posted to the host's handler to stop the refreshing state.
 */
package app.property;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import java.io.IOException;
import java.util.List;

import nz.co.qv.app.R;

class GeocodeTask implements Runnable {
    final PropertySearchActivity2 host;
    private final LocationArea place;

    GeocodeTask(PropertySearchActivity2 upstream, LocationArea entry) {
        host = upstream;
        place = entry;
    }

    @Override
    public void run() {
        Intent intent = new Intent(PropertySearchActivity2.ACTION_ADDRESS);
        Geocoder geocoder = new Geocoder(host);
        try {
            // Asks for at most one match, so only the best address is ever used.
            List<Address> addrs = geocoder.getFromLocationName(place.getDisplayText() + ", NZ", 1);
            if (addrs == null || addrs.isEmpty()) {
                host.showToast(R.string.error_location);
                return;
            }

            Address address = addrs.get(0);
            intent.putExtra(PropertySearchActivity2.EXTRA_ADDRESS, address);
            host.setResult(Activity.RESULT_OK, intent);
            host.finish();
        } catch (IOException e) {
            Log.e(PropertySearchActivity2.TAG, "error-retrieve-location", e);
            host.showToast(R.string.error_location);
        } finally {
            // This also runs after the early return for no match, so refreshing is turned off on
            // every path.
            host.handler.post(new LoadingResetTask(this));
        }
    }
}
