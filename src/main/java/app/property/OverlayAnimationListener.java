/*
 * Ties the card container's visibility to its slide animation. When showing, the container becomes
 * visible as the animation starts, so the slide-in can be seen. When hiding, it is set GONE only
 * after the slide-out ends.
 */
package app.property;

import android.view.View;
import android.view.animation.Animation;

class OverlayAnimationListener implements Animation.AnimationListener {
    final PropertyMapFragment fragment;
    final boolean visible;

    OverlayAnimationListener(PropertyMapFragment fragment, boolean visible) {
        this.fragment = fragment;
        this.visible = visible;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (visible) fragment.cardContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (!visible) fragment.cardContainer.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
