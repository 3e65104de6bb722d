package app.property;

import android.app.Activity;

/**
 * The activity below BaseActivity: a platform Activity that hands its action bar out as u1d48
 * and asks for window features, under the names its subclasses use.
 */
public abstract class BaseActivity2 extends Activity {

    /** Null when the window has no action bar. */
    public u1d48 getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new u1d48(bar);
    }

    public u1d48 ˋ() {
        return getSupportActionBar();
    }

    public u1d48 ʽ() {
        return getSupportActionBar();
    }

    /** Only works before the content is set, so callers run it ahead of super.onCreate. */
    public boolean supportRequestWindowFeature(int featureId) {
        return requestWindowFeature(featureId);
    }

    public boolean a_(int featureId) {
        return supportRequestWindowFeature(featureId);
    }

    /** How depth under the action bar is drawn on this device (PropertyOverviewFragment). */
    public ActionBarStyle getActionBarStyle() {
        return new ActionBarStyle();
    }
}
