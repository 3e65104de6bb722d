/*
 * A page-change listener that can also be given a ViewPager and another page-change listener.
 */
package app.property;

import android.support.v4.view.ViewPager;

public interface ViewPagerHost extends ViewPager.OnPageChangeListener {
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
    void setViewPager(ViewPager view);
}
