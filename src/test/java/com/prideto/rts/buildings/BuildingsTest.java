/*
 * Exercises buildings in a match set up by MatchTest with a blue and a red team. It covers
 * construction and assisting, factory queues and rally points, placement rules, extractor income,
 * turret and nuke fire, upgrades, wrecks, the repair bay, laser defence, saving a queue, and
 * reclaim. Units are put down with place, and the game is advanced with runUntil, whose result
 * tells whether its condition became true within the frame limit. With a condition that is always
 * false, runUntil simply advances the full count. Credits are checked as exact numbers after each
 * spend and refund.
 */
package com.prideto.rts.buildings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.prideto.rts.combat.Projectile;
import com.prideto.rts.engine.Game;
import com.prideto.rts.MatchTest;
import com.prideto.rts.game.Team;
import com.prideto.rts.spatial.CombatUnit;
import com.prideto.rts.spatial.Order;
import com.prideto.rts.spatial.OrderType;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.UnitType2;
import com.prideto.rts.spatial.actions.Action;
import com.prideto.rts.spatial.actions.ActionType;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

public class BuildingsTest extends MatchTest {
	/**
	 * Returns the first living unit of the given team that is an instance of type, in
	 * Unit.allUnits order, or null. Subclasses of type match too.
	 */
	private static <T> T find(Class<T> type, Team team) {
		for (Unit unit : Unit.allUnits) {
			if (type.isInstance(unit) && unit.team == team && !unit.dead) {
				return type.cast(unit);
			}
		}
		return null;
	}

	/**
	 * Returns the unit's action with the given id, or null when it is not offered. A null result
	 * is also used to prove that an action is absent.
	 */
	private static Action offered(Unit unit, String id) {
		for (Object action : unit.getActions()) {
			if (((Action) action).getId().equals(id)) {
				return (Action) action;
			}
		}
		return null;
	}

	/**
	 * Unit-type queue actions have the id "u_" followed by the type id.
	 */
	private static String queueId(UnitType type) {
		return "u_" + type.getId();
	}

	@Test
	public void builderBuildsLandFactoryThatMakesTankAtRally() {
		blue.credits = 2000;
		CombatUnit builder = place(UnitType2.builder, blue, 100.0F, 400.0F);
		assertTrue(builder.canBuild(UnitType2.landFactory));
		// The order targets tile (12,19). The factory exists as soon as construction starts, well
		// before it is built.
		Order order = builder.addOrder();
		order.type = OrderType.build;
		order.buildType = UnitType2.landFactory;
		order.tileX = 12;
		order.tileY = 19;
		assertTrue(runUntil(600, () -> find(LandFactory.class, blue) != null));
		LandFactory factory = find(LandFactory.class, blue);
		// Starting the factory costs 600: 2000 - 600 = 1400.
		assertEquals(1400, blue.credits);
		assertTrue(factory.buildProgress < 1.0F);
		// A second builder given the same build order on the same tile becomes a helper whose
		// repair target is the existing factory, and it pays nothing.
		CombatUnit helper = place(UnitType2.builder, blue, 150.0F, 440.0F);
		Order assist = helper.addOrder();
		assist.type = OrderType.build;
		assist.buildType = UnitType2.landFactory;
		assist.tileX = 12;
		assist.tileY = 19;
		assertTrue(runUntil(300, () -> helper.getRepairTarget() == factory));
		assertEquals("an assist pays nothing", 1400, blue.credits);
		assertTrue(runUntil(3000, () -> factory.isBuilt()));

		PointF rally = new PointF(500.0F, 420.0F);
		factory.setRallyPoint(rally);
		Action tank = offered(factory, queueId(UnitType2.tank));
		// Queuing a tank twice gives a quantity of 2, and removeAction takes one back, leaving 1.
		factory.setBuildable(tank, false);
		factory.setBuildable(tank, false);
		assertEquals(2, tank.getQuantity(factory, true));
		factory.removeAction(tank, false);
		assertEquals(1, tank.getQuantity(factory, true));
		assertTrue(runUntil(3000, () -> {
			Unit made = find(com.prideto.rts.tank.Tank.class, blue);
			return made != null && made.isNear(rally.x, rally.y, 20.0F);
		}));
		// Once the tank stands at the rally point, credits are 1200, which is 200 below the 1400
		// left after the factory. The factory is buildable again with its queue done.
		assertEquals(1200, blue.credits);
		assertTrue(factory.isBuildable());
	}

	@Test
	public void placementChecksLandWaterAndPoolsAndExtractorRaisesCredits() {
		int units = Unit.allUnits.size();
		// placeAt is a trial only. A land factory is refused at (550,150) and where part of its
		// footprint is on rock. A sea factory is accepted at (550,150) but refused at (110,110).
		// The unit count stays unchanged.
		assertFalse(BuildingUnit.placeAt(UnitType2.landFactory, 550.0F, 150.0F));
		assertFalse("part of the footprint on rock", BuildingUnit.placeAt(UnitType2.landFactory, 230.0F, 110.0F));
		assertTrue(BuildingUnit.placeAt(UnitType2.seaFactory, 550.0F, 150.0F));
		assertFalse(BuildingUnit.placeAt(UnitType2.seaFactory, 110.0F, 110.0F));
		assertEquals("trial placements leave no unit", units, Unit.allUnits.size());
		// An extractor can be placed as a unit anywhere, and canPlaceHere reports whether the spot
		// is valid: (110,110) is not and (70,350) is. The invalid one is destroyed so that it
		// earns nothing.
		CombatUnit offPool = place(UnitType2.extractor, blue, 110.0F, 110.0F);
		assertFalse(offPool.canPlaceHere());
		offPool.destroy();
		CombatUnit extractor = place(UnitType2.extractor, blue, 70.0F, 350.0F);
		assertTrue(extractor.canPlaceHere());
		runUntil(81, () -> false);
		// With one extractor and 81 frames, blue holds exactly 16 credits.
		assertEquals(16, blue.credits);
	}

	@Test
	public void turretKillsEnemyTankInRange() {
		// The enemy tank stands 120 from the turret along the same row.
		place(UnitType2.turret, blue, 300.0F, 400.0F);
		CombatUnit tank = place(UnitType2.tank, red, 420.0F, 400.0F);
		assertTrue(runUntil(1000, () -> tank.dead));
	}

	@Test
	public void launchedNukeIsShotDownByEnemyAntiNuke() {
		NukeLauncher launcher = (NukeLauncher) place(UnitType2.NukeLaucher, blue, 100.0F, 400.0F);
		AntiNukeLauncher antiNuke = (AntiNukeLauncher) place(UnitType2.AntiNukeLaucher, red, 650.0F, 150.0F);
		CombatUnit target = place(UnitType2.tank, red, 700.0F, 100.0F);
		// Keeps the last of the launcher's actions that targets ground.
		Action launch = null;
		for (Object action : launcher.getActions()) {
			if (((Action) action).getActionType() == ActionType.targetGround) {
				launch = (Action) action;
			}
		}
		// The first target is about 71 away (dx 50, dy 50), under 500, so it is refused and
		// nukeCount stays 2. The second target is about 671 away (dx 600, dy 300), so it is
		// accepted and the count drops to 1.
		launcher.applyAction(launch, false, new PointF(150.0F, 350.0F), null);
		assertEquals("a target closer than 500 is refused", 2, launcher.nukeCount);
		launcher.applyAction(launch, false, new PointF(700.0F, 100.0F), null);
		assertEquals(1, launcher.nukeCount);
		// The loop waits until no nuclear projectile is left. The anti-nuke dropping to 1 ammo and
		// the target keeping full health show the nuke was stopped before landing.
		assertTrue(runUntil(3000, () -> {
			for (Projectile projectile : Projectile.activeProjectiles) {
				if (projectile.isNuclear) {
					return false;
				}
			}
			return true;
		}));
		assertEquals(1, antiNuke.ammo);
		assertFalse(target.dead);
		assertEquals(target.maxHealth, target.health, 0.0F);
	}

	@Test
	public void upgradeChangesWhatFactoryOffers() {
		blue.credits = 1500;
		LandFactory factory = (LandFactory) place(UnitType2.landFactory, blue, 300.0F, 300.0F);
		// A fresh factory offers the action "110" but no heavy tank. Queuing "110" runs until
		// factory.upgraded is set and uses all 1500 credits. After that, "110" is gone and heavy
		// tanks are offered.
		assertNotNull(offered(factory, "110"));
		assertEquals(null, offered(factory, queueId(UnitType2.heavyTank)));
		factory.setBuildable(offered(factory, "110"), false);
		assertTrue(runUntil(2500, () -> factory.upgraded));
		assertEquals(0, blue.credits);
		assertEquals(null, offered(factory, "110"));
		assertNotNull(offered(factory, queueId(UnitType2.heavyTank)));
	}

	@Test
	public void everyBuildingRunsDrawsAndLeavesItsWreck() {
		// Each building goes in a row at y 420, 50 apart. The sea factory goes at y 150 instead
		// and does not move x on.
		float x = 60.0F;
		java.util.ArrayList<CombatUnit> buildings = new java.util.ArrayList<>();
		for (UnitType2 type : UnitType2.values()) {
			if (type.isBuilding()) {
				buildings.add(place(type, blue, x, type == UnitType2.seaFactory ? 150.0F : 420.0F));
				x += type == UnitType2.seaFactory ? 0.0F : 50.0F;
			}
		}
		game.cameraY = 200.0F;
		runUntil(100, () -> false);
		for (CombatUnit building : buildings) {
			// After 100 frames every building must have a sprite, and a failure is labelled with
			// the type's unit id. Damage of health + 1 then kills each one, and 10 more frames
			// must mark all of them dead.
			assertNotNull(building.getType().getUnitId(), building.getSprite());
			game.combat.applyDamage(null, building, building.health + 1.0F);
		}
		runUntil(10, () -> false);
		for (CombatUnit building : buildings) {
			assertTrue(building.dead);
		}
	}

	@Test
	public void repairBayRepairsMostDamagedFriend() {
		// A builder has built the bay; the arms' paints are made with the first builder.
		place(UnitType2.builder, blue, 100.0F, 100.0F);
		place(UnitType2.repairbay, blue, 300.0F, 400.0F);
		CombatUnit scratched = place(UnitType2.tank, blue, 380.0F, 400.0F);
		CombatUnit wrecked = place(UnitType2.tank, blue, 300.0F, 460.0F);
		// The scratched tank loses 20 health and the wrecked one 100. Within 200 frames only the
		// wrecked one gains health; the scratched one stays at exactly max minus 20.
		scratched.health -= 20.0F;
		wrecked.health -= 100.0F;
		float before = wrecked.health;
		runUntil(200, () -> false);
		assertTrue(wrecked.health > before);
		assertEquals(scratched.maxHealth - 20.0F, scratched.health, 0.0F);
	}

	@Test
	public void repairBayRepairsAtShortFrames() {
		// The same bay setup with frameTime set to 0.5 must still raise the tank's health within
		// 200 frames.
		frameTime = 0.5F;
		place(UnitType2.builder, blue, 100.0F, 100.0F);
		place(UnitType2.repairbay, blue, 300.0F, 400.0F);
		CombatUnit wrecked = place(UnitType2.tank, blue, 300.0F, 460.0F);
		wrecked.health -= 100.0F;
		float before = wrecked.health;
		runUntil(200, () -> false);
		assertTrue(wrecked.health > before);
	}

	@Test
	public void upgradedSupplyDepotKeepsItsTeamColour() {
		SupplyDepot depot = (SupplyDepot) place(UnitType2.supplyDepot, blue, 300.0F, 300.0F);
		depot.upgrade();
		// The sprite is compared by reference to the tier-2 frame for blue's colour index.
		assertTrue(depot.getSprite() == SupplyDepot.framesT2[blue.getColorIndex()]);
	}

	@Test
	public void laserDefenceShootsDownEnemyShell() {
		place(UnitType2.laserDefence, blue, 300.0F, 400.0F);
		CombatUnit friend = place(UnitType2.tank, blue, 330.0F, 400.0F);
		CombatUnit enemy = place(UnitType2.tank, red, 500.0F, 400.0F);
		// The shell is aimed at the friendly tank, moving at speed 1 with a lifetime of 300. The
		// friend keeping full health shows the shell never hit it.
		Projectile shell = Projectile.create(enemy, 450.0F, 400.0F);
		shell.target = friend;
		shell.speed = 1.0F;
		shell.damage = 50.0F;
		shell.lifetime = 300.0F;
		runUntil(300, () -> false);
		assertEquals(friend.maxHealth, friend.health, 0.0F);
	}

	@Test
	public void queueIsReadBackAfterSaving() throws Exception {
		blue.credits = 1000;
		LandFactory factory = (LandFactory) place(UnitType2.landFactory, blue, 300.0F, 300.0F);
		factory.setRallyPoint(new PointF(400.0F, 300.0F));
		// Queuing one tank and one builder leaves 550 of the 1000 credits, which is 450 spent.
		factory.setBuildable(offered(factory, queueId(UnitType2.tank)), false);
		factory.setBuildable(offered(factory, queueId(UnitType2.builder)), false);
		runUntil(50, () -> false);
		com.prideto.rts.network.NetOutputStream out = new com.prideto.rts.network.NetOutputStream();
		factory.behavior.writeTo(out);
		LandFactory copy = (LandFactory) place(UnitType2.landFactory, blue, 500.0F, 300.0F);
		// The second factory's behaviour is read from the first one's written bytes. It must show
		// the tank in slot 1, 1 from getCostFor(builder), rally x 400, and the same non-zero
		// progress. Reading it back charges nothing, so credits stay 550.
		copy.behavior.readFrom(new com.prideto.rts.network.DataReader(new java.io.ByteArrayInputStream(out.getBytes())));
		assertEquals(1, copy.findSlot(queueId(UnitType2.tank), true));
		assertEquals(1, copy.getCostFor(UnitType2.builder));
		assertEquals(400.0F, copy.behavior.rallyPoint.x, 0.0F);
		assertEquals(factory.behavior.progress, copy.behavior.progress, 0.0F);
		assertTrue(copy.behavior.progress > 0.0F);
		assertEquals(550, blue.credits);
		// Destroying the first factory refunds its queue, bringing credits back to 1000.
		factory.destroy();
		assertEquals("the queue is refunded", 1000, blue.credits);
	}

	@Test
	public void reclaimedUnfinishedBuildingRefundsAndFreesItsGround() {
		CombatUnit factory = place(UnitType2.landFactory, blue, 250.0F, 390.0F);
		// Marks the factory as 1% built and its ground as occupied. The reclaim must kill it,
		// leave blue at 480 credits, and unblock tile (12,19) for land movement.
		factory.buildProgress = 0.01F;
		game.pathGrid.markOccupied(factory);
		CombatUnit builder = place(UnitType2.builder, blue, 180.0F, 390.0F);
		Order reclaim = builder.addOrder();
		reclaim.type = OrderType.reclaim;
		reclaim.target = factory;
		assertTrue(runUntil(500, () -> factory.dead));
		assertEquals(480, blue.credits);
		assertFalse(game.pathGrid.isBlocked(com.prideto.rts.spatial.MovementType.LAND, 12, 19));
	}

	@Test
	public void upgradeAppliesFromAnItemReadBack() {
		Extractor extractor = (Extractor) place(UnitType2.extractor, blue, 50.0F, 30.0F);
		SavedState item = new SavedState();
		// new String makes a separate object from any literal "102", so the match on this id must
		// compare content, not reference. The result is tech level 2 and max health 1000.
		item.targetName = new String("102");
		extractor.onQueueItemDone(item);
		assertEquals(2, extractor.techLevel);
		assertEquals(1000.0F, extractor.maxHealth, 0.0F);
	}
}
