package com.prideto.rts.unit.air;

import com.prideto.rts.R;
import com.prideto.rts.engine.Game;
import com.prideto.rts.network.DataReader;
import com.prideto.rts.network.NetOutputStream;
import com.prideto.rts.engine.graphics.Sprite;
import com.prideto.rts.combat.FrameSplitter;
import com.prideto.rts.spatial.BaseUnit;
import com.prideto.rts.spatial.MovementType;
import com.prideto.rts.spatial.UnitSize;

import java.io.IOException;

/**
 * Base for aircraft: movement type AIR and the fall, crash and settle sequence after death.
 */
public abstract strictfp class AirUnit extends BaseUnit {

	public static Sprite iconImage = null;
	public static Sprite[] iconImages = new Sprite[8];

	float fallSpeed;
	boolean crashed = false;
	Boolean keepFalling;

	public AirUnit(boolean active) {
		super(active);
	}

	@Override
	public void writeState(NetOutputStream dos) throws IOException {
		// Order must match readState. keepFalling is not written, so a reader works it out again
		// on demand.
		dos.writeFloat(fallSpeed);
		dos.writeBoolean(crashed);
		super.writeState(dos);
	}

	@Override
	public void readState(DataReader dr) throws IOException {
		fallSpeed = dr.readFloat();
		crashed = dr.readBoolean();
		super.readState(dr);
	}

	@Override
	public Sprite getIcon() {
		// No team means no icon. Otherwise the frame is the team's colour.
		return team == null ? null : iconImages[team.getColorIndex()];
	}

	public static void loadIcons() {
		iconImage = Game.getInstance().renderer.loadSprite(R.drawable.unit_icon_air);
		iconImages = FrameSplitter.split(iconImage);
	}

	@Override
	public MovementType getMovementType() {
		return MovementType.AIR;
	}

	/** Aircraft fly: only anti-air weapons reach them and they pass over ground units. */
	@Override
	public boolean isFlying() {
		return true;
	}

	/** Whether a crashed wreck sinks on: it fell on water. */
	public boolean checkKeepFalling() {
		Game game = Game.getInstance();
		game.map.worldToTile(posX, posY);
		return !game.pathGrid.isImpassable(MovementType.WATER, game.map.resultX, game.map.resultY);
	}

	/** Sets up a unit that starts in the air. */
	public void initInAir() {
	}

	@Override
	public void update(float speed) {
		super.update(speed);

		//falling after death
		if (dead) {
			if (rotation > 0) {
				// The fall accelerates. After 10 unit steps fallSpeed is 0.70 and rotation has
				// dropped 0.07 * 55 = 3.85.
				fallSpeed += 0.07f * speed;

				rotation = rotation - fallSpeed * speed;
			} else if (!crashed) {
				// crashed makes the explosion fire once.
				fallSpeed = 0;
				crashed = true;
				explode(UnitSize.small);
			} else {
				//don't run check every frame
				if (keepFalling == null) {
					// null means not checked yet, and the result is kept for later frames.
					keepFalling = checkKeepFalling();
				}


				if (keepFalling) {
					if (rotation > -10) {
						fallSpeed += 0.002f * speed;

						rotation = rotation - fallSpeed * speed;
					}

				} else {
					rotation = 0;
				}
			}
		}
	}
}
