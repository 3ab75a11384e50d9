package com.prideto.rts.minimap;

/** The kind of an alert marker on the minimap: an attacked base or attacked units. */
public enum BlipType {
	base, unit
}
