package com.prideto.rts.engine;

/**
 * The player's display options that the game model reads.
 */
public class GameSettings {
	/** Smooth (anti-aliased, filtered) drawing of units and buildings. */
	public boolean antiAlias = true;
	/** Draws unit shadows and range rings. */
	public boolean showRanges = true;
	public boolean soundEnabled = true;
	/** Sandbox: builders offer every building. */
	public boolean showAllBuildings = false;
}
