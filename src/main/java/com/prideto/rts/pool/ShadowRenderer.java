package com.prideto.rts.pool;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.graphics.Sprite;
import com.prideto.rts.spatial.BaseUnit;
import com.prideto.rts.spatial.CombatUnit;

import com.prideto.rts.spatial.MovementType;
import com.prideto.rts.spatial.Unit;

/**
 * Drawing and placement helpers shared by units and projectiles.
 */
public final class ShadowRenderer {
	private static final Paint ringPaint = new Paint();
	private static final Rect src = new Rect();
	private static final RectF dst = new RectF();

	static {
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setARGB(90, 255, 255, 255);
		ringPaint.setAntiAlias(true);
	}

	private ShadowRenderer() {
	}

	public static Paint createPaint() {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		return paint;
	}

	/** Draws a unit's turrets, each at its turret position, turned to its direction. */
	public static void drawTurrets(CombatUnit unit) {
		Game game = Game.getInstance();
		for (int i = 0; i < unit.getTurretCount(); i++) {
			Sprite turret = unit.getTurretSprite(i);
			if (turret != null) {
				PointF p = unit.getTurretPosition(i);
				game.renderer.drawRotated(turret, p.x - game.cameraX, p.y - game.cameraY - unit.rotation, unit.turretDir[i] + 90.0F, unit.getDrawPaint());
			}
		}
	}

	/** Draws the ring of a selected unit's range. */
	public static void drawRangeRing(Unit unit, float range) {
		if (unit.selected && Game.getInstance().settings.showRanges) {
			Game game = Game.getInstance();
			game.renderer.drawCircle(unit.posX - game.cameraX, unit.posY - game.cameraY, range, ringPaint);
		}
	}

	/** Draws a unit's shadow on the ground, pushed down and right by push times its height. */
	public static void renderShadow(BaseUnit unit, Sprite shadow, float push) {
		if (shadow != null) {
			Game game = Game.getInstance();
			float offset = unit.rotation * (1.0F + push);
			game.renderer.drawRotated(shadow, unit.posX - game.cameraX + offset, unit.posY - game.cameraY + offset, unit.getDrawAngle() - 90.0F, null);
		}
	}

	/** Draws a charge glow over a unit, scaled by progress 0 to 1. */
	public static void drawCharge(Unit unit, Sprite glow, float progress) {
		if (glow != null && progress > 0.0F) {
			Game game = Game.getInstance();
			float x = unit.posX - game.cameraX;
			float y = unit.posY - game.cameraY - unit.rotation;
			game.renderer.save();
			game.renderer.scale(progress, progress, x, y);
			game.renderer.drawSprite(glow, x, y, null);
			game.renderer.restore();
		}
	}

	/** Whether a unit may board a transport: a live land unit that carries nothing. */
	public static boolean canBoard(Unit unit) {
		return !unit.dead && unit.carrier == null && unit.getMovementType() == MovementType.LAND && !(unit instanceof com.prideto.rts.spatial.Combatant);
	}

	/** Whether a unit fits at a world point: its tile is open to it and no other unit of its layer is there. */
	public static boolean canPlaceAt(Unit unit, float x, float y) {
		Game game = Game.getInstance();
		game.map.worldToTile(x, y);
		if (game.pathGrid.isBlocked(unit.getMovementType(), game.map.resultX, game.map.resultY)) {
			return false;
		}
		for (Unit other : Unit.allUnits) {
			if (other != unit && !other.dead && other.carrier == null && other.isFlying() == unit.isFlying() && other.isNear(x, y, unit.radius)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Whether a world point is closed to the movement type: off the map, or on a tile that terrain
	 * or a building keeps it off. The computer player's groups take a point for which this is
	 * false as one their units can stand on.
	 */
	public static boolean isBlocked(float x, float y, MovementType type) {
		Game game = Game.getInstance();
		game.map.worldToTile(x, y);
		return game.pathGrid.isBlocked(type, game.map.resultX, game.map.resultY);
	}

	/**
	 * How many tiles from a tile the nearest tile of the map is whose terrain is closed to the
	 * movement type: 0 when the tile itself is, 6 when none is within 5.
	 */
	public static int getClearance(int tileX, int tileY, MovementType type) {
		Game game = Game.getInstance();
		for (int r = 0; r < 6; r++) {
			for (int x = tileX - r; x <= tileX + r; x++) {
				for (int y = tileY - r; y <= tileY + r; y++) {
					boolean onRing = Math.abs(x - tileX) == r || Math.abs(y - tileY) == r;
					if (onRing && game.map.isInBounds(x, y) && game.pathGrid.isImpassable(type, x, y)) {
						return r;
					}
				}
			}
		}
		return 6;
	}

	/** Whether anti-nuke cover protects a point. */
	public static boolean isCovered(float x, float y) {
		return false;
	}

	/**
	 * Draws frame index of a strip of frameWidth by frameHeight frames, centred on (x, y - z),
	 * turned to heading and scaled by size / 2.
	 */
	public static void drawSprite(Sprite sheet, float x, float y, float z, float heading, int size, Paint paint, int frameWidth, int frameHeight, int index) {
		if (sheet == null) {
			return;
		}
		Game game = Game.getInstance();
		src.set(index * frameWidth, 0, (index + 1) * frameWidth, frameHeight);
		float half = frameWidth * size / 4.0F;
		float halfH = frameHeight * size / 4.0F;
		dst.set(x - half, y - z - halfH, x + half, y - z + halfH);
		game.renderer.save();
		game.renderer.rotate(heading + 90.0F, x, y - z);
		game.renderer.drawSprite(sheet, src, dst, paint);
		game.renderer.restore();
	}

	/** Whether two units are of a kind, as a double tap selects: the same type. */
	public static boolean isSameGroup(Unit unit, Unit other) {
		return unit.getType() == other.getType();
	}
}
