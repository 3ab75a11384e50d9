package com.prideto.rts.engine;

import com.prideto.rts.spatial.Unit;

/**
 * Applies damage to units and handles the death of a unit; damage to the local team's units pings
 * the minimap.
 */
public class Combat {
	/** Takes damage off the target's health; at 0 or below the target dies. */
	public void applyDamage(Unit source, Unit target, float damage) {
		Game game = Game.getInstance();
		if (game.minimap != null && target.team == game.localTeam) {
			// the local player's units under attack show on the minimap
			game.minimap.addPing((int) target.posX, (int) target.posY, damage, target);
		}
		target.health -= damage;
		if (target.health <= 0.0F) {
			kill(target);
		}
	}

	/**
	 * The death of a unit, once: a unit with a death hook runs it and stays as a wreck unless the
	 * hook returns false; any other unit is removed.
	 */
	public void kill(Unit target) {
		if (!target.dead) {
			target.dead = true;
			target.deathTick = Game.getInstance().tick;
			if (!target.die()) {
				target.destroy();
			}
		}
	}
}
