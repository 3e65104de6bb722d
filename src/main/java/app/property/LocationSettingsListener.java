/*
 * Handles the settings button of CompassFragment's GPS-disabled dialog by opening the system
 * location source settings from the fragment.
 */
package app.property;

import android.content.DialogInterface;
import android.content.Intent;

class LocationSettingsListener implements DialogInterface.OnClickListener {

    final CompassFragment fragment;

    LocationSettingsListener(CompassFragment fragment) {
        this.fragment=fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        fragment.startActivity(intent);
    }
}
