/*
 * When run, shows the activity's splash view with UiUtils.setVisibilityAnimated, passing a
 * SplashContinuation that calls onRevealFinished.
 */
package app.property;

import nz.co.qv.app.ui.SplashActivity;

public class SplashStarter implements Runnable {

	final SplashActivity activity;

	public SplashStarter(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() { UiUtils.setVisibilityAnimated(SplashActivity.getSplashView(activity), true, new SplashContinuation(this)); }
}
