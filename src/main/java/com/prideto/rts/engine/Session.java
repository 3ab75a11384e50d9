package com.prideto.rts.engine;

/**
 * The running session of the app; close() ends it, and the next start begins a new Game.
 */
public strictfp class Session {
	final Game game;

	Session(Game game) {
		this.game = game;
	}

	public void close() {
		synchronized (Game.class) {
			if (Game.instance == game) {
				Game.instance = null;
			}
		}
	}
}
