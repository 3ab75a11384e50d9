package com.prideto.rts.spatial;

import java.util.ArrayList;

/**
 * A kind of unit that can be built: the built-in types of UnitType2 and the custom units read
 * from files.
 */
public interface UnitType {
	/** Stream and action id. */
	int getId();

	String getUnitId();

	String getUnitKey();

	String getName();

	String getDescription();

	int getPrice();

	/** Construction progress per tick, of 1. */
	float getBuildSpeed();

	int getTechLevel();

	boolean isBuilding();

	MovementType getMovementType();

	/** A building that stands on water only. */
	boolean isWaterOnly();

	boolean isPlaceOnlyOnResPool();

	boolean isAvailableInDemo();

	/** Not buildable now: in the demo, types outside it are locked. */
	boolean isLocked();

	/** A new unit of this type, in play. */
	Unit createUnitOrder();

	void initLayers();

	/** The types this one can build at a tech level, 1 to 3. */
	ArrayList getLayerList(int techLevel);

	/** Snapped to a free land tile near where it is put: buildings, but those that stand on water. */
	default boolean usesGridSnap() {
		return isBuilding() && !isWaterOnly();
	}
}
