package app.property;

import android.app.ActionBar;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

/**
 * Menu item 1 screen, hosting NearbyPropertiesFragment.
 */
public class CameraActivity extends SingleFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLauncher is only valid after super.onCreate has created it.
        getLauncher().reset();
        //make the action bar transparent
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // The screen view is tracked only on a fresh start, not when state is restored.
        if (savedInstanceState == null) {
            Analytics.INSTANCE.trackScreen(Analytics.AnalyticsEvent.CAMERA_VIEW);
        }
    }

    @Override
    protected Fragment createFragment() {
        return new NearbyPropertiesFragment();
    }

    @Override
    public int currentItemId() {
        return 1;
    }

    @Override
    public boolean hasMenu() {
        return true;
    }

    /**
     * Gives a BackInterceptor fragment the first chance to handle back, for example to hide an
     * overlay.
     */
    @Override
    public void onBackPressed() {
        Fragment f = getFragment();
        /** allows us to give our fragment a chance to hide overlay if it is visible */
        if(f != null && (f instanceof BackInterceptor) && ((BackInterceptor) f).consumeBack()){
            //do nothing
        }else{
            super.onBackPressed();
        }

    }
}
