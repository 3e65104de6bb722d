package app.property;

import android.view.animation.BounceInterpolator;

/** AnimationHelper's bounce curve: the platform's bounce interpolator. */
class u1f76 extends BounceInterpolator {
}
