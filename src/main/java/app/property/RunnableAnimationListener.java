/*
 * Adapts a Runnable to an animation listener. The Runnable runs each time the animation ends, and
 * start and repeat events do nothing. UiUtils.setVisibilityAnimated uses it for end actions.
 */
package app.property;

import android.view.animation.Animation;

final class RunnableAnimationListener implements Animation.AnimationListener {
	private final Runnable endAction;

	RunnableAnimationListener(Runnable runnable) {
		endAction = runnable;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		endAction.run();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
