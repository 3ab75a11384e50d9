package com.prideto.rts.spatial;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;

import com.prideto.rts.engine.graphics.Sprite;

/**
 * Base of the mobile units (land, water, air, custom): their death, their sprite frames and
 * the stats they override.
 */
public abstract strictfp class BaseUnit extends CombatUnit {
	private static final Paint shadowPaint = new Paint();

	static {
		shadowPaint.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN));
		shadowPaint.setAlpha(110);
	}

	public BaseUnit(boolean restored) {
		super(restored);
	}

	/**
	 * A shadow for a sprite: its top-left width by height, black where the sprite is drawn.
	 */
	public static Sprite createShadowSprite(Sprite sprite, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawBitmap(sprite.bitmap, new Rect(0, 0, width, height), new Rect(0, 0, width, height), shadowPaint);
		return new Sprite(bitmap);
	}

	/**
	 * Runs once when the unit's health runs out, with dead already set: the wreck, its effects and
	 * sound. Returns false when the unit leaves no wreck and is to be removed at once.
	 */
	public boolean die() {
		explode(UnitSize.small);
		return true;
	}

	/** Mobile units move; CombatUnit.update still stops the dead. */
	@Override
	public boolean canMove() {
		return true;
	}

	@Override
	public boolean hasWeapons() {
		return true;
	}

	public void setFrame(int frame) {
		this.frame = frame;
	}

	/** Set when the draw layer changed this frame. */
	public boolean drawLayerChanged;
	/** Scratch point for positions handed out; read it before the next call. */
	protected PointF tempPoint = new PointF();

	/** Layers draw in ascending order: 0 wrecks, 2 ground units, 3 transports, 5 flying. */
	public void setDrawLayer(int layer) {
		this.sortOrder = layer;
	}

	/** How far turret 0 is from firing again, 0 to 1; 1 is ready. */
	public float getReloadProgress() {
		float delay = getShootDelay(0);
		return delay <= 0.0F ? 1.0F : 1.0F - this.turretCooldown[0] / delay;
	}
}
