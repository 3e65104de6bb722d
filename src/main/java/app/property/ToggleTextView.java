/*
 * A CheckedTextView that toggles its checked state on every click and still calls any click
 * listener a caller sets.
 */
package app.property;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;

public class ToggleTextView extends CheckedTextView {
    View.OnClickListener clickListener;

    public ToggleTextView(Context context) {
        super(context);
        initClickListener();
    }

    public ToggleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClickListener();
    }

    public ToggleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initClickListener();
    }

    private void initClickListener() {
        // Calls super to install the internal listener, because this class's own override would
        // only store it.
        super.setOnClickListener(new ToggleClickListener(this));
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Stores the caller's listener for ToggleClickListener to call after toggling, instead of
        // replacing the internal one; passing null clears it.
        clickListener = l;
    }
}
