package app.property;

import android.view.animation.AccelerateInterpolator;

/** Eases in: starts slowly and speeds up (the platform's accelerate curve). */
class EaseInInterpolator extends AccelerateInterpolator {
}
