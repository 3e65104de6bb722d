/*
 * Makes the details view visible as the show animation starts, so the fade and slide are seen from
 * the first frame.
 */
package app.property;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class DetailsShowListener extends AnimatorListenerAdapter {

    final SuburbFragment owner;

    DetailsShowListener(SuburbFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        owner.detailsView.setVisibility(View.VISIBLE);
    }
}
