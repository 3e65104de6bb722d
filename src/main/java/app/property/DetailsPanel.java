package app.property;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The suburb screen's panel of details; SuburbFragment moves it down by its top margin.
 */
public class DetailsPanel extends FrameLayout {

    public DetailsPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
