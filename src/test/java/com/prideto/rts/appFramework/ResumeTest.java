package com.prideto.rts.appFramework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.prideto.rts.AppHost;
import com.prideto.rts.engine.Game;
import com.prideto.rts.spatial.Unit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ResumeTest {
	final AppHost host = new AppHost();

	@After
	public void close() {
		if (Game.getInstance() != null) {
			Game.getInstance().session.close();
		}
	}

	private static ArrayList<String> units() {
		ArrayList<String> lines = new ArrayList<>();
		lines.add("tick " + Game.getInstance().tick);
		for (Unit unit : Unit.allUnits) {
			lines.add(unit.getType() + " " + unit.team.index + " " + unit.posX + "," + unit.posY + " " + unit.health);
		}
		return lines;
	}

	private void leave() {
		host.top().onBackPressed();
		host.run(50);
		assertTrue(host.top() instanceof MainMenuActivity);
	}

	@Test
	public void leftGameResumesAfterRestartAndReplaysPlayBack() {
		host.start();
		assertEquals(View.GONE, host.view("resume").getVisibility());
		host.tap("newGame");
		host.run(1500);
		leave();
		ArrayList<String> left = units();
		host.tap("exit");
		host.start();
		assertEquals(View.VISIBLE, host.view("resume").getVisibility());
		host.view("resume").performClick();
		assertEquals(left, units());
		host.run(500);
		assertTrue(host.top() instanceof InGameActivity);
		leave();

		// the first game and the resumed one were each kept as a replay; the older is last
		host.tap("replays");
		ReplaySelectActivity screen = (ReplaySelectActivity) host.top();
		assertEquals(2, screen.names.size());
		screen.adapter.getView(1, null, (ListView) host.view("replayList")).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 50 && !(host.top() instanceof InGameActivity); i++) {
			host.run(100);
		}
		assertTrue(host.top() instanceof InGameActivity);
		assertTrue(Game.getInstance().replays.playing);
		for (int i = 0; i < 100 && !Game.getInstance().state.paused; i++) {
			host.run(100);
		}
		assertEquals("the replay plays up to where the first game was left", left, units());
	}
}
