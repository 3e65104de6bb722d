/*
 * Animation listener that switches a panel's visibility around a slide, then runs an optional
 * follow-up action. A showing panel becomes visible when the animation starts, and a hiding panel
 * becomes gone only when it ends. The follow-up is what lets the fragment swap one panel for the
 * other.
 */
package app.property;

import android.view.View;
import android.view.animation.Animation;

class PanelSlideListener implements Animation.AnimationListener {
    final ContextualMapFragment owner;
    final boolean show;
    final View view;
    final Runnable endAction;

    PanelSlideListener(ContextualMapFragment owner, boolean show, View view, Runnable endAction) {
        this.owner = owner;
        this.show = show;
        this.view = view;
        this.endAction = endAction;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (show) {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Hiding waits until the end so the slide-out stays visible while it plays.
        if (!show) {
            view.setVisibility(View.GONE);
        }

        if (endAction != null) {
            endAction.run();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // Pass 
    }
}
