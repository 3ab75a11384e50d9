/*
 * Defines a large four-barrel land unit whose art is held in class-wide sprites. loadImages must
 * fill those sprites before any instance is built, because the constructor sizes the unit from
 * teamSprites[7]. Each tick, update picks frame 2 while the unit moves and frame 4 while it is
 * stopped, and flips animFrame between 0 and 1 after enough movement; getSpriteRect turns that
 * column into a source rectangle. fireAt sends an incendiary shell at ground targets from any
 * barrel, while only barrels 0 and 1 answer flying targets with arcing missiles from the hull
 * centre. Barrel timing is staggered: each higher barrel index shortens the delay and lengthens
 * the warmup by 20.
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
import com.prideto.rts.pool.ShadowRenderer;
import com.prideto.rts.sound.Sounds;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.UnitType2;

public class ExperimentalTank extends LandUnit {
	static Sprite deadImage = null;
	static Sprite turretImage = null;
	static Sprite shadowImage = null;
	/**
	 * One sprite per team colour, indexed by team.getColorIndex(); loadImages replaces this array
	 * with the split sheet.
	 */
	static Sprite[] teamSprites = new Sprite[8];
	/**
	 * Sheet column used by getSpriteRect, toggled between 0 and 1 by update.
	 */
	int animFrame;
	/**
	 * Movement time since animFrame last flipped.
	 */
	float animTimer;
	Rect bounds = new Rect();


	public strictfp UnitType2 getType() {
		return UnitType2.experimentalTank;
	}

	public static strictfp void loadImages() {
		Game game = Game.getInstance();
		Sprite spriteSheetAllSprites = game.renderer.loadSprite(R.drawable.experimental_tank);
		// The split frames are what getSprite indexes by team colour, so the sheet must hold a
		// frame for every colour index in use.
		teamSprites = FrameSplitter.split(spriteSheetAllSprites);
		deadImage = game.renderer.loadSprite(R.drawable.experimental_tank_dead);
		turretImage = game.renderer.loadSprite(R.drawable.experimental_tank_turret);
		// The shadow is built from the sheet at half its width and full height, where HeavyTank
		// passes the full width.
		shadowImage = createShadowSprite(spriteSheetAllSprites, spriteSheetAllSprites.getWidth() / 2, spriteSheetAllSprites.getHeight());
	}

	@Override
	public strictfp Sprite getSprite() {
		// A wreck shows the single dead image; a live unit shows its team's coloured frame.
		return dead ? deadImage : teamSprites[this.team.getColorIndex()];
	}

	@Override
	public strictfp Sprite getShadowSprite() { return shadowImage; }

	@Override
	public strictfp boolean hasShadow() {
		// A shadow is drawn only while settings.showRanges is on and rotation stays above -2.
		return Game.getInstance().settings.showRanges && rotation > -2.0f;
	}

	@Override
	public strictfp float getShadowOffsetX() {
		return 4.0f;
	}

	@Override
	public strictfp float getShadowOffsetY() {
		return 4.0f;
	}

	@Override
	public strictfp Sprite getTurretSprite(int slot) {
		return turretImage;
	}

	@Override
	public strictfp boolean die() {
		Game game = Game.getInstance();
		game.effects.spawnSparks(posX, posY, rotation);
		// The wreck sprite and frame 0 are set, and collision is turned off, before destroy runs,
		// so the unit neither shows a team frame nor blocks others afterwards.
		sprite = deadImage;
		setFrame(0);
		collidable = false;
		game.sounds.playSoundAt(Sounds.unitExplodeSound, 0.8f, posX, posY);
		destroy();
		return true;
	}

	public ExperimentalTank(boolean premadeNetworkUnit) {
		super(premadeNetworkUnit);
		// Scales the size from the eighth team frame by 2; if loadImages has not run, that slot is
		// still null.
		setFromScaledSize(teamSprites[7], 2);
		radius = 37.0f;
		// The selection circle is one unit wider than the collision radius, giving 38.
		selectionRadius = radius + 1.0f;
		maxHealth = 6000.0f;
		health = maxHealth;
		sprite = teamSprites[7];
	}

	@Override
	public strictfp void update(float n) {
		// The parent update runs first, so speed and movedThisFrame already describe this tick.
		super.update(n);
		if (!dead) {
			if (speed != 0.0f) {
				setFrame(2);
			} else {
				setFrame(4);
			}
		}
		// With n of 1 per tick, the timer passes 5 on the sixth moving tick, drops back to 0, and
		// animFrame goes from 0 to 1.
		if (movedThisFrame) {
			animTimer += n;
			if (animTimer > 5) {
				animTimer = 0;
				animFrame = 1 - animFrame;
			}
		}
	}

	public strictfp float getShieldHealth() {
		return 80000.0F;
	}

	@Override
	public strictfp void fireAt(Unit target, int barrelId) {
		// Ground targets can be answered by every barrel.
		if (!target.isFlying()) {
			PointF firePos = getMuzzlePosition(barrelId);
			Projectile projectile = Projectile.create(this, firePos.x, firePos.y);
			projectile.color = Color.argb(255, 247, 212, 129);
			projectile.damage = 70;
			projectile.target = target;
			projectile.lifetime = 120;
			projectile.speed = 4;
			projectile.size = 2;
			projectile.isIncendiary = true;
			projectile.spriteIndex = 9;

			Game game = Game.getInstance();
			// Muzzle ring and effect appear at the barrel tip, while the gun sound is placed at
			// the hull position.
			game.effects.spawnRing(firePos.x, firePos.y, rotation, -1127220);
			game.effects.spawnEffect(firePos.x, firePos.y, rotation, turretDir[barrelId]);
			game.sounds.playSoundAt(Sounds.largeGunFire1Sound, 0.3f, posX, posY);
		} else if (barrelId == 0 || barrelId == 1) {
			// only the first two barrels fire missiles at air targets
			Projectile projectile = Projectile.create(this, posX, posY);
			// Missiles leave from the hull centre, not a muzzle; barrels 2 and 3 do nothing
			// against flying targets.
			projectile.color = Color.argb(255, 230, 230, 50);
			projectile.damage = 50;
			projectile.target = target;
			projectile.lifetime = 190;
			projectile.speed = 4;
			// The missile arcs between altitude 10 and 15 on the way to its target.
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
		return 310.0F;
	}

	@Override
	public strictfp float getShootDelay(int barrelId) {
		// Barrel 0 waits 110, barrel 1 waits 90, barrel 2 waits 70 and barrel 3 waits 50.
		return 110 - barrelId * 20;
	}

	@Override
	public strictfp float getWarmupTime(int barrelId) {
		// Warmups are 0, 20, 40 and 60 for barrels 0 to 3.
		return barrelId * 20;
	}

	@Override
	public strictfp float getMaxSpeed() {
		return 0.4f;
	}

	public strictfp int getSlots() {
		return 1;
	}

	@Override
	public strictfp float getTurnSpeed() {
		return 0.8f;
	}

	@Override
	public strictfp float getTurnAcceleration() {
		return 0.04f;
	}

	@Override
	public strictfp float getTurretTurnSpeed(int barrelId) {
		return 2.5f;
	}

	@Override
	public strictfp float getAcceleration() {
		return 0.03f;
	}

	@Override
	public strictfp float getDeceleration() {
		return 0.08f;
	}

	@Override
	public strictfp Rect getSpriteRect(boolean useBaseSize) {
		// Dead or base-size requests go to the parent. Otherwise the frame-sized rectangle at
		// column animFrame is returned; width 64 with animFrame 1 gives left 64 and right
		// 128. The same Rect is reused on every call.
		if (dead && !useBaseSize) {
			return super.getSpriteRect(useBaseSize);
		} else if (useBaseSize) {
			return super.getSpriteRect(useBaseSize);
		} else {
			int offsetX = 0;
			int offsetY = 0;
			int left = offsetX + this.animFrame * width;
			int top = offsetY;
			int right = left + width;
			int bottom = top + height;
			this.bounds.set(left, top, right, bottom);
			return bounds;
		}
	}

	@Override
	public strictfp boolean draw(float n) {
		if (!super.draw(n)) {
			return false;
		}
		// Turrets are drawn only when the base draw reports success, so a skipped hull also skips
		// its turrets.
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
	public strictfp float getBarrelLength(int barrelId) {
		return 20.0f;
	}

	@Override
	public strictfp PointF getTurretPosition(int barrelId) {
		float tx = posX;
		float ty = posY;
		// Barrels 0 and 1 sit 5 further forward along the dir.
		if (barrelId <= 1) {
			tx += MathUtil.cos(dir) * 5;
			ty += MathUtil.sin(dir) * 5;
		}
		// Each barrel is then placed 18 out at dir plus -45, 45, 135 or 225 for barrels 0 to
		// 3. The shared tempPoint is returned, so the next call overwrites it.
		float angle = barrelId * 90 - 45;
		tx += MathUtil.cos(dir + angle) * 18;
		ty += MathUtil.sin(angle + dir) * 18;
		tempPoint.set(tx, ty);
		return tempPoint;
	}

	@Override
	public strictfp int getTurretCount() {
		return 4;
	}

	@Override
	public strictfp void drawOverlay(float n) {
		super.drawOverlay(n);
		// The range ring is drawn at getMaxRange, 310, on top of the parent overlay.
		ShadowRenderer.drawRangeRing(this, getMaxRange());
	}
}
