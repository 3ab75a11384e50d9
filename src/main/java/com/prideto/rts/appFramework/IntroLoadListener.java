package com.prideto.rts.appFramework;

/**
 * Called back by the game's loading thread; tells the splash on its UI thread that loading is done.
 */
public class IntroLoadListener implements Runnable {
	final IntroScreen screen;

	public IntroLoadListener(IntroScreen screen) {
		this.screen = screen;
	}

	public void onLoaded() {
		screen.runOnUiThread(this);
	}

	public void run() {
		screen.setIntroLoaded();
	}
}
