/*
 * Runs the computer player of team 1 against team 0 in a full match. The tests check four things:
 * given credits, it builds a land factory and units; an attack wave gathers three tanks and heads
 * for the enemy base; a saved and loaded game keeps the wave and its members; and a transporter
 * group ferries stuck tanks over water. Tests place units directly and advance frames through
 * runUntil until a condition holds, while entities and count read back what the computer has made.
 */
package com.prideto.rts.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.prideto.rts.MatchTest;
import com.prideto.rts.engine.pathfinding.PathGrid;
import com.prideto.rts.game.Team;
import com.prideto.rts.game.map.GameMap;
import com.prideto.rts.spatial.CombatUnit;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType2;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The computer player (team 1) against team 0, run through the game's own frames. */
public class ComputerPlayerTest extends MatchTest {
	private Team player;
	private Team computer;

	/**
	 * Runs after MatchTest's setup, so the match already exists. Credits start at 0, so the
	 * computer can build only when a test grants them. A frame time of 2 makes each frame a 30th
	 * of a second of play, so 9000 frames are 300 seconds.
	 */
	@Before
	public void computerTeam() {
		player = blue;
		computer = red;
		computer.computer = true;
		computer.credits = 0;
		frameTime = 2.0F;
	}

	/**
	 * Returns an empty list while the computer has no player yet, so runUntil conditions can poll
	 * this before that player exists.
	 */
	private <T extends Entity> List<T> entities(Class<T> kind) {
		List<T> found = new ArrayList<>();
		if (computer.player != null) {
			for (Entity entity : computer.player.entityList) {
				if (kind.isInstance(entity)) {
					found.add(kind.cast(entity));
				}
			}
		}
		return found;
	}

	@Test
	public void givenCreditsTheComputerBuildsAFactoryAndUnits() {
		place(UnitType2.commandCenter, computer, 710.0F, 240.0F);
		place(UnitType2.builder, computer, 650.0F, 280.0F);
		computer.credits = 3000;
		assertTrue(runUntil(9000, () -> count(UnitType2.landFactory) >= 1 && count(UnitType2.tank) + count(UnitType2.hoverTank)
				+ count(UnitType2.artillery) >= 2));
		assertTrue(computer.credits < 3000);
	}

	/** The computer's finished units of the type. */
	private int count(UnitType2 type) {
		int n = 0;
		for (Unit unit : Unit.allUnits) {
			// Only living computer units whose build is complete are counted, so a factory still
			// under construction does not end the wait.
			n += unit.team == computer && !unit.dead && unit.buildProgress >= 1.0F && unit.getType() == type ? 1 : 0;
		}
		return n;
	}

	@Test
	public void attackWaveGathersItsSizeAndAttacksTheEnemyBase() {
		Unit base = place(UnitType2.commandCenter, player, 90.0F, 240.0F);
		List<CombatUnit> tanks = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			tanks.add(place(UnitType2.tank, computer, 700.0F, 330.0F + 30.0F * i));
		}
		assertTrue(runUntil(600, () -> !entities(AttackWave.class).isEmpty()
				&& entities(AttackWave.class).get(0).units.size() == 3));
		AttackWave wave = entities(AttackWave.class).get(0);
		assertEquals(3, wave.requiredSize);
		assertFalse(wave.deploying);
		// the wave sets out for the enemy base and reaches it (whether it wins is the battle's)
		assertTrue(runUntil(6000, () -> wave.deploying && wave.leaderUnit == base
				&& tanks.stream().anyMatch(t -> t.posX < 400.0F)));
	}

	@Test
	public void savedGameKeepsTheComputersGroups() {
		for (int i = 0; i < 3; i++) {
			place(UnitType2.tank, computer, 700.0F, 330.0F + 30.0F * i);
		}
		assertTrue(runUntil(600, () -> !entities(AttackWave.class).isEmpty()
				&& entities(AttackWave.class).get(0).units.size() == 3));
		AttackWave wave = entities(AttackWave.class).get(0);
		assertTrue(game.replays.saveGame());
		// Frames after the save move the match on, so the checks below pass only if the load
		// brings back the saved state.
		runUntil(50, () -> false);
		assertTrue(game.replays.loadSavedGame());
		// Read again from game.teams, so the checks below run against the team the load put in
		// place.
		computer = game.teams.get(1);
		AttackWave loaded = entities(AttackWave.class).get(0);
		assertEquals(wave.serial, loaded.serial);
		assertEquals(wave.waveNumber, loaded.waveNumber);
		assertEquals(computer.player.entityCount, wave.world.entityCount);
		assertEquals(3, loaded.units.size());
		for (CombatUnit unit : loaded.units) {
			assertSame(loaded, unit.group);
			assertSame(computer, unit.team);
		}
	}

	@Test
	public void transporterGroupCarriesStuckUnitsAcrossWater() {
		String[] rows = new String[24];
		// Each row has forty tiles, with tiles 18 to 21 as water. The water spans x 360 to 440, so
		// a tile is 20 wide and the map is 800 by 480.
		Arrays.fill(rows, "..................~~~~..................");
		game.map = new GameMap(new ArrayList<>(Arrays.asList(rows)));
		// The path grid and unit grid are rebuilt from the new map, so pathing sees the water.
		game.pathGrid = new PathGrid(game.map);
		game.unitGrid.setup(game.map);
		place(UnitType2.tank, player, 90.0F, 240.0F);
		List<CombatUnit> tanks = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			tanks.add(place(UnitType2.tank, computer, 640.0F, 200.0F + 40.0F * i));
		}
		place(UnitType2.hovercraft, computer, 560.0F, 240.0F);
		assertTrue(runUntil(3000, () -> !entities(ReserveGroup.class).isEmpty()
				&& !entities(TransporterGroup.class).isEmpty()));
		assertNotNull(entities(TransporterGroup.class).get(0));
		// put down west of the water (x 360 to 440); not all of them: once the player's tank falls to
		// the first ones, the rest have no enemy to cross for
		assertTrue(runUntil(20000, () -> tanks.stream().anyMatch(t -> t.posX < 360.0F && t.carrier == null)));
	}
}
