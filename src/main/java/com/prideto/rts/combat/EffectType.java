package com.prideto.rts.combat;

/** Large effects of the map. */
public enum EffectType {
	nuke
}
