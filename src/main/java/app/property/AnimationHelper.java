/*
 * Shared animation utilities: static interpolator instances that callers can reuse instead of
 * building new ones, linear interpolation for float and int values, and an animation listener that
 * ignores every callback. Nothing here holds mutable state, so the members can be used from
 * anywhere in the package without setup.
 */
package app.property;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class AnimationHelper {
    // Interpolators
    static final Interpolator linearInterpolator = new LinearInterpolator();
    public static final Interpolator easeInInterpolator = new AccelerateInterpolator();
    static final Interpolator easeOutInterpolator = new DecelerateInterpolator();
    static final Interpolator bounceInterpolator = new BounceInterpolator();
    public static final Interpolator decelerateInterpolator = new DecelerateInterpolator();

    AnimationHelper() {
    }

    /**
     * The ratio is not clamped, so values outside 0..1 extrapolate past the ends; for example
     * lerp(2, 6, 0.5f) gives 4 and lerp(2, 6, 1.5f) gives 8.
     */
    static float lerp(float start, float end, float ratio) {
        return start + ((end - start) * ratio);
    }

    /**
     * Only the scaled difference is rounded, so the start value is kept exactly; for example
     * lerp(0, 10, 0.25f) is 0 + Math.round(2.5f) = 3.
     */
    static int lerp(int start, int end, float ratio) {
        return start + Math.round((end - start) * ratio);
    }

    /**
     * All three callbacks are no-ops, so a subclass only needs to override the ones it cares
     * about.
     */
    static class EmptyAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
            // Pass
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Pass
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // Pass
        }
    }
}
