/*
 * Splash activity that starts game loading and a one-shot timer, then opens the main menu once
 * both setIntroLoaded and setMenuReady have been called, in either order. The synchronized methods
 * share the introLoaded and menuReady flags, and whichever setter comes second launches
 * MainMenuActivity and finishes. The timer is static, so one instance is shared by every
 * IntroScreen; pausing cancels it and resuming schedules a new one.
 */
package com.prideto.rts.appFramework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.prideto.rts.engine.Game;

import java.util.Timer;

public class IntroScreen extends Activity {

	boolean introLoaded;
	boolean menuReady;
	boolean hasSave;
	static Timer splashTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ScreenUtils.configure(this, false);
		this.setContentView(com.prideto.rts.R.layout.intro_screen);

		final Window window = getWindow();

		//remove the window background
		window.setBackgroundDrawable(null);

		Log.e("RustedWarfare", "introScreen()");

		IntroScreenView view = (IntroScreenView) findViewById(com.prideto.rts.R.id.IntroSurfaceView);

		introLoaded = false;
		menuReady = false;

		Game game = Game.getInstance();
		// An existing Game instance shortens the splash delay in scheduleIntroTimer from 1700 ms
		// to 300 ms.
		hasSave = (game != null);

		//theme
		ThemeSetup.apply(this);

		Game.startLoading(this, new IntroLoadListener(this));

		scheduleIntroTimer();
	}

	public synchronized void setIntroLoaded() {
		introLoaded = true;
		startMainMenuIfReady();
	}

	public synchronized void setMenuReady() {
		menuReady = true;
		startMainMenuIfReady();
	}

	public synchronized void startMainMenuIfReady() {
		if (introLoaded && menuReady) {
			startActivity(new Intent(this.getBaseContext(), MainMenuActivity.class));

			if (splashTimer != null) {
				splashTimer.cancel();
			}

			finish();
		}
	}

	public synchronized void scheduleIntroTimer() {
		if (splashTimer == null) {
			splashTimer = new Timer();
			IntroTimerTask task = new IntroTimerTask(this);
			if (!hasSave) {
				splashTimer.schedule(task, 1700L);
			} else {
				splashTimer.schedule(task, 300L);
			}
		}
	}

	@Override
	public synchronized void finish() {
		if (splashTimer != null) {
			splashTimer.cancel();
			// Cleared so that scheduleIntroTimer builds a fresh Timer, since a cancelled Timer
			// cannot schedule new tasks.
			splashTimer = null;
		}
		super.finish();
	}

	@Override
	protected synchronized void onPause() {
		if (splashTimer != null) {
			splashTimer.cancel();
			splashTimer = null;
		}
		super.onPause();
	}

	@Override
	protected synchronized void onResume() {
		scheduleIntroTimer();
		super.onResume();
	}
}
