package com.prideto.rts.spatial.actions;

/** The group of the action panel that a button sits in. */
public enum ActionCategory {
	none, queueUnit, building, action, rally, upgrade
}
