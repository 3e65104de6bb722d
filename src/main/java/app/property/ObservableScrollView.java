/*
 * A ScrollView that reports each scroll change to its registered listeners as the horizontal and
 * vertical change since the previous position.
 */
package app.property;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.util.ArrayList;

public class ObservableScrollView extends ScrollView {
    private final ArrayList<ScrollListener> scrollListeners = new ArrayList<>();

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Each delta is new minus old, so scrolling from t=100 to t=140 reports deltaY = 40;
        // listeners run in the order they were added.
        for (ScrollListener listener : scrollListeners)
            listener.onScrolled(l - oldl, t - oldt);
    }

    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    public void addScrollListener(ScrollListener listener) {
        // A listener already in the list (by equals) is not added again, so no listener is called
        // twice per scroll.
        if (!scrollListeners.contains(listener))
            scrollListeners.add(listener);
    }

    public static interface ScrollListener {
        void onScrolled(int deltaX, int deltaY);
    }
}
