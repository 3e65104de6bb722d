package app.property;

import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * How a screen shows depth under its action bar: from Lollipop views cast their own shadow
 * through elevation, so a drawn shadow view is not needed.
 */
public class ActionBarStyle {

    /** True when elevation draws the shadow, so a drawn shadow view stays hidden. */
    public boolean hasElevation() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** Lifts the view by the given number of pixels. */
    public void setElevation(View view, float elevation) {
        ViewCompat.setElevation(view, elevation);
    }
}
