/*
 * Defines a heavier hover unit with a single forward plasma weapon and no turret sprite, built on
 * HoverBase's water-aware movement. loadImages must run before construction, because the
 * constructor copies image and shadowImage into the instance; the unit's size is set directly to
 * 24 by 36 instead of being taken from a sprite. While the unit is alive and moving, update
 * advances spinAngle and eases rotation toward a value that swings around 4. The hull is drawn at
 * turretDir[0] plus 90. Shots are created at the muzzle with the current rotation and speed up to
 * a cap.
 */
package com.prideto.rts.tank;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;

import com.prideto.rts.R;
import com.prideto.rts.combat.FrameSplitter;
import com.prideto.rts.combat.Projectile;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.MathUtil;
import com.prideto.rts.engine.graphics.Sprite;
import com.prideto.rts.sound.Sounds;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.UnitType2;

public class HeavyHoverTank extends HoverBase {
	static Sprite deadImage = null;
	static Sprite image = null;
	static Sprite shadowImage = null;
	/**
	 * One frame per team colour, filled from the base image by loadImages.
	 */
	static Sprite[] sprites = new Sprite[8];
	/**
	 * Phase for the hover swing, kept within 360 by update.
	 */
	float spinAngle = 0;
	Rect bounds = new Rect();


	public strictfp UnitType2 getType() {
		return UnitType2.heavyHoverTank;
	}

	public HeavyHoverTank(boolean isNetwork) {
		super(isNetwork);
		// Size is fixed here rather than read from a sprite, so it does not depend on the image
		// dimensions.
		setWidth(24);
		setHeight(36);
		this.radius = 11.0f;
		this.selectionRadius = this.radius + 2.0f;
		this.maxHealth = 450.0f;
		this.health = this.maxHealth;
		// Null unless loadImages ran before this constructor.
		this.sprite = HeavyHoverTank.image;
		this.shadowSprite = shadowImage;
	}

	public static strictfp void loadImages() {
		Game game = Game.getInstance();
		HeavyHoverTank.image = game.renderer.loadSprite(R.drawable.heavy_hover_tank);
		HeavyHoverTank.deadImage = game.renderer.loadSprite(R.drawable.heavy_hover_tank_dead);
		HeavyHoverTank.shadowImage = game.renderer.loadSprite(R.drawable.heavy_hover_tank_shadow);
		HeavyHoverTank.sprites = FrameSplitter.split(HeavyHoverTank.image);
	}

	@Override
	public strictfp Sprite getSprite() {
		return this.dead ? HeavyHoverTank.deadImage : sprites[this.team.getColorIndex()];
	}

	@Override
	public strictfp Sprite getShadowSprite() { return shadowImage; }

	@Override
	public strictfp Sprite getTurretSprite(int slot) {
		// No turret sprite is supplied for this unit.
		return null;
	}

	@Override
	public strictfp boolean die() {
		Game game = Game.getInstance();
		game.effects.spawnSparks(this.posX, this.posY, this.rotation);
		this.sprite = HeavyHoverTank.deadImage;
		setFrame(0);
		this.collidable = false;
		game.sounds.playSoundAt(Sounds.unitExplodeSound, 0.8f, this.posX, this.posY);
		destroy();
		return true;
	}

	@Override
	public strictfp void update(float n) {
		super.update(n);
		if (!this.dead && isMoving()) {
			// bob up and down while hovering
			this.spinAngle += n * 3;
			if (this.spinAngle > 360.0f) {
				this.spinAngle -= 360.0f;
			}
			// The target is 4 plus 1.5 times the sine of the phase, between 2.5 and 5.5, and each
			// call moves rotation toward it by a step of 0.1 times n.
			this.rotation = MathUtil.approach(this.rotation, 4.0f + MathUtil.sin(this.spinAngle) * 1.5f, 0.1f * n);
		}
	}

	@Override
	public strictfp void fireAt(Unit target, int barrelId) {
		PointF barrelTip = getMuzzlePosition(barrelId);
		Projectile projectile = Projectile.createAt(this, barrelTip.x, barrelTip.y, this.rotation);
		projectile.color = Color.argb(255, 230, 0, 50);
		projectile.damage = 50;
		projectile.target = target;
		projectile.lifetime = 95;
		// The shot starts at speed 1, gains 0.2 through acceleration, and is capped at 5.
		projectile.speed = 1;
		projectile.speedCap = 5;
		projectile.acceleration = 0.2f;
		projectile.spriteIndex = 7;
		projectile.size = 1;
		Game game = Game.getInstance();
		game.effects.spawnRing(barrelTip.x, barrelTip.y, this.rotation, -56798);
		game.sounds.playSoundAt(Sounds.plasmaFire2Sound, 0.3f, barrelTip.x, barrelTip.y);
	}

	@Override
	public strictfp boolean canAttackGround() {
		// This unit reports that it cannot attack ground.
		return false;
	}

	@Override
	public strictfp float getMaxRange() {
		return 150.0f;
	}

	@Override
	public strictfp float getShootDelay(int barrelIndex) {
		return 75.0f;
	}

	@Override
	public strictfp float getMaxSpeed() {
		// Moves at 0.9 while on a water tile and 0.8 elsewhere.
		return isHoverActive() ? 0.9f : 0.8f;
	}

	@Override
	public strictfp float getTurnSpeed() {
		return 20.0f;
	}

	@Override
	public strictfp void rotate(float delta) {
		// Turning goes straight into dir, with no turn-rate limit in this method.
		this.dir += delta;
	}

	@Override
	public strictfp float getAcceleration() {
		return 0.06f;
	}

	@Override
	public strictfp float getDeceleration() {
		return 0.09f;
	}

	@Override
	public strictfp float getTurretTurnSpeed(int barrelIndex) {
		return 2.4f;
	}

	public strictfp boolean canHover() {
		return true;
	}

	public strictfp boolean canCrossWater() {
		return true;
	}

	@Override
	public strictfp float getDrawAngle() {
		// The hull is drawn to face the weapon's aim, turretDir[0], turned by 90, rather than dir.
		return this.turretDir[0] + 90.0f;
	}

	@Override
	public strictfp boolean draw(float n) {
		// Unlike the land tanks, this unit does not draw its turrets through ShadowRenderer here.
		return super.draw(n);
	}

	@Override
	public strictfp boolean hasWeapons() {
		return true;
	}

	public strictfp boolean isVehicle() {
		return true;
	}

	@Override
	public strictfp float getBarrelLength(int slot) {
		return 14.0f;
	}
}
