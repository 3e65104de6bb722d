package app.property;

import android.view.ViewTreeObserver;

/**
 * Sizes the overview's header from the photo pager's width after each layout pass.
 */
class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final PropertyOverviewFragment fragment;

    LayoutListener(PropertyOverviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        fragment.updateLayout();
    }
}
