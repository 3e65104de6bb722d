package app.property;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Sizes the overview's header from the photo pager's width after a layout pass that changed the
 * sizes it depends on. Passes that change nothing are skipped: the action bar title that
 * updateLayout sets through the host lays out again, and would otherwise come back here at once.
 */
class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final PropertyOverviewFragment fragment;
    private int width = -1;
    private int height = -1;
    private int headerHeight = -1;

    LayoutListener(PropertyOverviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        View view = fragment.getView();
        if (view == null) {
            return;
        }
        View content = ((ViewGroup) view.findViewById(R.id.scrollView)).getChildAt(0);
        int header = view.findViewById(R.id.headerView).getHeight();
        if (content.getWidth() != width || content.getHeight() != height || header != headerHeight) {
            width = content.getWidth();
            height = content.getHeight();
            headerHeight = header;
            fragment.updateLayout();
        }
    }
}
