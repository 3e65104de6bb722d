package app.property;

import android.view.View;
import android.view.animation.Animation;

class VisibilityAnimationListener implements Animation.AnimationListener {
    final NearbyPropertiesFragment owner;
    final boolean makeVisible;
    final View target;
    final Runnable endAction;

    VisibilityAnimationListener(NearbyPropertiesFragment owner, boolean makeVisible, View target, Runnable endAction) {
        this.owner = owner;
        this.makeVisible = makeVisible;
        this.target = target;
        this.endAction = endAction;
    }

    /**
     * Notifies the start of the animation.
     *
     * @param animation The started animation.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        if (this.makeVisible) {
            this.target.setVisibility(View.VISIBLE);
        }
    }

    public void onAnimationEnd(Animation animation) {
        if (!this.makeVisible) {
            this.target.setVisibility(View.GONE);
        }
        if (this.endAction != null) {
            this.endAction.run();
        }
    }

    /**
     * Notifies the repetition of the animation.
     *
     * @param animation The animation which was repeated.
     */
    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
