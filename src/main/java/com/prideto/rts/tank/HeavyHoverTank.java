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

/**
 * Hover unit with one plasma gun that cannot attack ground; its shots speed up in flight.
 */
public class HeavyHoverTank extends HoverBase {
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

	public strictfp UnitType2 getUnitType() {
		return UnitType2.heavyHoverTank;
	}

	public HeavyHoverTank(boolean isNetwork) {
		super(isNetwork);
		setFrameWidth(24);
		setFrameHeight(36);
		this.collisionRadius = 11.0f;
		this.selectionRadius = this.collisionRadius + 2.0f;
		this.maxHealth = 450.0f;
		this.health = this.maxHealth;
		this.currentImage = HeavyHoverTank.image;
		// Copied at construction, so loadImages must run first or this unit's shadow stays null.
		this.shadowSprite = shadowImage;
	}

	public static strictfp void loadImages() {
		Game game = Game.get();
		HeavyHoverTank.image = game.images.load(R.drawable.heavy_hover_tank);
		HeavyHoverTank.deadImage = game.images.load(R.drawable.heavy_hover_tank_dead);
		HeavyHoverTank.shadowImage = game.images.load(R.drawable.heavy_hover_tank_shadow);
		HeavyHoverTank.sprites = FrameSplitter.split(HeavyHoverTank.image);
	}

	@Override
	public strictfp Sprite getImage() {
		return this.dead ? HeavyHoverTank.deadImage : sprites[this.facing.getSector()];
	}

	@Override
	public strictfp Sprite getShadowImage() { return this.shadowImage; }

	@Override
	public strictfp Sprite getTurretImage(int slot) {
		return null;
	}

	@Override
	public strictfp boolean die() {
		Game game = Game.get();
		game.effects.spawnWreck(this.posX, this.posY, this.rotation);
		this.currentImage = HeavyHoverTank.deadImage;
		setFrame(0);
		this.alive = false;
		game.sounds.playSoundAt(Sounds.unitExplodeSound, 0.8f, this.posX, this.posY);
		finishDeath();
		return true;
	}

	@Override
	public strictfp void update(float n) {
		super.update(n);
		if (!this.dead && isMoving()) {
			// bob up and down while hovering
			this.spinAngle += n * 3;
			// spinAngle gains 3 per unit of n and wraps once past 360, so at n = 1 one bob cycle
			// takes 120 updates.
			if (this.spinAngle > 360.0f) {
				this.spinAngle -= 360.0f;
			}
			// Since sin stays within -1 to 1, the target rotation swings between 2.5 and 5.5,
			// approached with a step of 0.1 * n.
			this.rotation = MathUtil.approach(this.rotation, 4.0f + MathUtil.sin(this.spinAngle) * 1.5f, 0.1f * n);
		}
	}

	@Override
	public strictfp void fireAt(Unit target, int barrelId) {
		PointF barrelTip = getFirePoint(barrelId);
		Projectile projectile = Projectile.createAt(this, barrelTip.x, barrelTip.y, this.rotation);
		projectile.color = Color.argb(255, 230, 0, 50);
		projectile.damage = 50;
		projectile.target = target;
		projectile.lifetime = 95;
		// Starts at 1 and gains 0.2 per update up to the cap of 5, reaching it after 20 updates.
		projectile.speed = 1;
		projectile.speedCap = 5;
		projectile.acceleration = 0.2f;
		projectile.spriteIndex = 7;
		projectile.size = 1;
		Game game = Game.get();
		game.effects.spawnTinted(barrelTip.x, barrelTip.y, this.rotation, -56798);
		game.sounds.playSoundAt(Sounds.plasmaFire2Sound, 0.3f, barrelTip.x, barrelTip.y);
	}

	@Override
	public strictfp boolean canAttackGround() {
		return false;
	}

	@Override
	public strictfp float getMaxRange() {
		return 150.0f;
	}

	@Override
	public strictfp float getRange(int barrelIndex) {
		return 75.0f;
	}

	@Override
	public strictfp float getDrag() {
		return isHoverActive() ? 0.9f : 0.8f;
	}

	@Override
	public strictfp float getMaxSpeed() {
		return 20.0f;
	}

	@Override
	public strictfp void rotateBody(float delta) {
		// Turning goes straight into heading, with no turn-rate limit in this method.
		this.heading += delta;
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
	public strictfp float getReloadTime(int barrelIndex) {
		return 2.4f;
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
	public strictfp float getFacingAngle() {
		// Facing follows the first barrel's angle turned by 90.
		return this.barrelAngles[0] + 90.0f;
	}

	@Override
	public strictfp boolean updateShadowed(float n) {
		// Unlike the land tanks, this unit does not register itself with ShadowRenderer here.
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
		return 14.0f;
	}
}
