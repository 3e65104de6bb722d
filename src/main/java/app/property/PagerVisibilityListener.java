/*
 * Reacts to walkthrough page selection. Before the last page it cross-fades the bottom bar in and
 * hides the terms checkbox; on the last page it cross-fades the start button in and shows the
 * checkbox.
 */
package app.property;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Switches visibility of start actions when the last page is reached.
 */
class PagerVisibilityListener implements ViewPager.OnPageChangeListener {

    final WalkthroughActivity owner;

    PagerVisibilityListener(WalkthroughActivity walkthrough) {
        owner = walkthrough;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The last index is count - 1. With 4 pages, positions 0 to 2 take this branch and 3 takes
        // the else.
        if (position < owner.pager.getAdapter().getCount() - 1) {
            // The visibility checks skip the animation when the target view is already showing, so
            // moving between pages on the same side doesn't fade again.
            if (owner.bottomBar.getVisibility() != View.VISIBLE) {
                UiUtils.crossFade(owner.bottomBar, owner.startButton, true);
                UiUtils.setVisibilityAnimated(owner.termsCheckBox, false, View.INVISIBLE);
            }
        } else if (owner.startButton.getVisibility() != View.VISIBLE) {
            UiUtils.crossFade(owner.startButton, owner.bottomBar, true);
            UiUtils.setVisibilityAnimated(owner.termsCheckBox, true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
