package app.property;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * A pull-to-refresh layout that asks its callback whether the content can still scroll up, for
 * content whose scrolling view is not the layout's direct child. Without a callback it keeps the
 * layout's own check.
 */
public class ChildScrollSwipeRefreshLayout extends SwipeRefreshLayout {

    public interface CanChildScrollUpCallback {
        boolean canChildScrollUp();
    }

    private CanChildScrollUpCallback callback;

    public ChildScrollSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanChildScrollUpCallback(CanChildScrollUpCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean canChildScrollUp() {
        return callback != null ? callback.canChildScrollUp() : super.canChildScrollUp();
    }
}
