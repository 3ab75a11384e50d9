/*
 * Places ships and aircraft in a MatchTest skirmish and runs frames with runUntil until a
 * condition holds or the limit runs out. The tests check that each type moves in its own layer and
 * fights. They also follow the states of the submarine, the dropship, the amphibious jet and the
 * helicopter and its wreck. Rotation is read as height: above 15 counts as flying, and at -7.9 or
 * lower counts as under water or sunk. Water checks turn a world point into a tile and then ask
 * the path grid.
 */
package com.prideto.rts.naval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.MathUtil;
import com.prideto.rts.MatchTest;
import com.prideto.rts.game.Team;
import com.prideto.rts.spatial.CombatUnit;
import com.prideto.rts.spatial.MovementType;
import com.prideto.rts.spatial.Order;
import com.prideto.rts.spatial.OrderType;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitStatus;
import com.prideto.rts.spatial.UnitType2;
import com.prideto.rts.unit.air.AmphibiousJet;
import com.prideto.rts.unit.air.Dropship;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Ships and aircraft in a skirmish on the shipped map, whose middle lake spans x 440-640, y 100-220. */
public class NavalAirTest extends MatchTest {
	/**
	 * True when the unit's tile can be crossed by water movement.
	 */
	private boolean onWater(Unit unit) {
		game.map.worldToTile(unit.posX, unit.posY);
		return !game.pathGrid.isImpassable(MovementType.WATER, game.map.resultX, game.map.resultY);
	}

	@Test
	public void gunBoatSailsToWaterPointAndSinksEnemyBoat() {
		CombatUnit boat = place(UnitType2.gunBoat, blue, 470.0F, 150.0F);
		CombatUnit enemy = place(UnitType2.gunBoat, red, 600.0F, 170.0F);
		// The enemy does not fire back, so the fight ends only when the enemy boat dies.
		enemy.fireMode = UnitStatus.holdFire;
		assertEquals(MovementType.WATER, boat.getMovementType());
		boat.addMoveOrder(590.0F, 130.0F);
		// An array so the lambda can record whether the boat ever left the water on any frame.
		boolean[] leftWater = {false};
		assertTrue(runUntil(3000, () -> {
			leftWater[0] |= !onWater(boat);
			return enemy.dead;
		}));
		assertFalse(leftWater[0]);
		assertFalse(boat.dead);
		// The boat did at least the enemy's full health in damage.
		assertTrue(boat.damageDealt >= enemy.maxHealth);
		// the wreck sinks to the bottom and is passed through
		assertFalse(enemy.collidable);
		// A rotation of -10 or lower is taken as the wreck having sunk; after that the boat goes
		// back to idle.
		assertTrue(runUntil(600, () -> enemy.rotation <= -10.0F));
		assertTrue(runUntil(600, boat::isIdle));
	}

	@Test
	public void submergedSubmarineCannotBeTargetedAndSurfacesOnCommand() {
		AttackSubmarine sub = (AttackSubmarine) place(UnitType2.attackSubmarine, blue, 520.0F, 150.0F);
		// a new submarine dives at once
		assertTrue(runUntil(400, () -> sub.rotation <= -7.9F));
		CombatUnit ship = place(UnitType2.missileShip, red, 600.0F, 150.0F);
		assertTrue(sub.isUnderwater());
		assertEquals(1, sub.frame);
		assertFalse(sub.hasWeapons());
		// The ship cannot target the submerged sub, so after 200 frames both are still at full
		// health.
		assertFalse(ship.isValidTarget(sub));
		runUntil(200, () -> false);
		assertEquals(sub.maxHealth, sub.health, 0.0F);
		assertEquals(ship.maxHealth, ship.health, 0.0F);
		assertTrue(sub.getActions().contains(AttackSubmarine.surfaceEvent));
		assertTrue(AttackSubmarine.surfaceEvent.canAfford(sub, false));
		assertFalse(AttackSubmarine.submergeEvent.canAfford(sub, false));

		// Using surfaceEvent brings the sub up, after which it shows frame 2 and can be targeted.
		sub.setBuildable(AttackSubmarine.surfaceEvent, false);
		assertTrue(runUntil(400, () -> !sub.isUnderwater()));
		assertEquals(2, sub.frame);
		assertTrue(ship.isValidTarget(sub));
		// once up, the two fight
		assertTrue(runUntil(3000, () -> sub.health < sub.maxHealth && ship.health < ship.maxHealth));
	}

	@Test
	public void dropshipLoadsTwoTanksAndUnloadsThemOnLand() {
		Dropship ship = (Dropship) place(UnitType2.dropship, blue, 200.0F, 420.0F);
		CombatUnit first = place(UnitType2.tank, blue, 280.0F, 400.0F);
		CombatUnit second = place(UnitType2.tank, blue, 280.0F, 450.0F);
		for (CombatUnit tank : new CombatUnit[] {first, second}) {
			// Each tank gets a loadInto order aimed at the dropship.
			Order order = tank.addOrder();
			order.type = OrderType.loadInto;
			order.target = ship;
		}
		assertTrue(runUntil(1500, () -> first.carrier == ship && second.carrier == ship));
		assertEquals(2, ship.getCargoCount());
		assertFalse(first.shouldDraw());
		assertTrue(Dropship.unloadAction.canAfford(ship, false));

		ship.setBuildable(Dropship.unloadAction, false);
		assertTrue(ship.isUnloading());
		assertTrue(ship.getActions().contains(Dropship.stopUnloadAction));
		// one at a time, 9 behind and 7 to one side
		assertTrue(runUntil(200, () -> first.carrier == null || second.carrier == null));
		CombatUnit out = first.carrier == null ? first : second;
		assertSame(ship, (out == first ? second : first).carrier);
		// The point 9 behind the ship along its heading; with dir 0 it is 9 to the west. The first
		// tank out lands about 7 from it, within 1.5.
		float behindX = ship.posX + MathUtil.cos(ship.dir) * -9.0F;
		float behindY = ship.posY + MathUtil.sin(ship.dir) * -9.0F;
		assertEquals(7.0F, MathUtil.distance(out.posX, out.posY, behindX, behindY), 1.5F);
		assertTrue(runUntil(200, () -> first.carrier == null && second.carrier == null));
		assertFalse(ship.isUnloading());
		assertEquals(0, ship.getCargoCount());
		for (CombatUnit tank : new CombatUnit[] {first, second}) {
			game.map.worldToTile(tank.posX, tank.posY);
			assertFalse(game.pathGrid.isImpassable(MovementType.LAND, game.map.resultX, game.map.resultY));
			assertTrue(tank.shouldDraw());
		}
		// dropped units drive off on their own
		assertTrue(runUntil(600, () -> first.isIdle() && second.isIdle()));
	}

	@Test
	public void amphibiousJetSwitchesBetweenFlyingAndWater() {
		AmphibiousJet jet = (AmphibiousJet) place(UnitType2.amphibiousJet, blue, 540.0F, 150.0F);
		// A rotation above 15 counts as airborne.
		assertTrue(runUntil(300, () -> jet.rotation > 15.0F));
		assertEquals(MovementType.AIR, jet.getMovementType());
		assertTrue(jet.isFlying());

		// waterMode changes the movement type at once; the dive under water and frame 1 follow
		// over later frames.
		jet.setBuildable(AmphibiousJet.waterMode, false);
		assertEquals(MovementType.WATER, jet.getMovementType());
		assertTrue(runUntil(1500, jet::isUnderwater));
		assertFalse(jet.isFlying());
		assertTrue(runUntil(300, () -> jet.frame == 1));

		jet.setBuildable(AmphibiousJet.flyMode, false);
		assertTrue(runUntil(1500, () -> jet.rotation > 15.0F));
		assertEquals(MovementType.AIR, jet.getMovementType());
		// Back in the air the jet shows frame 5.
		assertEquals(5, jet.frame);
	}

	@Test
	public void amphibiousJetOverLandKeepsFlying() {
		AmphibiousJet jet = (AmphibiousJet) place(UnitType2.amphibiousJet, blue, 200.0F, 400.0F);
		// Over land the switch to water never takes, and waterMode can still be used afterwards.
		jet.setBuildable(AmphibiousJet.waterMode, false);
		runUntil(1500, () -> false);
		assertFalse(jet.isUnderwater());
		assertTrue(jet.isFlying());
		assertTrue(AmphibiousJet.waterMode.canAfford(jet, false));
	}

	@Test
	public void everyShipAndAircraftMovesInItsLayerAndFights() {
		UnitType2[] types = {UnitType2.gunBoat, UnitType2.missileShip, UnitType2.battleShip, UnitType2.builderShip,
			UnitType2.attackSubmarine, UnitType2.helicopter, UnitType2.gunShip, UnitType2.dropship, UnitType2.airShip,
			UnitType2.amphibiousJet};
		for (UnitType2 type : types) {
			// Every unit is destroyed before each type, so only that type and its target are on
			// the map.
			for (Unit unit : Unit.allUnits) {
				unit.destroy();
			}
			CombatUnit unit = place(type, blue, 480.0F, 150.0F);
			assertSame(type, unit.getType());
			if (unit instanceof AttackSubmarine) {
				// A submarine starts by diving, so it is told to surface in order to fight.
				unit.setBuildable(AttackSubmarine.surfaceEvent, false);
			}
			unit.addMoveOrder(540.0F, 150.0F);
			// Within 600 frames the unit must be more than 30 from where it was placed.
			assertTrue(type.name(), runUntil(600, () -> MathUtil.distance(unit.posX, unit.posY, 480.0F, 150.0F) > 30.0F));
			assertEquals(type.name(), type.getMovementType(), unit.getMovementType());
			if (type != UnitType2.builderShip) {
				// The target is placed west at 70 percent of the unit's range, at most 40; for
				// example range 100 gives 40 and range 40 gives 28. The builder ship is checked
				// only for moving.
				CombatUnit target = place(UnitType2.hovercraft, red, unit.posX - Math.min(unit.getMaxRange() * 0.7F, 40.0F), unit.posY);
				target.fireMode = UnitStatus.holdFire;
				assertTrue(type.name(), runUntil(900, () -> target.health < target.maxHealth));
			}
		}
	}

	@Test
	public void helicopterLiftsOnceItsRotorSpinsUpAndItsWreckCrashes() {
		CombatUnit land = place(UnitType2.helicopter, blue, 200.0F, 400.0F);
		CombatUnit water = place(UnitType2.helicopter, blue, 540.0F, 150.0F);
		runUntil(60, () -> false);
		// After 60 frames the helicopter on land is still at rotation 0 and lifts only later.
		assertEquals(0.0F, land.rotation, 0.0F);
		assertTrue(runUntil(300, () -> land.rotation > 15.0F));
		for (CombatUnit heli : new CombatUnit[] {land, water}) {
			// Damage of one more than its health kills each helicopter.
			game.combat.applyDamage(null, heli, heli.health + 1.0F);
			assertTrue(heli.dead);
		}
		// the wreck falls; on land it rests on the ground, on water it sinks on
		assertTrue(runUntil(300, () -> land.rotation == 0.0F && water.rotation <= -10.0F));
		// After 60 more frames the wreck on land is still at rotation 0, so it stays on the
		// ground.
		runUntil(60, () -> false);
		assertEquals(0.0F, land.rotation, 0.0F);
	}
}
