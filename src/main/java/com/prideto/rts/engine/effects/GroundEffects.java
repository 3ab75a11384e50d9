package com.prideto.rts.engine.effects;

import com.prideto.rts.effects.ParticleType;
import com.prideto.rts.effects.Quality;
import com.prideto.rts.engine.Game;

/**
 * Effects left on the ground where something exploded.
 */
public final class GroundEffects {
	private GroundEffects() {
	}

	/** A flash of burning on the ground. */
	public static void scorch(float x, float y) {
		Game.getInstance().effects.spawnParticle(x, y, 0.0F, ParticleType.hitGround, false, Quality.low);
	}

	/** A column of smoke rising from the ground. */
	public static void smoke(float x, float y) {
		Game.getInstance().effects.spawnSmokeColumn(x, y, 0.0F);
	}
}
