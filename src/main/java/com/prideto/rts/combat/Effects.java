package com.prideto.rts.combat;

import com.prideto.rts.effects.Particle;
import com.prideto.rts.effects.ParticleType;
import com.prideto.rts.effects.Quality;
import com.prideto.rts.engine.Game;
import com.prideto.rts.spatial.Unit;


/**
 * Marks that outlast an explosion.
 */
public final class Effects {
	private Effects() {
	}

	/** A large effect: for a nuke, a shockwave and a field of explosions. */
	public static void spawn(float x, float y, EffectType type) {
		Game game = Game.getInstance();
		if (type == EffectType.nuke) {
			Particle wave = game.effects.spawnRipple(x, y, 0.0F, 0);
			if (wave != null) {
				wave.scaleTo = 6.0F;
				wave.life = 90.0F;
				wave.maxLife = wave.life;
			}
			game.effects.spawnSparks(x, y, 0.0F);
		}
	}

	/** Leaves count marks of remains where a unit was killed. */
	public static void onUnitKilled(Unit unit, int count) {
		for (int i = 0; i < count; i++) {
			createScorchMark(unit.posX, unit.posY);
		}
	}

	/** A dark mark on the ground that fades slowly. */
	public static void createScorchMark(float x, float y) {
		Particle mark = Game.getInstance().effects.spawnParticle(x, y, 0.0F, ParticleType.hitGround, false, Quality.low);
		if (mark != null) {
			mark.velY = 0.0F;
			mark.life = 400.0F;
			mark.maxLife = mark.life;
			mark.maxAlpha = 0.4F;
		}
	}
}
