package com.prideto.rts.spatial;

/** How a unit moves, which sets the tiles it may cross. */
public enum MovementType {
	LAND, WATER, AIR, HOVER, NONE
}
