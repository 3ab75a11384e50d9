/*
 * Defines every built-in unit type with its class, price, tech level, movement type and demo flag.
 * The static block puts every constant into allTypes, which findByName searches by enum name.
 * createUnitOrder builds a unit through reflection, and getLayerList fills its per-level build
 * lists on first use through initLayers.
 */
package com.prideto.rts.spatial;

import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.localization.Localization;

import java.util.ArrayList;

/**
 * The built-in unit types. Each makes its unit class; a type whose class is not in the program
 * makes none (null).
 */
public enum UnitType2 implements UnitType {
	// buildings
	commandCenter("buildings.CommandCenter", 1000, 1, MovementType.NONE, true),
	extractor("buildings.Extractor", 350, 1, MovementType.NONE, true),
	fabricator("buildings.Fabricator", 500, 2, MovementType.NONE, true),
	supplyDepot("buildings.SupplyDepot", 200, 1, MovementType.NONE, true),
	landFactory("buildings.LandFactory", 600, 1, MovementType.NONE, true),
	seaFactory("buildings.SeaFactory", 600, 1, MovementType.NONE, true),
	airFactory("buildings.AirFactory", 800, 2, MovementType.NONE, false),
	experimentalLandFactory("buildings.ExperimentalFactory", 2000, 3, MovementType.NONE, false),
	turret("buildings.Turret", 250, 1, MovementType.NONE, true),
	antiAirTurret("buildings.AntiAirTurret", 300, 1, MovementType.NONE, true),
	laserDefence("buildings.LaserDefence", 600, 2, MovementType.NONE, false),
	repairbay("buildings.RepairBay", 500, 2, MovementType.NONE, true),
	wall_v("buildings.Wall", 50, 1, MovementType.NONE, true),
	NukeLaucher("buildings.NukeLauncher", 3000, 3, MovementType.NONE, false),
	AntiNukeLaucher("buildings.AntiNukeLauncher", 2000, 3, MovementType.NONE, false),
	// land
	builder("tank.BuilderUnit", 250, 1, MovementType.LAND, true),
	tank("tank.Tank", 200, 1, MovementType.LAND, true),
	tankDestroyer("tank.TankDestroyer", 350, 2, MovementType.LAND, true),
	megaTank("tank.MegaTank", 800, 2, MovementType.LAND, false),
	artillery("tank.ArtilleryUnit", 300, 1, MovementType.LAND, true),
	heavyTank("tank.HeavyTank", 600, 2, MovementType.LAND, true),
	laserTank("tank.LaserTank", 700, 2, MovementType.LAND, false),
	mammothTank("tank.MammothTank", 2500, 3, MovementType.LAND, false),
	experimentalTank("tank.ExperimentalTank", 6000, 3, MovementType.LAND, false),
	ladybug("units.Ladybug", 100, 1, MovementType.LAND, true),
	// hover
	hoverTank("tank.HoverTank", 250, 1, MovementType.HOVER, true),
	heavyHoverTank("tank.HeavyHoverTank", 650, 2, MovementType.HOVER, true),
	experimentalHoverTank("tank.HoverTankUnit", 5500, 3, MovementType.HOVER, false),
	hovercraft("tank.Hovercraft", 400, 2, MovementType.HOVER, true),
	// water
	builderShip("naval.BuilderShip", 300, 1, MovementType.WATER, true),
	gunBoat("naval.GunBoat", 300, 1, MovementType.WATER, true),
	missileShip("naval.ScoutShip", 500, 2, MovementType.WATER, true),
	battleShip("naval.BattleShip", 1200, 2, MovementType.WATER, false),
	attackSubmarine("naval.AttackSubmarine", 900, 2, MovementType.WATER, false),
	// air
	helicopter("unit.air.Helicopter", 450, 2, MovementType.AIR, true),
	gunShip("unit.air.Gunship", 700, 2, MovementType.AIR, false),
	dropship("unit.air.Dropship", 500, 2, MovementType.AIR, true),
	airShip("unit.air.AirShip", 2000, 3, MovementType.AIR, false),
	amphibiousJet("unit.air.AmphibiousJet", 900, 3, MovementType.AIR, false);

	/** The built-in and custom types, for lookups by name. */
	public static ArrayList<UnitType> allTypes = new ArrayList<>();
	private final String className;
	private final int price;
	private final int techLevel;
	private final MovementType movementType;
	private final boolean inDemo;
	/**
	 * Indexed directly by tech level 1 to 3; slot 0 is never filled.
	 */
	private final ArrayList[] layers = new ArrayList[4];

	static {
		// Runs after all constants exist, so allTypes starts in declaration order and findByName
		// meets built-in types before any added later.
		for (UnitType2 type : values()) {
			allTypes.add(type);
		}
	}

	UnitType2(String className, int price, int techLevel, MovementType movementType, boolean inDemo) {
		// For example "tank.Tank" becomes com.prideto.rts.tank.Tank, the name createUnitOrder
		// loads.
		this.className = "com.prideto.rts." + className;
		this.price = price;
		this.techLevel = techLevel;
		this.movementType = movementType;
		this.inDemo = inDemo;
	}

	public static UnitType findByName(String name) {
		for (UnitType type : allTypes) {
			// The first match wins; for built-in types the id is the constant's name, compared
			// case-sensitively, and an unknown name falls through to null.
			if (type.getUnitId().equals(name)) {
				return type;
			}
		}
		return null;
	}

	@Override
	public int getId() {
		// Order.readFrom turns this number back into a type through values(), so inserting or
		// reordering constants changes what saved or sent ids mean.
		return ordinal();
	}

	@Override
	public String getUnitId() {
		return name();
	}

	@Override
	public String getUnitKey() {
		return "units." + name();
	}

	@Override
	public String getName() {
		return Localization.getString(getUnitKey() + ".name");
	}

	@Override
	public String getDescription() {
		return Localization.getString(getUnitKey() + ".description");
	}

	@Override
	public int getPrice() {
		return this.price;
	}

	/** Dearer types take longer: price 500 takes 1000 ticks. */
	@Override
	public float getBuildSpeed() {
		// For example, price 200 gives 0.0025 per tick, so construction takes 400 ticks.
		return 0.5F / this.price;
	}

	@Override
	public int getTechLevel() {
		return this.techLevel;
	}

	@Override
	public boolean isBuilding() {
		// Only the constants declared with MovementType.NONE count as buildings.
		return this.movementType == MovementType.NONE;
	}

	@Override
	public MovementType getMovementType() {
		return this.movementType;
	}

	@Override
	public boolean isWaterOnly() {
		// Only the sea factory; usesGridSnap is therefore false for it alone among buildings.
		return this == seaFactory;
	}

	@Override
	public boolean isPlaceOnlyOnResPool() {
		return this == extractor;
	}

	@Override
	public boolean isAvailableInDemo() {
		return this.inDemo;
	}

	@Override
	public boolean isLocked() {
		// A type is locked only while demo mode is on and it was declared outside the demo, such
		// as airFactory.
		return Game.getInstance().demoMode && !this.inDemo;
	}

	@Override
	public Unit createUnitOrder() {
		try {
			// Needs a public constructor taking one boolean; false marks a fresh unit rather than
			// a restored one. A missing class yields null, while any other reflective failure,
			// including the constructor throwing, becomes a RuntimeException.
			return (Unit) Class.forName(this.className).getConstructor(boolean.class).newInstance(false);
		} catch (ClassNotFoundException e) {
			return null;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("Cannot create " + name(), e);
		}
	}

	@Override
	public void initLayers() {
		// All three levels are rebuilt together, so a repeat call replaces every list; types that
		// are none of the four factories get three empty lists.
		for (int level = 1; level <= 3; level++) {
			this.layers[level] = new ArrayList();
			if (this == landFactory) {
				com.prideto.rts.buildings.LandFactory.addBuildOptions(this.layers[level], level);
			} else if (this == airFactory) {
				com.prideto.rts.buildings.AirFactory.addActions(this.layers[level], level);
			} else if (this == seaFactory) {
				com.prideto.rts.buildings.SeaFactory.addActions(this.layers[level], level);
			} else if (this == experimentalLandFactory) {
				com.prideto.rts.buildings.ExperimentalFactory.addProducibleUnits(this.layers[level], level);
			}
		}
	}

	@Override
	public ArrayList getLayerList(int techLevel) {
		// techLevel must be 1 to 3; the first call for any level fills all three, so later calls
		// reuse the same lists.
		if (this.layers[techLevel] == null) {
			initLayers();
		}
		return this.layers[techLevel];
	}
}
