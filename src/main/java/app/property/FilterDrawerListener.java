package app.property;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * The FilterDrawerListener class details the methods performed
 * depending on the State of the Drawer element of the Search
 * Map Activity
 */
class FilterDrawerListener implements DrawerLayout.DrawerListener {
  final SearchMapActivity host;

  /**
   * Default constructor that keeps a reference to the hosting activity
   *
   * @param host The activity that owns the drawer
   */
  FilterDrawerListener(SearchMapActivity host) {
    this.host = host;
  }

  /**
   * To be called while the drawer slides. However, it
   * is currently an empty method
   */
  @Override
  public void onDrawerSlide(View view, float slideOffset) {
  }

  @Override
  public void onDrawerOpened(View view) {
    // While the drawer is open the search tabs add their items to the options menu; invalidating
    // makes the activity rebuild the menu so the change shows at once.
    host.searchTabs.setHasOptionsMenu(true);
    host.invalidateOptionsMenu();
  }

  @Override
  public void onDrawerClosed(View view) {
    // Closing reverses the open case: menu items are withdrawn, the menu is rebuilt, and only then
    // are the tabs refreshed.
    host.searchTabs.setHasOptionsMenu(false);
    host.invalidateOptionsMenu();
    host.searchTabs.applyPendingAction();
  }

  /**
   * To be called during a onDrawerStateChanged event. However, it
   * is currently an empty method
   */
  @Override
  public void onDrawerStateChanged(int newState) {
    // No action.
  }
}
