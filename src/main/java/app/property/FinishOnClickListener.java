/*
 * Closes the property detail activity when the dialog button is pressed, reaching it through the
 * listener that showed the dialog.
 */
package app.property;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {

    final
    PropertyActivityListener listener;

    FinishOnClickListener(PropertyActivityListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.activity.finish();
    }

}
