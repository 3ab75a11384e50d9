package com.prideto.rts.ai;

import com.prideto.rts.spatial.UnitType;

/**
 * A named test of unit types, by which the computer player sorts what it can make.
 */
abstract class UnitFilter {
	final GameWorld owner;
	final String name;

	UnitFilter(GameWorld world, String name) {
		this.owner = world;
		this.name = name;
	}

	public abstract boolean accepts(UnitType type);
}
