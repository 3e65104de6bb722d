/*
 * Returns true only when Play services report success. For the four listed error results it shows
 * the library's error dialog, and cancelling that dialog finishes the activity. Any other result
 * returns false without showing a dialog.
 */
package app.property;

import android.app.Activity;
import android.app.Dialog;

import com.google.android.gms.common.ConnectionResult;

public class PlayServicesChecker {
    public static boolean checkPlayServices(final Activity activity) {
        int result = PlayServicesUtil.isAvailable(activity);
        switch (result) {
            case ConnectionResult.SUCCESS:
                return true;
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_INVALID:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            case ConnectionResult.SERVICE_DISABLED:
                // Request code 0 is passed for the dialog's resolution activity.
                Dialog dialog = PlayServicesUtil.getErrorDialog(result, activity, 0);
                dialog.setOnCancelListener(new FinishOnCancelListener(activity));
                dialog.show();
                break;
        }
        return false;
    }
}
