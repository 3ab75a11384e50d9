/*
 * Keeps the lobby's player name and last address in the "lobby" shared preferences: load reads
 * each back, keeping the current value when its key is absent, and save writes both.
 */
package com.prideto.rts.engine;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the multiplayer lobby keeps across starts: the player's name and the last address joined.
 */
public strictfp class LobbyClient {
	static final String PREFERENCES = "lobby";

	public String playerName = "Player";
	public String serverAddress = "127.0.0.1";

	public void load(Context context) {
		SharedPreferences p = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		playerName = p.getString("playerName", playerName);
		serverAddress = p.getString("serverAddress", serverAddress);
	}

	public void save() {
		// Goes through Game.getInstance(), so the game must already exist; apply writes in the
		// background without reporting failure.
		Game.getInstance().context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString("playerName", playerName)
				.putString("serverAddress", serverAddress)
				.apply();
	}
}
