/*
 * Defines the light hover tank, a single plasma-gun unit on HoverBase movement with no turret
 * sprite. Its hull is drawn at turretDir[0] plus 90, and while the unit is alive and moving,
 * update eases rotation toward a value that swings around 4 as spinAngle advances. Shots start
 * slow and accelerate to a cap. Speed rises from 1.2 to 1.6 on water tiles, and rotate adds the
 * turn delta to dir directly.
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
import com.prideto.rts.spatial.UnitSize;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.UnitType2;

public class HoverTank extends HoverBase {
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


	public HoverTank(boolean isNetwork) {
		super(isNetwork);
		// loadImages must run first. The base image, sprite and shadowSprite are copied from
		// the static fields here and stay null otherwise.
		setFromSize(image);
		this.radius = 7.0f;
		this.selectionRadius = this.radius + 2.0f;
		this.maxHealth = 130.0f;
		this.health = this.maxHealth;
		this.sprite = HoverTank.image;
		this.shadowSprite = shadowImage;
	}

	public strictfp UnitType2 getType() {
		return UnitType2.hoverTank;
	}

	public static strictfp void loadImages() {
		Game game = Game.getInstance();
		HoverTank.image = game.renderer.loadSprite(R.drawable.hover_tank);
		HoverTank.deadImage = game.renderer.loadSprite(R.drawable.hover_tank_dead);
		HoverTank.shadowImage = game.renderer.loadSprite(R.drawable.hover_tank_shadow);
		HoverTank.sprites = FrameSplitter.split(HoverTank.image);
	}

	@Override
	public strictfp Sprite getSprite() {
		// A wreck uses the dead image; a live unit uses its team's frame.
		return this.dead ? HoverTank.deadImage : sprites[this.team.getColorIndex()];
	}

	@Override
	public strictfp Sprite getShadowSprite() {
		return this.shadowImage;
	}

	@Override
	public strictfp Sprite getTurretSprite(int slot) {
		return null;
	}

	@Override
	public strictfp boolean die() {
		this.sprite = HoverTank.deadImage;
		setFrame(0);
		this.collidable = false;
		// The blast uses UnitSize.small, where HeavyTank uses normal.
		explode(UnitSize.small);
		return true;
	}

	@Override
	public strictfp void update(float n) {
		super.update(n);
		if (!this.dead && isMoving()) {
			// bob up and down while hovering
			this.spinAngle += n * 3.0f;
			if (this.spinAngle > 360.0f) {
				this.spinAngle -= 360.0f;
			}
			// Eases rotation toward 4 plus 1.5 times the sine of the phase, between 2.5 and 5.5,
			// by a step of 0.1 times n.
			this.rotation = MathUtil.approach(this.rotation, 4.0f + MathUtil.sin(this.spinAngle) * 1.5f, 0.1f * n);
		}
	}

	@Override
	public strictfp void fireAt(Unit target, int barrelId) {
		PointF barrelTip = getMuzzlePosition(barrelId);
		// The shot starts at the muzzle tip and is created with the current rotation.
		Projectile projectile = Projectile.createAt(this, barrelTip.x, barrelTip.y, this.rotation);
		projectile.color = Color.argb(255, 50, 230, 50);
		projectile.damage = 23;
		projectile.target = target;
		projectile.lifetime = 85;
		// The shot starts at speed 2, gains 0.2 through acceleration, and is capped at 6.
		projectile.speed = 2;
		projectile.speedCap = 6;
		projectile.acceleration = 0.2f;
		projectile.spriteIndex = 6;
		projectile.size = 1;
		Game game = Game.getInstance();
		game.effects.spawnRing(barrelTip.x, barrelTip.y, this.rotation, -14483678);
		game.sounds.playSoundAt(Sounds.plasmaFire2Sound, 0.3f, barrelTip.x, barrelTip.y);
	}

	@Override
	public strictfp boolean canAttackGround() {
		// This unit reports that it cannot attack ground.
		return false;
	}

	@Override
	public strictfp float getMaxRange() {
		return 140.0f;
	}

	@Override
	public strictfp float getShootDelay(int barrelIndex) {
		return 80.0f;
	}

	@Override
	public strictfp float getMaxSpeed() {
		// Moves at 1.6 over water tiles and 1.2 on land.
		return isHoverActive() ? 1.6f : 1.2f;
	}

	@Override
	public strictfp float getTurnSpeed() {
		return 180.0f;
	}

	@Override
	public strictfp void rotate(float delta) {
		// dir is not wrapped here, so repeated turns can push it past 360 or below 0.
		dir += delta;
	}

	@Override
	public strictfp float getAcceleration() {
		return 0.04f;
	}

	@Override
	public strictfp float getDeceleration() {
		return 0.09f;
	}

	public strictfp boolean canHover() {
		return true;
	}

	public strictfp boolean canCrossWater() {
		return true;
	}

	@Override
	public strictfp float getTurretTurnSpeed(int barrelIndex) {
		return 4.0f;
	}

	@Override
	public strictfp float getTurretTurnAcceleration(int barrelIndex) {
		return 0.2f;
	}

	@Override
	public strictfp float getDrawAngle() {
		// The hull is drawn facing the weapon's aim, turned by 90, rather than dir.
		return this.turretDir[0] + 90.0f;
	}

	@Override
	public strictfp boolean draw(float n) {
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
		return 2.0f;
	}

	@Override
	public strictfp float getTurnAcceleration() {
		return 0.5f;
	}
}
