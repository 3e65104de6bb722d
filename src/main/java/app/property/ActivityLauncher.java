/*
 * Launches activities with a plain startActivity on the held activity. The transition view and
 * name are ignored, isEnabled always reports false, and applyAlpha and reset do nothing.
 */
package app.property;

import android.content.Intent;
import android.view.View;

public class ActivityLauncher {

    final BaseActivity activity;

    ActivityLauncher(BaseActivity activity) {
        this.activity = activity;
    }

    public void applyAlpha(View view, float a) {
        //does nothing
    }

    public void launch(Intent intent, View transitionView, String transitionName) {
        activity.startActivity(intent);
    }
    public boolean isEnabled() {
        return false;
    }

    public void reset() {

    }
}
