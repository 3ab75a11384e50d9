package com.prideto.rts.spatial;

/** What an order asks a unit to do. */
public enum OrderType {
	move, attack, build, repair, reclaim, loadInto
}
