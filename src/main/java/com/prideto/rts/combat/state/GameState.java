package com.prideto.rts.combat.state;

/**
 * The run state of a match: whether play is paused.
 */
public class GameState {
	/** While set, the loop draws but runs no frames of play. */
	public boolean paused;
}
