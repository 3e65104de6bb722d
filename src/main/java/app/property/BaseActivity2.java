package app.property;

import android.app.Activity;

/**
 * The activity below BaseActivity: a platform Activity with the action bar style its screens ask
 * for.
 */
public abstract class BaseActivity2 extends Activity {

    /** How depth under the action bar is drawn on this device (PropertyOverviewFragment). */
    public ActionBarStyle getActionBarStyle() {
        return new ActionBarStyle();
    }
}
