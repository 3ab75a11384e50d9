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

/**
 * Land tank. Ground targets get a shell from the barrel tip; airborne targets get a missile from
 * the hull centre, on any barrel.
 */
public class HeavyTank extends LandUnit {
	static Sprite deadImage = null;
	static Sprite turretImage = null;
	static Sprite[] sprites = new Sprite[8];
	static Sprite shadowImage = null;
	Rect bounds = new Rect();

	@Override
	public strictfp UnitType getUnitInfo() { return getUnitType(); }

	public strictfp UnitType2 getUnitType() {
		return UnitType2.heavyTank;
	}

	public static strictfp void loadImages() {
		Game game = Game.get();
		Sprite spriteSheetAllSprites = game.images.load(R.drawable.heavy_tank);
		sprites = FrameSplitter.split(spriteSheetAllSprites);
		deadImage = game.images.load(R.drawable.heavy_tank_dead);
		turretImage = game.images.load(R.drawable.heavy_tank_turret);
		// The shadow uses the full sheet size, whereas ExperimentalTank uses half the width.
		shadowImage = createShadowSprite(spriteSheetAllSprites, spriteSheetAllSprites.getWidth(), spriteSheetAllSprites.getHeight());
	}

	@Override
	public strictfp Sprite getImage() {
		return dead ? deadImage : sprites[facing.getSector()];
	}

	@Override
	public strictfp Sprite getShadowImage() {
		return shadowImage;
	}

	@Override
	public strictfp Sprite getTurretImage(int slot) {
		return turretImage;
	}

	@Override
	public strictfp boolean isShowingRange() {
		// Range is drawn only while alive and with shadows enabled.
		return Game.get().settings.shadowsEnabled && !dead;
	}

	@Override
	public strictfp float getSelectionWidth() {
		return 2.0f;
	}

	@Override
	public strictfp float getSelectionHeight() { return 2.0F; }

	@Override
	public strictfp boolean die() {
		// Death only swaps to the wreck image, resets the frame and drops the unit to normal size.
		// No wreck effect, sound or finishDeath call is made here.
		this.currentImage = deadImage;
		setFrame(0);
		this.alive = false;
		setSize(UnitSize.normal);
		return true;
	}

	public HeavyTank(boolean isNetwork) {
		super(isNetwork);
		// Requires loadImages first; before it runs, sprites holds eight nulls.
		setBaseImage(sprites[7]);
		this.collisionRadius = 15.0f;
		this.selectionRadius = this.collisionRadius + 1.0f;
		this.maxHealth = 550.0f;
		this.health = this.maxHealth;
		this.currentImage = sprites[7];
	}

	@Override
	public strictfp void update(float n) {
		super.update(n);
	}

	@Override
	public strictfp float getShieldHealth() {
		return 7000.0f;
	}

	@Override
	public strictfp void fireAt(Unit target, int barrelId) {
		if (!target.isAirborne()) {
			PointF barrelTip = getFirePoint(barrelId);
			Projectile projectile = Projectile.create(this, barrelTip.x, barrelTip.y);
			projectile.color = Color.argb(255, 150, 230, 40);
			projectile.damage = 50;
			projectile.target = target;
			projectile.lifetime = 60;
			projectile.speed = 3;
			projectile.size = 2;
			projectile.isIncendiary = true;
			Game game = Game.get();
			game.effects.spawnTinted(barrelTip.x, barrelTip.y, rotation, -1127220);
			game.effects.spawnDirected(barrelTip.x, barrelTip.y, rotation, barrelAngles[barrelId]);
			game.sounds.playSoundAt(Sounds.firing4Sound, 0.3f, posX, posY);
		} else {
			// The missile starts at the unit's position rather than a barrel tip, and every barrel
			// may fire one.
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
			Game game = Game.get();
			game.sounds.playSoundAt(Sounds.missileFireSound, 0.2f, posX, posY);
		}
	}

	@Override
	public strictfp float getMaxRange() {
		return 140.0F;
	}

	@Override
	public strictfp float getRange(int barrelIndex) {
		return 70.0f;
	}

	@Override
	public strictfp float getDrag() {
		return 0.8f;
	}

	@Override
	public strictfp float getMaxSpeed() {
		return 1.2f;
	}

	@Override
	public strictfp float getReloadTime(int barrelIndex) {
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
	public strictfp boolean updateShadowed(float n) {
		// The unit is registered for shadow rendering only when the parent update reports true.
		if (!super.updateShadowed(n)) {
			return false;
		}
		ShadowRenderer.register(this);
		return true;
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
		return 21.0f;
	}
}
