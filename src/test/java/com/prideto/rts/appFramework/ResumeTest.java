/*
 * Plays a game through the app host, leaves it, exits and restarts the app, and checks that the
 * game resumes with the same units and the same explored minimap. It then checks that the replay
 * of the first game plays back to the same unit state. Unit state is compared as text lines from
 * units(), and exploration as the mean brightness of a fixed screen region. Native graphics mode
 * makes Robolectric render real pixels, so the screen bitmap can be sampled.
 */
package com.prideto.rts.appFramework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.prideto.rts.AppHost;
import com.prideto.rts.engine.Game;
import com.prideto.rts.spatial.Unit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResumeTest {
	final AppHost host = new AppHost();

	@After
	public void close() {
		if (Game.getInstance() != null) {
			Game.getInstance().session.close();
		}
	}

	/**
	 * Builds a text snapshot: the game tick, then one line per unit with its type, team index,
	 * position and health, in Unit.allUnits order. Two snapshots are equal only when the same
	 * units come back in the same order with identical values.
	 */
	private static ArrayList<String> units() {
		ArrayList<String> lines = new ArrayList<>();
		lines.add("tick " + Game.getInstance().tick);
		for (Unit unit : Unit.allUnits) {
			lines.add(unit.getType() + " " + unit.team.index + " " + unit.posX + "," + unit.posY + " " + unit.health);
		}
		return lines;
	}

	/** The mean brightness of the minimap's area of the screen, from 0 to 255. */
	private float minimapBrightness() {
		Bitmap screen = host.screen();
		float sum = 0.0F;
		// The region spans x 672 to 777 and y 2 to 127, which is 106 by 126 pixels and matches the
		// divisor below. Each pixel adds the mean of its red, green and blue values.
		for (int x = 672; x < 778; x++) {
			for (int y = 2; y < 128; y++) {
				int pixel = screen.getPixel(x, y);
				sum += (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3.0F;
			}
		}
		return sum / (106 * 126);
	}

	private void leave() {
		host.top().onBackPressed();
		host.run(50);
		// Back from the game must land on the main menu, or the test fails here.
		assertTrue(host.top() instanceof MainMenuActivity);
	}

	@Test
	public void leftGameResumesAfterRestartAndReplaysPlayBack() {
		host.start();
		// Resume stays hidden until a game has been left.
		assertEquals(View.GONE, host.view("resume").getVisibility());
		host.tap("newGame");
		// the builder goes out and sees more of the map
		host.tapAt(150.0F, 290.0F);
		host.tapAt(330.0F, 340.0F);
		host.run(6000);
		float explored = minimapBrightness();
		leave();
		// This snapshot is taken after leaving the game, so it is the state a resume must restore.
		ArrayList<String> left = units();
		host.tap("exit");
		host.start();
		// After a full exit and restart, Resume is visible. Clicking it must restore the snapshot
		// exactly, before any frame has run.
		assertEquals(View.VISIBLE, host.view("resume").getVisibility());
		host.view("resume").performClick();
		assertEquals(left, units());
		host.run(6000);
		assertTrue(host.top() instanceof InGameActivity);
		// The check allows a 10% drop: with 80.0 measured before, more than 72.0 is needed now.
		assertTrue("the minimap shows what was explored", minimapBrightness() > explored * 0.9F);
		leave();

		// the first game and the resumed one were each kept as a replay; the older is last
		host.tap("replays");
		ReplaySelectActivity screen = (ReplaySelectActivity) host.top();
		// Both the first game and the resumed one are kept as replays. Row 1 is the older, so it
		// holds the first game.
		assertEquals(2, screen.names.size());
		// A plain click on a row opens a dialog whose positive button starts playback.
		screen.adapter.getView(1, null, (ListView) host.view("replayList")).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Polls in steps of run(100), at most 50 times, until the game screen is on top.
		for (int i = 0; i < 50 && !(host.top() instanceof InGameActivity); i++) {
			host.run(100);
		}
		assertTrue(host.top() instanceof InGameActivity);
		assertTrue(Game.getInstance().replays.playing);
		// Playback is expected to end paused, so the loop polls up to 300 steps for the paused
		// state.
		for (int i = 0; i < 300 && !Game.getInstance().state.paused; i++) {
			host.run(100);
		}
		assertEquals("the replay plays up to where the first game was left", left, units());
		// The pause button reads "Resume" because playback stopped in the paused state.
		assertEquals("Resume", ((Button) host.view("pause")).getText().toString());
	}
}
