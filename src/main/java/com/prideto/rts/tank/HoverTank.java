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
import com.prideto.rts.spatial.UnitSize;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.UnitType2;

/**
 * Small hover unit with one plasma gun. It uses the same bobbing and firing pattern as
 * HeavyHoverTank with lighter numbers.
 */
public class HoverTank extends HoverBase {
	static Sprite deadImage = null;
	static Sprite image = null;
	static Sprite shadowImage = null;
	static Sprite[] sprites = new Sprite[8];
	float spinAngle = 0;
	Rect bounds = new Rect();

	@Override
	public strictfp UnitType getUnitInfo() {
		return this.getUnitType();
	}

	public HoverTank(boolean isNetwork) {
		super(isNetwork);
		// loadImages must run first. The base image, currentImage and shadowSprite are copied from
		// the static fields here and stay null otherwise.
		setBaseImage(image);
		this.collisionRadius = 7.0f;
		this.selectionRadius = this.collisionRadius + 2.0f;
		this.maxHealth = 130.0f;
		this.health = this.maxHealth;
		this.currentImage = HoverTank.image;
		this.shadowSprite = shadowImage;
	}

	public strictfp UnitType2 getUnitType() {
		return UnitType2.hoverTank;
	}

	public static strictfp void loadImages() {
		Game game = Game.get();
		HoverTank.image = game.images.load(R.drawable.hover_tank);
		HoverTank.deadImage = game.images.load(R.drawable.hover_tank_dead);
		HoverTank.shadowImage = game.images.load(R.drawable.hover_tank_shadow);
		HoverTank.sprites = FrameSplitter.split(HoverTank.image);
	}

	@Override
	public strictfp Sprite getImage() {
		return this.dead ? HoverTank.deadImage : sprites[this.facing.getSector()];
	}

	@Override
	public strictfp Sprite getShadowImage() {
		return this.shadowImage;
	}

	@Override
	public strictfp Sprite getTurretImage(int slot) {
		return null;
	}

	@Override
	public strictfp boolean die() {
		this.currentImage = HoverTank.deadImage;
		setFrame(0);
		this.alive = false;
		// Shrinks to small size on death; no wreck effect or sound is spawned here.
		setSize(UnitSize.small);
		return true;
	}

	@Override
	public strictfp void update(float n) {
		super.update(n);
		if (!this.dead && isMoving()) {
			// bob up and down while hovering
			this.spinAngle += n * 3.0f;
			// spinAngle gains 3 per unit of n and wraps past 360. The target rotation stays
			// between 2.5 and 5.5.
			if (this.spinAngle > 360.0f) {
				this.spinAngle -= 360.0f;
			}
			this.rotation = MathUtil.approach(this.rotation, 4.0f + MathUtil.sin(this.spinAngle) * 1.5f, 0.1f * n);
		}
	}

	@Override
	public strictfp void fireAt(Unit target, int barrelId) {
		PointF barrelTip = getFirePoint(barrelId);
		Projectile projectile = Projectile.createAt(this, barrelTip.x, barrelTip.y, this.rotation);
		projectile.color = Color.argb(255, 50, 230, 50);
		projectile.damage = 23;
		projectile.target = target;
		projectile.lifetime = 85;
		// Starts at 2 and gains 0.2 per update up to the cap of 6, reaching it after 20 updates.
		projectile.speed = 2;
		projectile.speedCap = 6;
		projectile.acceleration = 0.2f;
		projectile.spriteIndex = 6;
		projectile.size = 1;
		Game game = Game.get();
		game.effects.spawnTinted(barrelTip.x, barrelTip.y, this.rotation, -14483678);
		game.sounds.playSoundAt(Sounds.plasmaFire2Sound, 0.3f, barrelTip.x, barrelTip.y);
	}

	@Override
	public strictfp boolean canAttackGround() {
		return false;
	}

	@Override
	public strictfp float getMaxRange() {
		return 140.0f;
	}

	@Override
	public strictfp float getRange(int barrelIndex) {
		return 80.0f;
	}

	@Override
	public strictfp float getDrag() {
		return isHoverActive() ? 1.6f : 1.2f;
	}

	@Override
	public strictfp float getMaxSpeed() {
		return 180.0f;
	}

	@Override
	public strictfp void rotateBody(float delta) {
		// Heading takes the full delta, with no limit in this method.
		heading += delta;
	}

	@Override
	public strictfp float getAcceleration() {
		return 0.04f;
	}

	@Override
	public strictfp float getDeceleration() {
		return 0.09f;
	}

	@Override
	public strictfp boolean canHover() {
		return true;
	}

	@Override
	public strictfp boolean canCrossWater() {
		return true;
	}

	@Override
	public strictfp float getReloadTime(int barrelIndex) {
		return 4.0f;
	}

	@Override
	public strictfp float getTurnFactor(int barrelIndex) {
		return 0.2f;
	}

	@Override
	public strictfp float getFacingAngle() {
		// Facing follows the first barrel's angle turned by 90, as in HeavyHoverTank.
		return this.barrelAngles[0] + 90.0f;
	}

	@Override
	public strictfp boolean updateShadowed(float n) {
		return super.updateShadowed(n);
	}

	@Override
	public strictfp boolean canMove() {
		return true;
	}

	@Override
	public strictfp boolean isVehicle() {
		return true;
	}

	@Override
	public strictfp float getRadius(int slot) {
		return 2.0f;
	}

	@Override
	public strictfp float getTurnRate() {
		return 0.5f;
	}
}
