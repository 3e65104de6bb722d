/*
 * When run, calls SplashActivity.onRevealFinished with the activity held by its SplashStarter.
 */
package app.property;

import nz.co.qv.app.ui.SplashActivity;

class SplashContinuation implements Runnable {

	final SplashStarter starter;

	SplashContinuation(SplashStarter starter) {
		this.starter = starter;
	}

	@Override public void run() { SplashActivity.onRevealFinished(starter.activity); }
}
