package com.prideto.rts.engine;

import com.prideto.rts.spatial.BaseUnit;
import com.prideto.rts.spatial.Unit;

/**
 * Applies damage to units and handles the death of a unit; damage to the local team's units pings
 * the minimap.
 */
public class Combat {
	/**
	 * Takes damage off the target's health. At 0 or below the target dies once: a unit with a death
	 * hook runs it and stays as a wreck unless the hook returns false; any other unit is removed.
	 */
	public void applyDamage(Unit source, Unit target, float damage) {
		Game game = Game.getInstance();
		if (game.minimap != null && target.team == game.localTeam) {
			// the local player's units under attack show on the minimap
			game.minimap.addPing((int) target.posX, (int) target.posY, damage, target);
		}
		target.health -= damage;
		if (target.health <= 0.0F && !target.dead) {
			target.dead = true;
			target.deathTick = Game.getInstance().tick;
			if (!(target instanceof BaseUnit) || !((BaseUnit) target).die()) {
				target.destroy();
			}
		}
	}
}
