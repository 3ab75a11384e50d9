/*
 * Tests units defined by ini files. The shipped raider comes from the app's assets, and variants
 * are parsed from its text with string replacements to make a builder, a transport, a flyer and
 * broken files. The tests check factory lists, movement, firing, building, carrying, turret
 * conditions and parse errors naming the file and key. They also check that the network exchange
 * of custom units refuses a host list that does not match. Several tests add parsed units or
 * change the shared raider object.
 */
package com.prideto.rts.customunits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.prideto.rts.MatchTest;
import com.prideto.rts.combat.Projectile;
import com.prideto.rts.network.DataReader;
import com.prideto.rts.network.NetOutputStream;
import com.prideto.rts.spatial.CombatUnit;
import com.prideto.rts.spatial.Order;
import com.prideto.rts.spatial.OrderType;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType2;
import com.prideto.rts.spatial.actions.Action;
import com.prideto.rts.tank.Hovercraft;

import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

public class CustomUnitTest extends MatchTest {
	private CustomUnit raider;

	/**
	 * Runs before each test. The lookup result may be null, which the first test asserts against.
	 */
	@Before
	public void findRaider() {
		raider = CustomUnit.findUnitById("raider");
	}

	/** The factory named by builtFrom is not in the build yet: the unit is made by its type. */
	@Test
	public void shippedUnitIsOnItsFactoryListThenMovesAndFires() {
		// The raider must be among all types, named "Raider", and offered by a layer-1 action of
		// the land factory, but it must not be on the tank's list.
		assertNotNull(raider);
		assertTrue(UnitType2.allTypes.contains(raider));
		assertEquals("Raider", raider.getName());
		boolean offered = false;
		for (Object o : UnitType2.landFactory.getLayerList(1)) {
			offered |= ((Action) o).getUnit() == raider;
		}
		assertTrue(offered);
		assertFalse(UnitType2.tank.getLayerList(1).contains(raider));

		CombatUnit unit = place(raider, blue, 150.0F, 180.0F);
		assertTrue(unit instanceof CargoUnit);
		unit.addMoveOrder(300.0F, 180.0F);
		// Each frame runs update and draw, up to 600 frames. Arrival must come within 16 of x 300.
		for (int i = 0; i < 600 && !unit.isIdle(); i++) {
			game.update(1.0F);
			game.draw(1.0F);
		}
		assertTrue(unit.isIdle());
		assertTrue(Math.abs(unit.posX - 300.0F) < 16.0F);

		// The enemy is 80 away. Firing is detected by a projectile owned by the unit with damage
		// of exactly 18, and 200 more frames give the shot time to land.
		CombatUnit enemy = place(UnitType2.tank, red, 380.0F, 180.0F);
		boolean fired = false;
		for (int i = 0; i < 400 && !fired; i++) {
			game.update(1.0F);
			game.draw(1.0F);
			for (Projectile p : Projectile.activeProjectiles) {
				fired |= p.owner == unit && p.damage == 18.0F;
			}
		}
		assertTrue(fired);
		for (int i = 0; i < 200; i++) {
			game.update(1.0F);
		}
		assertTrue(enemy.health < enemy.maxHealth);
	}

	private String shippedIni() throws Exception {
		try (InputStream in = game.context.getAssets().open("units/raider/raider.ini")) {
			// The \A delimiter matches only at the start of input, so the Scanner returns the
			// whole file as one token.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	private CustomUnit parse(String name, String text) {
		CustomUnit.parseUnitFile("units/raider/" + name + ".ini", new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
		// The new unit is taken as the last entry of loadedUnits, so each parse is expected to add
		// exactly one unit.
		return (CustomUnit) CustomUnit.loadedUnits.get(CustomUnit.loadedUnits.size() - 1);
	}

	@Test
	public void customBuilderQueuesPaysForAndMakesItsCanBuildUnit() throws Exception {
		// Replacing the builtFrom line with a canBuild entry for raider and an exit_y value turns
		// a copy of the raider into a unit that builds raiders.
		CustomUnit yard = parse("yard", shippedIni().replace("name: raider", "name: yard")
				.replace("builtFrom_1_name: landFactory", "canBuild_1_name: raider\nexit_y: 30"));
		CustomUnit.useAllUnits();
		assertEquals("yard", yard.getName());
		Action build = null;
		for (Object o : yard.getLayerList(1)) {
			// Keeps the last layer-1 action whose unit is the raider.
			build = ((Action) o).getUnit() == raider ? (Action) o : build;
		}
		CargoUnit factory = (CargoUnit) place(yard, blue, 150.0F, 180.0F);
		blue.credits = 1000;
		factory.setBuildable(build, false);
		// After one raider is queued, getCostFor(raider) reads 1.
		assertEquals(1, factory.getCostFor(raider));
		CargoUnit made = null;
		for (int i = 0; i < 400 && made == null; i++) {
			game.update(1.0F);
			for (Unit unit : Unit.allUnits.toArray()) {
				made = unit != factory && unit.getType() == raider ? (CargoUnit) unit : made;
			}
		}
		assertNotNull(made);
		// Credits fall by exactly raider.price, the new unit is blue, and the factory is buildable
		// again.
		assertEquals(1000 - raider.price, blue.credits);
		assertEquals(blue, made.team);
		assertTrue(factory.isBuildable());
	}

	@Test
	public void customTransportCarriesAndUnloads() throws Exception {
		// The transport variant holds up to 2 units and cannot attack.
		CustomUnit ferryType = parse("ferry", shippedIni().replace("name: raider", "name: ferry")
				.replace("isBio: false", "isBio: false\nmaxTransportingUnits: 2").replace("canAttack: true", "canAttack: false"));
		CargoUnit ferry = (CargoUnit) place(ferryType, blue, 100.0F, 420.0F);
		CombatUnit tank = place(UnitType2.tank, blue, 180.0F, 420.0F);
		Order order = tank.addOrder();
		order.type = OrderType.loadInto;
		order.target = ferry;
		for (int i = 0; i < 1000 && tank.carrier == null; i++) {
			game.update(1.0F);
		}
		assertEquals(ferry, tank.carrier);
		assertEquals(1, ferry.getLoadedCount());
		// The hovercraft's unload action works on this custom unit as well.
		ferry.setBuildable(Hovercraft.unloadAction, false);
		assertTrue(ferry.isUnloading());
		for (int i = 0; i < 200 && tank.carrier != null; i++) {
			game.update(1.0F);
		}
		assertEquals(null, tank.carrier);
		assertEquals(0, ferry.getCargoCount());
		assertFalse(ferry.isUnloading());
	}

	/** A flying unit rises to its height; a turret allowed on land targets only when not flying holds fire. */
	@Test
	public void turretConditionOnOwnHeightGatesFiring() throws Exception {
		// The flyer moves by air, and its flame line is replaced with the condition "if not
		// self.flying". After 100 frames it must be flying, rotated past 30, and in 300 further
		// frames it must fire nothing.
		CustomUnit flyerType = parse("flyer", shippedIni().replace("name: raider", "name: flyer")
				.replace("movementType: LAND", "movementType: AIR")
				.replace("shoot_flame: small", "canAttackLandUnits: if not self.flying"));
		CombatUnit flyer = place(flyerType, blue, 300.0F, 180.0F);
		for (int i = 0; i < 100; i++) {
			game.update(1.0F);
		}
		CombatUnit enemy = place(UnitType2.tank, red, 380.0F, 180.0F);
		boolean fired = false;
		for (int i = 0; i < 300; i++) {
			game.update(1.0F);
			for (Projectile p : Projectile.activeProjectiles) {
				fired |= p.owner == flyer;
			}
		}
		assertTrue(flyer.isFlying());
		assertTrue(flyer.rotation > 30.0F);
		assertFalse(fired);
		assertEquals(enemy.maxHealth, enemy.health, 0.0F);
	}

	@Test
	public void badValueIsReportedWithFileAndKey() throws Exception {
		String text = shippedIni();
		// fail() throws AssertionError, which is not a RuntimeException, so it is not swallowed by
		// the catch when parsing wrongly succeeds.
		String bad = text.replace("maxHp: 160", "maxHp: lots");
		try {
			CustomUnit.parseUnitFile("units/raider/bad.ini", new ByteArrayInputStream(bad.getBytes(StandardCharsets.UTF_8)));
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("units/raider/bad.ini") && e.getMessage().contains("maxHp"));
		}
		// a condition on the unit's own ground state is accepted
		String ground = text.replace("canAttackLandUnits: true", "canAttackLandUnits: if self.ground");
		CustomUnit parsed = parse("ground", ground);
		// The "if self.ground" condition must evaluate true for a placed unit of the parsed type.
		assertTrue(parsed.canAttackLandUnits.evaluate((CargoUnit) place(parsed, blue, 100.0F, 100.0F)));
	}

	@Test
	public void hostUnitMissingOrDifferentIsRefused() throws Exception {
		NetOutputStream out = new NetOutputStream();
		// Reading back its own written list gives raider as the first active unit. Raising the
		// local checksum by one makes the same bytes fail with "does not match". Renaming the unit
		// id makes them fail as not found.
		CustomUnit.writeCustomUnits(out);
		byte[] sent = out.getBytes();
		CustomUnit.readCustomUnits(new DataReader(new ByteArrayInputStream(sent)));
		assertEquals(raider, CustomUnit.activeUnits.get(0));

		raider.checksum++;
		try {
			CustomUnit.readCustomUnits(new DataReader(new ByteArrayInputStream(sent)));
			fail();
		} catch (ScriptException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("raider") && e.getMessage().contains("does not match"));
		}
		raider.unitId = "other";
		try {
			CustomUnit.readCustomUnits(new DataReader(new ByteArrayInputStream(sent)));
			fail();
		} catch (ScriptException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("raider that was not found"));
		}
	}
}
