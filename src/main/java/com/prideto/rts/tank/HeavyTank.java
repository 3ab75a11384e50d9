/*
 * Defines a mid-weight land tank with one turret that chooses its weapon by target. Ground units
 * get a direct incendiary shell from the muzzle; flying units get an arcing missile from the hull
 * centre. Class-wide sprites come from loadImages, which must run before the constructor sizes the
 * unit from sprites[7]. On death the unit swaps to the wreck sprite, stops colliding and hands the
 * blast to explode with UnitSize.normal. Drawing adds turrets through ShadowRenderer only after a
 * successful base draw.
 */
package com.prideto.rts.tank;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;

import com.prideto.rts.R;
import com.prideto.rts.combat.FrameSplitter;
import com.prideto.rts.combat.Projectile;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.graphics.Sprite;
import com.prideto.rts.pool.ShadowRenderer;
import com.prideto.rts.sound.Sounds;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitSize;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.UnitType2;

public class HeavyTank extends LandUnit {
	static Sprite deadImage = null;
	static Sprite turretImage = null;
	/**
	 * One frame per team colour, indexed by team.getColorIndex(); loadImages replaces this array.
	 */
	static Sprite[] sprites = new Sprite[8];
	static Sprite shadowImage = null;
	Rect bounds = new Rect();


	public strictfp UnitType2 getType() {
		return UnitType2.heavyTank;
	}

	public static strictfp void loadImages() {
		Game game = Game.getInstance();
		Sprite spriteSheetAllSprites = game.renderer.loadSprite(R.drawable.heavy_tank);
		sprites = FrameSplitter.split(spriteSheetAllSprites);
		deadImage = game.renderer.loadSprite(R.drawable.heavy_tank_dead);
		turretImage = game.renderer.loadSprite(R.drawable.heavy_tank_turret);
		// The shadow uses the whole sheet width, unlike ExperimentalTank's half width.
		shadowImage = createShadowSprite(spriteSheetAllSprites, spriteSheetAllSprites.getWidth(), spriteSheetAllSprites.getHeight());
	}

	@Override
	public strictfp Sprite getSprite() {
		return dead ? deadImage : sprites[this.team.getColorIndex()];
	}

	@Override
	public strictfp Sprite getShadowSprite() {
		return shadowImage;
	}

	@Override
	public strictfp Sprite getTurretSprite(int slot) {
		return turretImage;
	}

	@Override
	public strictfp boolean hasShadow() {
		// The shadow is shown only while settings.showRanges is on and the tank is alive.
		return Game.getInstance().settings.showRanges && !dead;
	}

	@Override
	public strictfp float getShadowOffsetX() {
		return 2.0f;
	}

	@Override
	public strictfp float getShadowOffsetY() { return 2.0F; }

	@Override
	public strictfp boolean die() {
		// Sprite, frame and collision change before explode, so the blast starts from a wreck that
		// no longer blocks others.
		this.sprite = deadImage;
		setFrame(0);
		this.collidable = false;
		explode(UnitSize.normal);
		return true;
	}

	public HeavyTank(boolean isNetwork) {
		super(isNetwork);
		// Takes the unscaled size of the eighth team frame, which is still null if loadImages has
		// not run.
		setFromSize(sprites[7]);
		this.radius = 15.0f;
		// Selection radius is the collision radius plus one, 16.
		this.selectionRadius = this.radius + 1.0f;
		this.maxHealth = 550.0f;
		this.health = this.maxHealth;
		this.sprite = sprites[7];
	}

	@Override
	public strictfp void update(float n) {
		// Adds nothing to the parent update; this tank has no animation of its own.
		super.update(n);
	}

	public strictfp float getShieldHealth() {
		return 7000.0f;
	}

	@Override
	public strictfp void fireAt(Unit target, int barrelId) {
		// Both branches serve every barrel; the choice depends only on whether the target flies.
		if (!target.isFlying()) {
			PointF barrelTip = getMuzzlePosition(barrelId);
			Projectile projectile = Projectile.create(this, barrelTip.x, barrelTip.y);
			projectile.color = Color.argb(255, 150, 230, 40);
			projectile.damage = 50;
			projectile.target = target;
			projectile.lifetime = 60;
			projectile.speed = 3;
			projectile.size = 2;
			projectile.isIncendiary = true;
			Game game = Game.getInstance();
			game.effects.spawnRing(barrelTip.x, barrelTip.y, rotation, -1127220);
			// Effects appear at the barrel tip along the turret's direction, while the sound is
			// placed at the hull.
			game.effects.spawnEffect(barrelTip.x, barrelTip.y, rotation, turretDir[barrelId]);
			game.sounds.playSoundAt(Sounds.firing4Sound, 0.3f, posX, posY);
		} else {
			// A missile does 40 damage against 50 for a shell, but lives 190 against 60, so it can
			// reach farther.
			Projectile projectile = Projectile.create(this, posX, posY);
			projectile.color = Color.argb(255, 230, 230, 50);
			projectile.damage = 40;
			projectile.target = target;
			projectile.lifetime = 190;
			projectile.speed = 4;
			projectile.arcs = true;
			projectile.minAltitude = 10;
			projectile.maxAltitude = 15;
			projectile.targetRadius = true;
			projectile.isIncendiary = true;
			Game game = Game.getInstance();
			game.sounds.playSoundAt(Sounds.missileFireSound, 0.2f, posX, posY);
		}
	}

	@Override
	public strictfp float getMaxRange() {
		return 140.0F;
	}

	@Override
	public strictfp float getShootDelay(int barrelIndex) {
		return 70.0f;
	}

	@Override
	public strictfp float getMaxSpeed() {
		return 0.8f;
	}

	@Override
	public strictfp float getTurnSpeed() {
		return 1.2f;
	}

	@Override
	public strictfp float getTurretTurnSpeed(int barrelIndex) {
		return 3.0f;
	}

	@Override
	public strictfp float getAcceleration() {
		return 0.05f;
	}

	@Override
	public strictfp float getDeceleration() {
		return 0.1f;
	}

	@Override
	public strictfp boolean draw(float n) {
		if (!super.draw(n)) {
			return false;
		}
		// Turrets are drawn only after the base draw succeeds.
		ShadowRenderer.drawTurrets(this);
		return true;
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
		return 21.0f;
	}
}
