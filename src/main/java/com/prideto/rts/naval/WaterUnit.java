/*
 * Base for water units: it serializes sink state, supplies the shared water icon and the water
 * movement type, and in update sinks dead units and leaves a wake behind moving surfaced ones. A
 * subclass such as AttackSubmarine calls super.update first and writes its own fields ahead of
 * these in writeState.
 */
package com.prideto.rts.naval;

import com.prideto.rts.R;
import com.prideto.rts.combat.FrameSplitter;
import com.prideto.rts.spatial.BaseUnit;
import com.prideto.rts.spatial.MovementType;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.graphics.Sprite;
import com.prideto.rts.network.DataReader;
import com.prideto.rts.network.NetOutputStream;

import java.io.IOException;

public abstract class WaterUnit extends BaseUnit {

	public static Sprite waterIconSprite = null;
	public static Sprite waterIconFrames[] = new Sprite[8];

	public WaterUnit(boolean contained) {
		super(contained);
	}

	boolean sunk = false;
	/** Set by the ships; nothing takes it into account yet. */
	float armor;
	float maxArmor;
	float sinkSpeed;
	float idleTimer;

	@Override
	public strictfp void writeState(NetOutputStream out) throws IOException {
		// Order must match readState: sinkSpeed, sunk, then the BaseUnit fields.
		out.writeFloat(this.sinkSpeed);
		out.writeBoolean(this.sunk);

		super.writeState(out);
	}

	@Override
	public strictfp void readState(DataReader in) throws IOException {
		this.sinkSpeed = in.readFloat();
		this.sunk = in.readBoolean();

		super.readState(in);
	}

	@Override
	public strictfp Sprite getIcon() {
		if (this.team == null) {
			return null;
		}
		return WaterUnit.waterIconFrames[this.team.getColorIndex()];
	}

	public static strictfp void loadSharedAssets() {
		Game game = Game.getInstance();
		WaterUnit.waterIconSprite = game.renderer.loadSprite(R.drawable.unit_icon_water);
		WaterUnit.waterIconFrames = FrameSplitter.split(WaterUnit.waterIconSprite);
	}

	@Override
	public strictfp MovementType getMovementType() {
		return MovementType.WATER;
	}

	/**
	 * Default for ships that stay on top; AttackSubmarine overrides it so that a submerged unit
	 * leaves no wake.
	 */
	public strictfp boolean isSurfaced() {
		return true;
	}

	@Override
	public strictfp void update(float velocity) {
		super.update(velocity);

		if (dead) {
			// Sinking runs before the isActive check, so dead units keep sinking. sinkSpeed grows
			// by 0.002 per unit of velocity, so at velocity 1 the total drop after n ticks is
			// 0.001·n·(n+1), and going from 0 to -10 takes about 100 ticks.
			if (this.rotation > -10.0f) {
				this.sinkSpeed += 0.002f * velocity;

				this.rotation += -this.sinkSpeed * velocity;
			} else {
				//done sinking, lock the height
				this.rotation = -10.0f;

				if (!this.sunk) {
					this.sunk = true;
				}
			}
		}

		if (!this.isActive()) {
			return;
		}

		if (this.dead) {
			return;
		}
		if (!this.isSurfaced()) {
			return;
		}

		// The timer only advances while the unit moves, so a stopped unit leaves no wake.
		if (this.speed > 0) {
			this.idleTimer += velocity;
		}

		// spawn a wake particle behind the unit at a fixed interval
		if (this.idleTimer > 10) {
			this.idleTimer = 0;

			if (this.isOnScreen()) {
				Game game = Game.getInstance();
				// The wake point is offset 4 units from the unit's position along dir.
				float wakeX = (float) (this.posX + Math.cos(Math.toRadians(this.dir)) * 4);
				float wakeY = (float) (this.posY + Math.sin(Math.toRadians(this.dir)) * 4);

				game.effects.spawnBlast(wakeX, wakeY, 0, this.dir);
			}
		}
	}

}
