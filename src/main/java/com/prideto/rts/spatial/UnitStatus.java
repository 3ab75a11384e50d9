package com.prideto.rts.spatial;

/** Fire mode of a unit. */
public enum UnitStatus {
	/** Targets enemies within weapon range. */
	onlyInRange,
	/** Also chases enemies up to 250 beyond weapon range. */
	outOfRange,
	/** Never fires. */
	holdFire,
	/** Never picks targets on its own. */
	returnFire
}
