package app.property;

import android.view.animation.DecelerateInterpolator;

/** Eases out: starts fast and slows down (the platform's decelerate curve). */
class EaseOutInterpolator extends DecelerateInterpolator {
}
