package com.prideto.rts.engine;

import com.prideto.rts.spatial.Unit;

/**
 * Applies damage to units and handles the death of a unit.
 */
public class Combat {
	/**
	 * Takes damage off the target's health. At 0 or below the target dies once: a unit with a death
	 * hook runs it and stays as a wreck unless the hook returns false; any other unit is removed.
	 */
	public void applyDamage(Unit source, Unit target, float damage) {
		target.health -= damage;
		if (target.health <= 0.0F && !target.dead) {
			target.dead = true;
			target.deathTick = Game.getInstance().tick;
			if (!target.die()) {
				target.destroy();
			}
		}
	}
}
