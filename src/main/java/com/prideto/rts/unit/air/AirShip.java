/*
 * Defines a flying unit with fixed combat and movement numbers. It draws from static sprites that
 * loadTextures fills once, picking a frame by the team's colour index. While alive, update pulls
 * the height value (kept in rotation) up toward 20. After death, the inherited AirUnit update
 * lowers it instead. die swaps in the wreck sprite and turns collision off, and fireAt launches
 * one projectile from the unit's centre with a ring effect and a sound.
 */
package com.prideto.rts.unit.air;

import android.graphics.Color;
import android.graphics.Rect;

import com.prideto.rts.R;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.MathUtil;
import com.prideto.rts.engine.graphics.Sprite;
import com.prideto.rts.sound.Sounds;
import com.prideto.rts.combat.FrameSplitter;
import com.prideto.rts.combat.Projectile;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.UnitType2;

public strictfp class AirShip extends AirUnit {
	static Sprite shipDeadImage = null;
	static Sprite shipImage = null;
	static Sprite shipShadowImage = null;
	static Sprite shadowImage = null;

	static Sprite[] shipImages = new Sprite[8];

	Rect tempRect = new Rect();
	float turnRate;

	@Override
	public UnitType getType() {
		return getUnitType();
	}

	public UnitType2 getUnitType() {
		return UnitType2.airShip;
	}

	public static void loadTextures() {
		Game game = Game.getInstance();

		shipImage = game.renderer.loadSprite(R.drawable.ship);
		shipShadowImage = game.renderer.loadSprite(R.drawable.ship_shadow);
		shipDeadImage = game.renderer.loadSprite(R.drawable.ship_dead);


		// This replaces the 8-slot placeholder array. Until it runs, getSprite returns null for a
		// live ship.
		shipImages = FrameSplitter.split(shipImage);
	}

	@Override
	public Sprite getSprite() {
		// The team must be set, because its colour index picks the frame FrameSplitter cut from
		// the ship sheet.
		return dead ? shipDeadImage : shipImages[team.getColorIndex()];
	}

	@Override
	public Sprite getShadowSprite() {
		return shipShadowImage;
	}

	@Override
	public Sprite getTurretSprite(int slot) {
		return shadowImage;
	}

	@Override
	public boolean die() {
		Game.getInstance().effects.spawnSmoke(posX, posY, rotation);

		// Only the sprite and collision change here. The falling and crash explosion come from
		// AirUnit.update, which keeps lowering rotation while dead.
		sprite = shipDeadImage;
		setFrame(0);
		collidable = false;

		return true;
	}

	public AirShip(boolean active) {
		super(active);

		setWidth(24);
		setHeight(22);
		radius = 11;
		selectionRadius = radius;
		maxHealth = 250;
		health = maxHealth;

		sprite = shipImage;
		shadowSprite = shipShadowImage;

		rotation = 0;

		turnRate = 0.18f;
		setFrame(5);
	}

	public boolean isAirborne() {
		// rotation holds height here. At 0.3 per update at speed 1, a ship starting at 0 passes 15
		// only on its 51st update.
		return rotation > 15;
	}

	public boolean isAboveGround() {
		return true;
	}

	@Override
	public void update(float speed) {
		super.update(speed);
		if (!dead) {
			// Climbing stops once dead so it does not fight AirUnit's fall, which lowers the same
			// field.
			rotation = MathUtil.approach(rotation, 20, 0.3f * speed);
		}
	}

	@Override
	public void fireAt(Unit target, int slot) {
		Projectile p;
		// The shot starts at the unit's centre and takes the current height as its rotation
		// argument.
		p = Projectile.createAt(this, posX, posY, rotation);
		p.damage = 30;
		p.target = target;
		p.lifetime = 75;
		p.speed = 5;
		p.size = 2;
		p.color = Color.argb(255, 0, 0, 0xaa);
		Game game = Game.getInstance();

		game.effects.spawnRing(posX, posY, rotation, 0xff0000ee);
		game.sounds.playSoundAt(Sounds.plasmaFireSound, 0.2f, posX, posY);
	}

	@Override
	public float getMaxRange() {
		return 140;
	}


	@Override
	public float getShootDelay(int slot) {
		return 30.0f;
	}

	@Override
	public float getMaxSpeed() {
		return 2.6f;
	}

	@Override
	public float getTurnSpeed() {
		return 3.7f;
	}

	@Override
	public float getTurnAcceleration() {
		return 0.2f;
	}

	@Override
	public float getTurretTurnSpeed(int slot) {
		// 50 * 0.06 gives a turret turn speed of 3.
		return 50 * 0.06f;
	}

	@Override
	public boolean canAttackGround() {
		return false;
	}

	@Override
	public float getAcceleration() {
		return 0.06f;
	}

	@Override
	public float getDeceleration() {
		return 0.17f;
	}

	public boolean isMovable() {
		return true;
	}

	public boolean canSwim() {
		return true;
	}

	public boolean canLandOnWater() {
		return false;
	}

	@Override
	public boolean usesMomentum() {
		return true;
	}

	public boolean isAirUnit() {
		return true;
	}
}
