package com.prideto.rts.spatial;

/** Size class of a unit, which also sets how big its explosion is. */
public enum UnitSize {
	small, normal, large
}
