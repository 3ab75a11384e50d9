/*
 * Runs on the timer's thread, not the UI thread, and calls the screen's setMenuReady.
 */
package com.prideto.rts.appFramework;

import java.util.TimerTask;

/**
 * Ends the splash's minimum time.
 */
class IntroTimerTask extends TimerTask {
	final IntroScreen screen;

	IntroTimerTask(IntroScreen screen) {
		this.screen = screen;
	}

	@Override
	public void run() {
		screen.setMenuReady();
	}
}
