/*
 * Checks, through the app host, startup and exit, paging through quick help, and the settings
 * sliders. Startup must create the game and load the click sound, and exit must leave no activity
 * and no game. Help is stepped through at two screen sizes. Slider values must survive an exit and
 * restart of the app.
 */
package com.prideto.rts.appFramework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;
import android.widget.TextView;

import com.prideto.rts.AppHost;
import com.prideto.rts.engine.Game;
import com.prideto.rts.sound.Sounds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartTest {
	final AppHost host = new AppHost();

	/**
	 * The null check is needed because startReachesMainMenuAndExitCloses ends with no game.
	 */
	@After
	public void close() {
		if (Game.getInstance() != null) {
			Game.getInstance().session.close();
		}
	}

	@Test
	public void startReachesMainMenuAndExitCloses() {
		host.start();
		assertTrue(host.top() instanceof MainMenuActivity);
		assertNotNull(Game.getInstance());
		assertNotNull(Sounds.clickSound);
		host.tap("exit");
		// Exit clears both the top activity and the game instance.
		assertNull(host.top());
		assertNull(Game.getInstance());
	}

	@Test
	public void helpStepsThroughItsPagesThenCloses() {
		stepThroughHelp();
	}

	/** The gallery there shows one page's thumbnail at a time, fewer than there are pages. */
	@Test
	@Config(qualifiers = "w260dp-h200dp-land-mdpi")
	public void helpOnANarrowScreenStepsThroughItsPagesThenCloses() {
		stepThroughHelp();
	}

	/**
	 * Help taps are throttled by nextAllowedTime. Setting it a minute ahead makes the next tap
	 * ignored, and setting it to 0 lets each tap through. The pages run 0, 1, 2, and a tap on the
	 * last page closes help.
	 */
	private void stepThroughHelp() {
		host.start().tap("help");
		QuickHelpActivity help = (QuickHelpActivity) host.top();
		help.nextAllowedTime = System.currentTimeMillis() + 60000;
		host.tap("helpNext");
		assertEquals("a tap before nextAllowedTime is ignored", 0, help.gallery.getSelectedItemPosition());
		// Each tap with the throttle cleared moves to the next page: from 0 to 1, then to 2.
		for (int page = 1; page < 3; page++) {
			help.nextAllowedTime = 0;
			host.tap("helpNext");
			assertEquals(page, help.gallery.getSelectedItemPosition());
		}
		help.nextAllowedTime = 0;
		// This tap on the last page closes help and returns to the main menu.
		host.tap("helpNext");
		assertTrue(host.top() instanceof MainMenuActivity);
	}

	@Test
	public void sliderLabelsAndKeptValues() {
		host.start().tap("settings");
		((SeekBar) host.view("percentSeekBar")).setProgress(75);
		((SeekBar) host.view("offsetSeekBar")).setProgress(30);
		// The percent label shows the raw progress, 75 as "75%". The offset label does not:
		// progress 30 shows "50%".
		assertEquals("75%", ((TextView) host.view("percentLabel")).getText().toString());
		assertEquals("50%", ((TextView) host.view("offsetLabel")).getText().toString());
		// Leaving settings and exiting clears the game, so the values checked after restart must
		// come back from the saved settings.
		host.top().onBackPressed();
		host.run(50);
		host.tap("exit");
		host.start();
		// Percent progress 75 is kept as musicVolume 0.75, and offset progress 30 as sensitivity
		// 0.5.
		assertEquals(0.75f, Game.getInstance().settings.musicVolume, 0.001f);
		assertEquals(0.5f, Game.getInstance().settings.sensitivity, 0.001f);
		host.tap("settings");
		assertEquals("75%", ((TextView) host.view("percentLabel")).getText().toString());
	}
}
