/*
 * A dialog cancel listener that finishes the given activity, so cancelling the dialog, such as the
 * Play services error dialog, closes the screen.
 */
package app.property;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishOnCancelListener implements DialogInterface.OnCancelListener {

    final Activity activity;

    FinishOnCancelListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activity.finish();
    }
}
