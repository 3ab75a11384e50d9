package com.prideto.rts.spatial;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;

import com.prideto.rts.combat.Projectile;
import com.prideto.rts.engine.MathUtil;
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

	/** Shield energy: while above 0 and the shield is up, it takes hits in place of health. */
	public float charge;
	public float maxCharge;
	/** Flash of the shield when hit; grows with the damage it takes. */
	public float recoil;
	/** While above 0 a broken shield stays down; counts down each tick. */
	public float cooldown;
	/** Scratch point for positions handed out; read it before the next call. */
	protected PointF tempPoint = new PointF();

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

	/** Whether the unit can be ordered to fire at a point of the ground. */
	public boolean canAttackGround() {
		return false;
	}

	/** How far turret 0 is from firing again, 0 to 1; 1 is ready. */

	public float getReloadProgress() {
		float delay = getShootDelay(0);
		return delay <= 0.0F ? 1.0F : 1.0F - this.turretCooldown[0] / delay;
	}

	/** Whether the team has reached a higher tech level, which upgrades the unit. */
	public boolean isUpgraded() {
		return this.team != null && this.team.getTechLevel() > 1;
	}

	@Override
	public void update(float dt) {
		super.update(dt);
		this.cooldown = MathUtil.countDown(this.cooldown, dt);
	}

	/** A charged shield takes the damage first; once broken it is down for 300 ticks. */
	@Override
	public float adjustDamage(Unit source, float damage, Projectile projectile) {
		if (this.charge <= 0.0F || this.cooldown != 0.0F) {
			return damage;
		}
		float absorbed = Math.min(this.charge, damage);
		this.charge -= absorbed;
		this.recoil += absorbed;
		if (this.charge <= 0.0F) {
			this.cooldown = 300.0F;
		}
		return damage - absorbed;
	}

	/** Set when the draw layer changed this frame. */
	public boolean drawLayerChanged;
	/** Layers draw in ascending order: 0 wrecks, 2 ground units, 3 transports, 5 flying. */
	public void setDrawLayer(int layer) {
		this.sortOrder = layer;
	}
}
