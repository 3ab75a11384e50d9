/*
 * Plays a short skirmish while recording it, then loads the replay file and checks that the replay
 * ends with the same units. Three tanks per side are placed before recording starts, and orders go
 * in through command batches as a player's would. units() turns the world into one text line per
 * unit. Those lines are taken when recording stops and again once the replay has paused. The test
 * also checks the replay's name and listing, the reset of the tick to 0, and that the player's own
 * orders do not change the replayed result.
 */
package com.prideto.rts.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.prideto.rts.game.Team;
import com.prideto.rts.spatial.CombatUnit;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ReplayTest {
	private Game game;

	/**
	 * Lines follow Unit.allUnits order, so two lists are equal only when every unit matches at the
	 * same place in that order.
	 */
	private ArrayList<String> units() {
		ArrayList<String> lines = new ArrayList<>();
		for (Unit unit : Unit.allUnits) {
			lines.add(unit.getType() + " " + unit.team.index + " " + unit.posX + "," + unit.posY + " " + unit.health + " " + unit.dead);
		}
		return lines;
	}

	/**
	 * Gathers every unit of the team whose type is one of types into a single batch, then gives it
	 * one move to (x, y); each matching unit is cast to CombatUnit.
	 */
	private void order(Team team, float x, float y, UnitType2... types) {
		CommandBatch batch = game.commandBatches.createBatch(team);
		for (Unit unit : Unit.allUnits) {
			if (unit.team == team && java.util.Arrays.asList(types).contains(unit.getType())) {
				batch.addUnit((CombatUnit) unit);
			}
		}
		batch.setMove(x, y);
	}

	@Test
	public void replayOfAShortGameEndsWithItsUnits() {
		Context context = RuntimeEnvironment.getApplication();
		game = Game.getOrCreate(context);
		game.loadResources(context);
		game.startSkirmish(context);
		Team blue = game.teams.get(0);
		Team red = game.teams.get(1);
		// Rows at y 150, 190 and 230: blue tanks at x 200, red heavy tanks at x 600.
		for (int i = 0; i < 3; i++) {
			game.placeUnit(UnitType2.tank, blue, 200.0F, 150.0F + i * 40.0F);
			game.placeUnit(UnitType2.heavyTank, red, 600.0F, 150.0F + i * 40.0F);
		}
		// Recording starts after all six units are placed and before the first order.
		game.replays.startRecording();
		order(blue, 450.0F, 200.0F, UnitType2.tank);
		// 600 frames of one tick each; red's order goes in on frame 150.
		for (int frame = 0; frame < 600; frame++) {
			if (frame == 150) {
				order(red, 350.0F, 200.0F, UnitType2.heavyTank, UnitType2.builder);
			}
			game.update(1.0F);
		}
		// an order carried out on the last frame is recorded too
		order(blue, 100.0F, 300.0F, UnitType2.tank, UnitType2.builder);
		game.update(1.0F);
		ArrayList<String> end = units();
		// The dead flag is printed last on each line, so a "true" shows that some unit died in the
		// fight.
		assertTrue("the tanks fought", end.toString().contains("true"));
		String name = game.replays.stopRecording();
		assertNotNull(name);
		// Expects "Skirmish (" with a day number, a three-letter month, a four-digit year and a
		// time written with dots.
		assertTrue(name, name.matches("Skirmish \\(\\d+ \\w{3} \\d{4} \\d\\d\\.\\d\\d\\.\\d\\d\\)"));
		assertTrue(game.replays.listReplays().contains(name));

		assertTrue(game.replays.loadReplay(game.replays.getFile(name).getPath()));
		assertEquals(0, game.tick);
		// The world after loading differs from the end state, so loading went back to the recorded
		// start and did not keep the last world.
		assertFalse(end.equals(units()));
		// the player's own orders are not taken while it plays
		order(blue, 700.0F, 400.0F, UnitType2.tank);
		// Runs until the replay pauses itself, capped at 1000 frames so that a replay that never
		// ends fails instead of looping.
		for (int frame = 0; frame < 1000 && !game.state.paused; frame++) {
			game.update(1.0F);
		}
		assertTrue(game.state.paused);
		// 601 is the 600 loop frames plus the one update that carried out the last order.
		assertEquals(601, game.tick);
		assertEquals(end, units());
	}
}
