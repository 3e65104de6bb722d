/*
 * Keeps the map fragment's options menu in step with the navigation drawer. Opening the drawer
 * turns the fragment's menu on. Closing it turns the menu off and refreshes the map. Both rebuild
 * the activity's options menu, and slide and state changes are ignored.
 */
package app.property;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

import nz.co.qv.app.ui.PropertySearchActivity;

public class DrawerStateListener implements DrawerLayout.DrawerListener {
    private final PropertySearchActivity activity;

    public DrawerStateListener(PropertySearchActivity upstream) {
        activity = upstream;
    }

    @Override
    public void onDrawerSlide(View view, float percent) {
        // no-op
    }

    @Override
    public void onDrawerOpened(View view) {
        PropertySearchActivity.getMapFragment(activity).setHasOptionsMenu(true);
        // Rebuilding the menu makes the new setHasOptionsMenu value take effect at once.
        activity.invalidateOptionsMenu();
    }

    @Override
    public void onDrawerClosed(View view) {
        PropertySearchActivity.getMapFragment(activity).setHasOptionsMenu(false);
        activity.invalidateOptionsMenu();
        PropertySearchActivity.refreshMap(activity);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        // no-op
    }
}
