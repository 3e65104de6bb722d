// Stand-in for Google Play services' availability check and error dialogs, under the name the app
// uses in app.property (Play services is not served here). Location runs over Android's
// LocationManager, so the services count as available wherever that exists.
package app.property;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class PlayServicesUtil {
    private PlayServicesUtil() {}

    public static int isAvailable(Context context) {
        return context.getSystemService(Context.LOCATION_SERVICE) != null
                ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }

    /** A dialog telling the user what is wrong, or null when the code is not one the user can fix. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            case ConnectionResult.SERVICE_DISABLED:
            case ConnectionResult.SERVICE_INVALID:
                return new AlertDialog.Builder(activity)
                        .setMessage(activity.getString(R.string.play_services_unavailable, errorCode))
                        .setPositiveButton(android.R.string.ok, null)
                        .create();
            default:
                return null;
        }
    }
}
