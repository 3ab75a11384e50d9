package com.prideto.rts.engine;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's settings, kept across starts in the app's preferences.
 */
public strictfp class Settings {
	static final String PREFERENCES = "settings";

	/** Music volume, 0..1. */
	public float musicVolume = 0.5f;

	/** Scroll speed of a drag, 0.2 and up. */
	public float sensitivity = 1f;

	public boolean soundEnabled = true;

	/** Smooth (anti-aliased, filtered) drawing of units and buildings. */
	public boolean antiAlias = true;

	/** Draws unit shadows and range rings. */
	public boolean showRanges = true;

	/** Sandbox: builders offer every building. */
	public boolean showAllBuildings = false;

	/** Shows units' debug views. */
	public boolean showUnitDebug = false;
	/** Units may fire; a submarine checks it before attacking. */
	public boolean combatEnabled = true;

	public void load(Context context) {
		SharedPreferences p = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		musicVolume = p.getFloat("musicVolume", musicVolume);
		sensitivity = p.getFloat("sensitivity", sensitivity);
	}

	public void save(Context context) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
				.putFloat("musicVolume", musicVolume)
				.putFloat("sensitivity", sensitivity)
				.apply();
	}
}
