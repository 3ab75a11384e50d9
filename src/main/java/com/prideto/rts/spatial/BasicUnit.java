package com.prideto.rts.spatial;

import android.graphics.Rect;
import android.graphics.RectF;

import com.prideto.rts.engine.Game;
import com.prideto.rts.game.map.GameMap;
import com.prideto.rts.network.DataReader;
import com.prideto.rts.network.NetOutputStream;

import java.io.IOException;

/**
 * The moving and drawn state of a unit: body heading and throttle, turrets, and the rectangles it
 * is drawn with.
 */
public abstract strictfp class BasicUnit extends Unit {
	/** Most turrets a unit may have. */
	public static final int MAX_TURRETS = 8;
	public float targetDir;
	/** Throttle, 0 to 1. */
	public float speed;
	public float velocityX;
	public float velocityY;
	public float turnVelocity;
	/** While above 0 the unit moves straight at its target, ignoring blocked tiles. */
	public float directMoveTimer;
	public boolean movingToTarget;
	public float[] turretDir = new float[MAX_TURRETS];
	public float[] turretCooldown = new float[MAX_TURRETS];
	public float[] turretIdleTimer = new float[MAX_TURRETS];
	public float[] turretTurnVelocity = new float[MAX_TURRETS];
	public float[] turretWarmup = new float[MAX_TURRETS];
	public boolean[] turretAimed = new boolean[MAX_TURRETS];
	/** Frame of the sprite strip shown. */
	public int frame;
	public RectF drawRect = new RectF();
	public Rect spriteRect = new Rect();
	/** Draws the whole sprite turned about the unit's position instead of a strip frame. */
	public boolean simpleDraw;
	private final Rect bounds = new Rect();
	private final Rect frameRect = new Rect();

	protected BasicUnit(boolean restored) {
		super(restored);
	}

	public void setFrame(int frame) {
		this.frame = frame;
	}

	public boolean isMoving() {
		return this.speed != 0.0F;
	}

	/** Extra reach for building and repairing. */
	public int getReachBonus() {
		return 0;
	}

	/** Health restored per tick when repairing target. */
	public float getRepairRate(Unit target) {
		return 1.0F;
	}

	/** Where the current frame is drawn, in screen units, centred on the unit. */
	public Rect getBounds() {
		Game game = Game.getInstance();
		int left = (int) (this.posX - game.cameraX) - this.halfWidth;
		int top = (int) (this.posY - game.cameraY) - this.halfHeight;
		this.bounds.set(left, top, left + this.width, top + this.height);
		return this.bounds;
	}

	public Rect getSpriteRect(boolean full) {
		return getSpriteRect(full, this.frame);
	}

	/** The part of the sprite strip to draw: one frame, or the first when full. */
	public Rect getSpriteRect(boolean full, int frame) {
		int left = full ? 0 : frame * this.width;
		this.frameRect.set(left, 0, left + this.width, this.height);
		return this.frameRect;
	}

	/** The angle the body is drawn at; sprites face up, hence the turn of 90. */
	public float getDrawAngle() {
		return this.dir + 90.0F;
	}

	public boolean shouldDraw() {
		return this.carrier == null && isOnScreen();
	}

	/** Whether other stands on the same tile. */
	public boolean isSameSite(CombatUnit other) {
		return (int) (this.posX / GameMap.TILE_SIZE) == (int) (other.posX / GameMap.TILE_SIZE) && (int) (this.posY / GameMap.TILE_SIZE) == (int) (other.posY / GameMap.TILE_SIZE);
	}

	/** No scorch, smoke or crater where it explodes. */
	public boolean skipsGroundEffects() {
		return false;
	}

	/** Moves straight, without paths. */
	public boolean ignoresTerrain() {
		return false;
	}

	/** Heading, throttle, turrets and collision state; the order must match readState. */
	@Override
	public void writeState(NetOutputStream out) throws IOException {
		out.writeFloat(this.dir);
		out.writeFloat(this.targetDir);
		out.writeFloat(this.speed);
		out.writeFloat(this.velocityX);
		out.writeFloat(this.velocityY);
		out.writeFloat(this.turnVelocity);
		out.writeFloat(this.directMoveTimer);
		out.writeBoolean(this.movingToTarget);
		out.writeInt(this.frame);
		out.writeFloat(this.pushX);
		out.writeFloat(this.pushY);
		out.writeEntity(this.ignoreCollisionUnit);
		out.writeEntity(this.pendingIgnoreUnit);
		out.writeFloat(this.ignoreTimer);
		for (int i = 0; i < MAX_TURRETS; i++) {
			out.writeFloat(this.turretDir[i]);
			out.writeFloat(this.turretCooldown[i]);
			out.writeFloat(this.turretIdleTimer[i]);
			out.writeFloat(this.turretTurnVelocity[i]);
			out.writeFloat(this.turretWarmup[i]);
			out.writeBoolean(this.turretAimed[i]);
		}
		super.writeState(out);
	}

	@Override
	public void readState(DataReader in) throws IOException {
		this.dir = in.readFloat();
		this.targetDir = in.readFloat();
		this.speed = in.readFloat();
		this.velocityX = in.readFloat();
		this.velocityY = in.readFloat();
		this.turnVelocity = in.readFloat();
		this.directMoveTimer = in.readFloat();
		this.movingToTarget = in.readBoolean();
		this.frame = in.readInt();
		this.pushX = in.readFloat();
		this.pushY = in.readFloat();
		this.ignoreCollisionUnit = in.readUnit();
		this.pendingIgnoreUnit = in.readUnit();
		this.ignoreTimer = in.readFloat();
		for (int i = 0; i < MAX_TURRETS; i++) {
			this.turretDir[i] = in.readFloat();
			this.turretCooldown[i] = in.readFloat();
			this.turretIdleTimer[i] = in.readFloat();
			this.turretTurnVelocity[i] = in.readFloat();
			this.turretWarmup[i] = in.readFloat();
			this.turretAimed[i] = in.readBoolean();
		}
		super.readState(in);
	}
}
