/*
 * Base for hover units: it reports MovementType.HOVER, picks a team-coloured icon, and checks
 * whether the unit stands on a water tile. After the parent update, a wreck sinks by lowering
 * rotation at a growing rate, and a living unit moving over water leaves a drifting puff about
 * every 10 time units.
 */
package com.prideto.rts.tank;

import com.prideto.rts.R;
import com.prideto.rts.combat.FrameSplitter;
import com.prideto.rts.effects.Particle;
import com.prideto.rts.effects.ParticleType;
import com.prideto.rts.effects.Quality;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.graphics.Sprite;
import com.prideto.rts.game.map.MapTile;
import com.prideto.rts.spatial.MovementType;

public abstract class HoverBase extends LandUnit {
	public static Sprite iconImage2 = null;
	/**
	 * Icon per team colour, filled by loadIcons2 from the split icon sheet.
	 */
	public static Sprite[] iconSprites = new Sprite[8];
	/**
	 * Time accumulated toward the next water puff.
	 */
	float puffTimer;
	/**
	 * Sink rate of a wreck, which grows each tick.
	 */
	float bobSpeed;

	public HoverBase(boolean isNetwork) {
		super(isNetwork);
	}

	@Override
	public strictfp Sprite getIcon() {
		// A unit with no team yields no icon instead of an index error.
		return team == null ? null : iconSprites[team.getColorIndex()];
	}

	public static strictfp void loadIcons2() {
		iconImage2 = Game.getInstance().renderer.loadSprite(R.drawable.unit_icon_hover);
		iconSprites = FrameSplitter.split(iconImage2);
	}

	/** Whether the unit hovers over water. */
	public strictfp boolean isHoverActive() {
		Game game = Game.getInstance();
		// worldToTile writes its answer into map.resultX and map.resultY, which must be read at
		// once, before any other conversion overwrites them.
		game.map.worldToTile(posX, posY);
		MapTile tile = game.map.getTile(game.map.resultX, game.map.resultY);
		// A position with no tile counts as not water.
		return tile != null && tile.water;
	}

	@Override
	public strictfp MovementType getMovementType() {
		return MovementType.HOVER;
	}

	@Override
	public strictfp void update(float n) {
		super.update(n);
		if (dead) {
			// wreck sinks with increasing speed
			float hoverDip = isHoverActive() ? -10.0f : 0.0f;
			if (rotation > hoverDip) {
				// A wreck still above 0 starts sinking at no less than 0.4; with n of 1, bobSpeed
				// becomes 0.402 and rotation drops by 0.402 that tick.
				if (rotation > 0.0f && bobSpeed < 0.4f) {
					bobSpeed = 0.4f;
				}
				bobSpeed += 0.002f * n;
				rotation -= bobSpeed * n;
			}
		}
		if (isMoving() && !dead && isHoverActive()) {
			if (speed > 0.0f) {
				puffTimer += n;
			}
			// The timer only advances while speed is positive, and a puff is attempted once
			// the timer passes 10.
			if (puffTimer > 10.0f) {
				puffTimer = 0;
				// The timer resets even when off screen, so puffs are skipped rather than saved
				// up.
				if (isOnScreen()) {
					// puff drifts backwards from the hull
					Particle puff;
					Game game = Game.getInstance();
					// dir is in degrees here, converted with Math.toRadians; the puff starts 4
					// units along it from the hull.
					float puffX = (float) (posX + Math.cos(Math.toRadians(dir)) * 4.0);
					float puffY = (float) (posY + Math.sin(Math.toRadians(dir)) * 4.0);
					// spawnParticle can return null, and then no puff is configured.
					if ((puff = game.effects.spawnParticle(puffX, puffY, 0.0f, ParticleType.custom, false, Quality.low)) != null) {
						puff.animType = 0;
						puff.frameIndex = 13;
						puff.layer = 1;
						puff.fadingOut = true;
						puff.maxAlpha = 0.8f;
						puff.maxLife = 80.0f;
						puff.life = 80.0f;
						// The puff moves at 0.1 per time unit, opposite to dir.
						puff.velX = (float) (-Math.cos(Math.toRadians(dir)) * 0.10000000149011612);
						puff.velY = (float) (-Math.sin(Math.toRadians(dir)) * 0.10000000149011612);
					}
				}
			}
		}
	}
}
