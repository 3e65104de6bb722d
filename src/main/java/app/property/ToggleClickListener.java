/*
 * Click handler that first flips the owning ToggleTextView's checked state, then forwards the
 * click to the caller's listener if one is set.
 */
package app.property;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {
    final ToggleTextView owner;

    ToggleClickListener(ToggleTextView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.toggle();
        if (owner.clickListener != null)
            owner.clickListener.onClick(view);
    }
}
