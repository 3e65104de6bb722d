/*
 * Sets the details view to GONE when the hide animation ends, so it fades out fully before leaving
 * the layout.
 */
package app.property;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class DetailsHideListener extends AnimatorListenerAdapter {

    final SuburbFragment owner;

    DetailsHideListener(SuburbFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.detailsView.setVisibility(View.GONE);
    }
}
