/*
 * Writes game warnings to the Android log, tagged rts, at warning level.
 */
package com.prideto.rts.engine.network;

import android.util.Log;

/**
 * The game's warning log.
 */
public final class GameLog {
	private GameLog() {
	}

	public static void warn(String message) {
		Log.w("rts", message);
	}
}
