/*
 * Records an analytics screen view for each tab switch; any tab other than recently sold is
 * tracked as the schools list.
 */
package app.property;

import android.widget.TabHost;

class TabChangeListener implements TabHost.OnTabChangeListener {
    final ListTabsFragment owner;

    TabChangeListener(ListTabsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onTabChanged(String tabId) {
        if (ListTabsFragment.RECENT_TAG.equals(tabId)) {
            Analytics.INSTANCE.trackScreen(Analytics.AnalyticsEvent.RECENTLY_SOLD_LIST);
        } else {
            Analytics.INSTANCE.trackScreen(Analytics.AnalyticsEvent.SCHOOLS_LIST);
        }
    }
}
