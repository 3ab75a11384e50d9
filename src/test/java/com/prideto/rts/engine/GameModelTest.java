/*
 * Tests the core game model inside a match: pathing round rock and round a skirmish map, combat
 * between tanks, alliances, hovercraft transport, movement and firing for each land unit type,
 * music between matches, the sandbox build list, and unit state serialization. Units are put down
 * with place, and runUntil advances frames until its condition holds or the limit runs out.
 */
package com.prideto.rts.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.os.Looper;

import com.prideto.rts.MatchTest;
import com.prideto.rts.network.DataReader;
import com.prideto.rts.network.NetOutputStream;
import com.prideto.rts.spatial.CombatUnit;
import com.prideto.rts.spatial.MovementType;
import com.prideto.rts.spatial.Order;
import com.prideto.rts.spatial.OrderType;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitStatus;
import com.prideto.rts.spatial.UnitType2;
import com.prideto.rts.tank.Hovercraft;
import com.prideto.rts.tank.Tank;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayInputStream;

public class GameModelTest extends MatchTest {
	@Test
	public void tankReachesPointAroundRock() {
		CombatUnit tank = place(UnitType2.tank, blue, 150.0F, 180.0F);
		tank.addMoveOrder(330.0F, 180.0F);
		boolean[] onRock = {false};
		// Each frame converts the tank's position to a tile, read back from map.resultX and
		// resultY. It records whether that tile was ever impassable for land units.
		boolean arrived = runUntil(3000, () -> {
			game.map.worldToTile(tank.posX, tank.posY);
			onRock[0] |= game.pathGrid.isImpassable(MovementType.LAND, game.map.resultX, game.map.resultY);
			return tank.isIdle();
		});
		assertTrue(arrived);
		assertFalse(onRock[0]);
		assertTrue(MathUtil.distance(tank.posX, tank.posY, 330.0F, 180.0F) < 16.0F);
	}

	@Test
	public void unitGoesRoundTheLakeAndTheBuildingsOfNewGame() {
		// The skirmish setup replaces the teams, so red is fetched again as the second team and
		// has computer set to false. Its last builder is moved by a command batch and must get
		// within 20 of (700,60).
		game.startSkirmish(RuntimeEnvironment.getApplication());
		red = game.teams.get(1);
		red.computer = false;
		CombatUnit builder = null;
		for (Unit unit : Unit.allUnits) {
			builder = unit.team == red && unit.getType() == UnitType2.builder ? (CombatUnit) unit : builder;
		}
		CommandBatch batch = game.commandBatches.createBatch(red);
		batch.addUnit(builder);
		batch.setMove(700.0F, 60.0F);
		CombatUnit mover = builder;
		assertTrue(runUntil(1500, () -> mover.isNear(700.0F, 60.0F, 20.0F)));
	}

	@Test
	public void enemyTanksFightUntilOneDies() {
		CombatUnit a = place(UnitType2.tank, blue, 300.0F, 400.0F);
		CombatUnit b = place(UnitType2.tank, red, 400.0F, 400.0F);
		assertTrue(runUntil(5000, () -> a.dead || b.dead));
		CombatUnit loser = a.dead ? a : b;
		CombatUnit winner = a.dead ? b : a;
		assertFalse(winner.dead);
		// The winner must have dealt at least the loser's max health. Both units stay in allUnits
		// after the death.
		assertTrue(winner.damageDealt >= loser.maxHealth);
		// the wreck stays, drawn dead, no longer colliding or targeted
		assertFalse(loser.collidable);
		assertTrue(loser.deathTick > 0);
		assertTrue(Unit.allUnits.toArray().length == 2);
		assertFalse(winner.isValidTarget(loser));
	}

	@Test
	public void allyIsNeverTargeted() {
		CombatUnit a = place(UnitType2.tank, blue, 300.0F, 400.0F);
		CombatUnit b = place(UnitType2.tank, red, 400.0F, 400.0F);
		// Only blue's side is set allied to red, yet neither tank takes damage in 300 frames.
		blue.setAllied(red, true);
		runUntil(300, () -> false);
		assertEquals(a.maxHealth, a.health, 0.0F);
		assertEquals(b.maxHealth, b.health, 0.0F);
	}

	@Test
	public void hovercraftLoadsAndUnloads() {
		Hovercraft craft = (Hovercraft) place(UnitType2.hovercraft, blue, 100.0F, 420.0F);
		CombatUnit tank = place(UnitType2.tank, blue, 180.0F, 420.0F);
		Order order = tank.addOrder();
		order.type = OrderType.loadInto;
		order.target = craft;
		assertTrue(runUntil(1000, () -> tank.carrier == craft));
		assertEquals(1, craft.getCargoCount());
		craft.setBuildable(Hovercraft.unloadAction, false);
		assertTrue(craft.isUnloading());
		assertTrue(runUntil(1000, () -> tank.carrier == null));
		assertEquals(0, craft.getCargoCount());
		// After unloading, the tank must stand within 40 of the craft.
		assertTrue(MathUtil.distance(tank.posX, tank.posY, craft.posX, craft.posY) < 40.0F);
	}

	@Test
	public void everyLandUnitTypeMovesAndFights() {
		UnitType2[] types = {UnitType2.tank, UnitType2.tankDestroyer, UnitType2.megaTank, UnitType2.artillery,
			UnitType2.heavyTank, UnitType2.laserTank, UnitType2.mammothTank, UnitType2.experimentalTank, UnitType2.builder,
			UnitType2.ladybug, UnitType2.hoverTank, UnitType2.heavyHoverTank, UnitType2.experimentalHoverTank, UnitType2.hovercraft};
		for (UnitType2 type : types) {
			// Every unit is destroyed before each type is tested, so only that type and its target
			// remain. Types that cannot move skip the move check, and types without weapons skip
			// the fire check.
			for (Unit unit : Unit.allUnits) {
				unit.destroy();
			}
			CombatUnit unit = place(type, blue, 400.0F, 400.0F);
			assertSame(type, unit.getType());
			if (unit.canMove()) {
				unit.addMoveOrder(460.0F, 400.0F);
				assertTrue(type.name(), runUntil(600, () -> MathUtil.distance(unit.posX, unit.posY, 400.0F, 400.0F) > 30.0F));
			}
			if (unit.hasWeapons()) {
				// The target is placed 70% of max range to the unit's left; a range of 200 puts it
				// 140 away. It holds fire, so it cannot kill the unit under test.
				CombatUnit target = place(UnitType2.mammothTank, red, unit.posX - unit.getMaxRange() * 0.7F, unit.posY);
				target.fireMode = UnitStatus.holdFire;
				assertTrue(type.name(), runUntil(900, () -> target.health < target.maxHealth));
			}
		}
	}

	@Test
	public void aNewMatchStopsTheLastMatchsTrack() {
		// Every source reports a 60000 ms length so the shadow players can play. Idling the main
		// looper runs any posted work before isPlaying is checked.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		game.startControls(RuntimeEnvironment.getApplication());
		game.music.update(1.0F);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		MediaPlayer last = game.music.player;
		assertTrue(last.isPlaying());
		game.startControls(RuntimeEnvironment.getApplication());
		game.music.update(1.0F);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertFalse(last.isPlaying());
		assertTrue(game.music.player.isPlaying());
	}

	@Test
	public void builderOffersNukesOnlyInSandboxShowingAllBuildings() {
		CombatUnit builder = place(UnitType2.builder, blue, 200.0F, 300.0F);
		int usual = builder.getActions().size();
		game.sandbox = true;
		game.settings.showAllBuildings = true;
		// With sandbox and showAllBuildings both on, the builder offers exactly two more actions.
		assertEquals(usual + 2, builder.getActions().size());
	}

	@Test
	public void dataReaderReadsBackAUnit() throws Exception {

		// Fractional positions, a set health, hold fire and an attack order are written with
		// writeState and read into a new Tank. Id, position, health, team, fire mode and order
		// target must all match, and the copy must have no carrier.
		CombatUnit tank = place(UnitType2.tank, blue, 123.5F, 77.25F);
		CombatUnit enemy = place(UnitType2.tank, red, 500.0F, 77.0F);
		tank.health = 99.0F;
		tank.dir = 45.0F;
		tank.fireMode = UnitStatus.holdFire;
		tank.addAttackOrder(enemy);
		NetOutputStream out = new NetOutputStream();
		tank.writeState(out);
		Tank copy = new Tank(true);
		copy.readState(new DataReader(new ByteArrayInputStream(out.getBytes())));
		assertEquals(tank.id, copy.id);
		assertEquals(123.5F, copy.posX, 0.0F);
		assertEquals(77.25F, copy.posY, 0.0F);
		assertEquals(99.0F, copy.health, 0.0F);
		assertSame(blue, copy.team);
		assertEquals(UnitStatus.holdFire, copy.fireMode);
		assertNotNull(copy.getCurrentOrder());
		assertSame(enemy, copy.getCurrentOrder().target);
		assertNull(copy.carrier);
	}
}
