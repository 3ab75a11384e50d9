/*
 * Drives the replay selection screen through the in-process app host under Robolectric. Empty
 * replay files are created first, then the screen is opened, and the test checks the list order,
 * renaming through a long-press dialog, and deletion. Results are checked against both the
 * screen's name list and the files on disk. After each test the game's session is closed if a game
 * still exists.
 */
package com.prideto.rts.appFramework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.prideto.rts.AppHost;
import com.prideto.rts.engine.Game;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ReplaySelectTest {
	final AppHost host = new AppHost();

	/**
	 * The null check skips the close when no game exists at the end of the test.
	 */
	@After
	public void close() {
		if (Game.getInstance() != null) {
			Game.getInstance().session.close();
		}
	}

	/**
	 * The app must be started before any file is created, because the paths come from the running
	 * game's replay store. The parent directory is made first because createNewFile does not
	 * create directories. Each name must be new, so a name repeated among the arguments fails the
	 * assertTrue.
	 */
	private ReplaySelectActivity openWith(String... names) throws Exception {
		host.start();
		for (String name : names) {
			File file = Game.getInstance().replays.getFile(name);
			file.getParentFile().mkdirs();
			assertTrue(file.createNewFile());
		}
		host.tap("replays");
		return (ReplaySelectActivity) host.top();
	}

	/** Long-presses a row, then taps a button of the dialog that shows. */
	private void press(ReplaySelectActivity screen, int row, int button) {
		// The row view is built straight from the adapter, so the row does not have to be on
		// screen. host.run(50) then advances the host before the caller checks the result.
		ListView list = (ListView) host.view("replayList");
		screen.adapter.getView(row, null, list).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		host.run(50);
	}

	@Test
	public void listsNewestFirstThenRenamesAndDeletes() throws Exception {
		// The expected order puts the undated name "kept" first, then the dated names newest
		// first: 3 Feb, 2 Feb, 1 Jan. This holds even though the times mix '.' and ':' separators.
		ReplaySelectActivity screen = openWith("Skirmish (1 Jan 2026 10.00.00)", "Skirmish (3 Feb 2026 09.30.00)",
				"Skirmish (2 Feb 2026 23:59:59)", "kept");
		assertEquals(Arrays.asList("kept", "Skirmish (3 Feb 2026 09.30.00)", "Skirmish (2 Feb 2026 23:59:59)",
				"Skirmish (1 Jan 2026 10.00.00)"), screen.names);

		// a taken name is refused and said so
		press(screen, 1, AlertDialog.BUTTON_POSITIVE);
		// Row 1 is "Skirmish (3 Feb 2026 09.30.00)". Renaming it to "kept", a name already taken,
		// must show the error message and leave the old name in the list.
		screen.nameField.setText("kept");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run(50);
		assertEquals("A replay already exists with that name", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(screen.names.contains("Skirmish (3 Feb 2026 09.30.00)"));

		press(screen, 1, AlertDialog.BUTTON_POSITIVE);
		screen.nameField.setText("best game");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run(50);
		// After renaming row 1 to "best game", both undated names lead the list, with "best game"
		// before "kept".
		assertEquals(Arrays.asList("best game", "kept", "Skirmish (2 Feb 2026 23:59:59)", "Skirmish (1 Jan 2026 10.00.00)"), screen.names);

		// Row 1 is now "kept". The negative button deletes it, removing both the list entry and
		// the file and leaving three names.
		press(screen, 1, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(screen.names.contains("kept"));
		assertFalse(Game.getInstance().replays.getFile("kept").exists());
		assertEquals(3, screen.names.size());
	}
}
