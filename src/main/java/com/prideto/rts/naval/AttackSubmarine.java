/*
 * Naval unit that dives and surfaces, using the inherited rotation field as its depth: at -1 or
 * above it counts as surfaced, below -1 as submerged. The surface and submerge actions only set
 * the surfaced flag; update then eases rotation toward 1 or -8 with a ramping verticalSpeed. Each
 * time the unit crosses the -1 line, update swaps the frame and spawns a wave and a ring of
 * blasts. Depth decides speed, range, visibility, targeting and which projectile fireAt builds.
 * Sprites are static and loaded once by loadAssets, and the unit's own fields are serialized ahead
 * of the WaterUnit fields.
 */
package com.prideto.rts.naval;

import android.graphics.Color;
import android.graphics.PointF;

import com.prideto.rts.R;
import com.prideto.rts.combat.FrameSplitter;
import com.prideto.rts.combat.Projectile;
import com.prideto.rts.spatial.BaseUnit;
import com.prideto.rts.spatial.MovementType;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.UnitType2;
import com.prideto.rts.spatial.actions.Action;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.MathUtil;
import com.prideto.rts.effects.Particle;
import com.prideto.rts.engine.graphics.Sprite;
import com.prideto.rts.network.DataReader;
import com.prideto.rts.network.NetOutputStream;
import com.prideto.rts.pool.ShadowRenderer;
import com.prideto.rts.sound.Sounds;

import java.io.IOException;
import java.util.ArrayList;

public class AttackSubmarine extends WaterUnit {
	static Sprite attackSubmarineDeadSprite = null;
	static Sprite attackSubmarineSprite = null;
	static Sprite shadowSprite = null;

	public static Sprite waterIconSprite2 = null;

	public static Sprite waterIconFrames2[] = new Sprite[8];

	static Sprite attackSubmarineFrames[] = new Sprite[8];

	/**
	 * Shared action instances that setBuildable compares by reference, so the action list handed
	 * out must hold these exact objects.
	 */
	public static final Action surfaceEvent = new SurfaceAction(151);

	public static final Action submergeEvent = new SubmergeAction(152);

	static ArrayList eventList = new ArrayList();
	/**
	 * Target depth set by the last action: true eases rotation toward 1, false toward -8.
	 */
	boolean surfaced = false;
	/**
	 * Depth side seen at the previous update, compared with isSubmerged to detect a crossing and
	 * pick the frame.
	 */
	boolean wasSurfaced = true;

	/**
	 * Rate at which rotation moves toward its target; it is itself eased toward 0.11 when far from
	 * the target or 0.03 within 2 units, and it is saved with the unit.
	 */
	float verticalSpeed = 0f;

	static {
		eventList.add(surfaceEvent);
		eventList.add(submergeEvent);
	}

	@Override
	public strictfp UnitType getType() {
		return getUnitType();
	}

	public AttackSubmarine(boolean contained) {
		super(contained);
		// Reads the static sprite, so loadAssets has to run before the first unit is built.
		setFromScaledSize(attackSubmarineSprite, 3);
		this.radius = 15.0f;
		this.selectionRadius = this.radius - 2;
		this.maxHealth = 300.0f;
		this.health = this.maxHealth;
		this.sprite = attackSubmarineSprite;
	}

	@Override
	public strictfp void writeState(NetOutputStream out) throws IOException {
		// Field order must match readState: surfaced, verticalSpeed, then the WaterUnit fields via
		// super.
		out.writeBoolean(surfaced);

		out.writeFloat(verticalSpeed);

		super.writeState(out);
	}

	@Override
	public strictfp void readState(DataReader in) throws IOException {
		this.surfaced = in.readBoolean();

		// Streams below version 21 carry no verticalSpeed, so it keeps its current value, which is
		// 0 for a new unit.
		if (in.getVersion() >= 21) {
			verticalSpeed = in.readFloat();
		}

		super.readState(in);

		// Derived from the restored rotation instead of being read, so a loaded unit starts with
		// no pending crossing and no splash.
		this.wasSurfaced = !this.isSubmerged();

		this.updateAnimation();
	}

	@Override
	public strictfp Sprite getIcon() {
		if (this.team == null) {
			return null;
		}
		// The team color index selects one of the eight frames split from the icon sheet.
		return AttackSubmarine.waterIconFrames2[this.team.getColorIndex()];
	}

	public static strictfp void loadAssets() {
		Game game = Game.getInstance();
		AttackSubmarine.attackSubmarineSprite = game.renderer.loadSprite(R.drawable.attack_submarine);
		// The shadow is built from the full sprite before the sheet is split into eight team
		// frames.
		AttackSubmarine.shadowSprite = BaseUnit.createShadowSprite(AttackSubmarine.attackSubmarineSprite,
				AttackSubmarine.attackSubmarineSprite.getWidth(), AttackSubmarine.attackSubmarineSprite.getHeight());
		AttackSubmarine.attackSubmarineDeadSprite = game.renderer.loadSprite(R.drawable.attack_submarine_dead);
		AttackSubmarine.waterIconSprite2 = game.renderer.loadSprite(R.drawable.unit_icon_water);
		AttackSubmarine.waterIconFrames2 = FrameSplitter.split(AttackSubmarine.waterIconSprite2);
		AttackSubmarine.attackSubmarineFrames = FrameSplitter.split(AttackSubmarine.attackSubmarineSprite);
	}

	@Override
	public strictfp boolean hasWeapons() {
		if (!Game.getInstance().settings.combatEnabled) {
			return false;
		}

		// Weapons count as available only at rotation 0 or above, so a diving unit loses them
		// while it is still above the -1 submerged line.
		return this.rotation >= 0;
	}

	@Override
	public strictfp float getShadowOffsetX() {
		return 0.0f;
	}

	@Override
	public strictfp float getShadowOffsetY() {
		return 0.0f;
	}

	@Override
	public strictfp Sprite getSprite() {
		if (this.dead) {
			return AttackSubmarine.attackSubmarineDeadSprite;
		}

		return AttackSubmarine.attackSubmarineFrames[this.team.getColorIndex()];
	}

	@Override
	public strictfp Sprite getShadowSprite() {
		return AttackSubmarine.shadowSprite;
	}

	@Override
	public strictfp MovementType getMovementType() {
		return MovementType.WATER;
	}

	public strictfp UnitType2 getUnitType() {
		return UnitType2.attackSubmarine;
	}

	@Override
	public strictfp boolean isSurfaced() {
		return !this.isSubmerged();
	}

	public strictfp void updateAnimation() {
		if (!this.wasSurfaced) {
			// Frame 1 is used while submerged and frame 2 while surfaced; die uses frame 0.
			this.setFrame(1);
		} else {
			this.setFrame(2);
		}
	}

	@Override
	public strictfp void update(float velocity) {
		super.update(velocity);

		if (!this.isActive()) {
			return;
		}

		if (this.dead) {
			return;
		}

		Game game = Game.getInstance();

		boolean needsPaticle = false;

		// ease the height towards the surface or the dive depth
		if (this.surfaced) {
			float targetRotation = 1f;
			// Far from the target (more than 2 away) the speed is pushed toward 0.11; close in it
			// is pushed toward 0.03, which slows the final approach. At velocity 1 the step for
			// verticalSpeed is 0.003 per tick, so going from 0 to 0.11 takes about 37 ticks.
			if (MathUtil.abs(this.rotation - targetRotation) > 2.0f) {
				verticalSpeed = MathUtil.approach(verticalSpeed, 0.11f, velocity * 0.003f);
			} else {
				verticalSpeed = MathUtil.approach(verticalSpeed, 0.03f, velocity * 0.003f);
			}

			this.rotation = MathUtil.approach(this.rotation, targetRotation, verticalSpeed * velocity);
		} else {
			float targetRotation = -8f;
			if (MathUtil.abs(this.rotation - targetRotation) > 2.0f) {
				verticalSpeed = MathUtil.approach(verticalSpeed, 0.11f, velocity * 0.003f);
			} else {
				verticalSpeed = MathUtil.approach(verticalSpeed, 0.03f, velocity * 0.003f);
			}

			this.rotation = MathUtil.approach(this.rotation, targetRotation, verticalSpeed * velocity);
		}

		// Flipping wasSurfaced on the crossing makes the frame swap and splash happen once per
		// dive or rise, not on every tick.
		if (this.wasSurfaced && this.isSubmerged()) {
			this.wasSurfaced = false;
			this.updateAnimation();

			needsPaticle = true;
		}
		if (!this.wasSurfaced && !this.isSubmerged()) {
			this.wasSurfaced = true;
			this.updateAnimation();

			needsPaticle = true;
		}

		if (needsPaticle) {
			game.effects.spawnWave(this.posX, this.posY, 0, 0, 0.0f, 0.0f);
			// Eight blasts at dir-180, dir-135 and so on up to dir+135, each placed 5 units from
			// the centre on the side opposite its angle, forming a ring.
			for (int i = -180; i < 180; i += 45) {
				float angle = this.dir + i;
				float subPosX = (float) (this.posX + Math.cos(Math.toRadians(angle)) * -5);
				float subPosY = (float) (this.posY + Math.sin(Math.toRadians(angle)) * -5);
				Particle p = game.effects.spawnBlast(subPosX, subPosY, 0, angle);
				// spawnBlast may return null, so only particles it hands back are adjusted.
				if (p != null) {
					p.layer = 2;

					p.fadingIn = true;
					p.fadeDuration = 7;
				}

			}
		}
	}

	@Override
	public strictfp float getMaxRange() {
		// Shorter reach when submerged.
		if (this.isSubmerged()) {
			return 200.0f;
		}
		return 250.0f;
	}

	@Override
	public strictfp float getShootDelay(int weapon) {
		return 170.0f;
	}

	@Override
	public strictfp float getTurretTurnSpeed(int weapon) {
		return 10f;
	}

	@Override
	public strictfp float getMaxSpeed() {
		if (this.isSubmerged()) {
			return 0.45f;
		}
		return 0.80f;
	}

	@Override
	public strictfp float getTurnSpeed() {
		return 1.2f;
	}

	@Override
	public strictfp float getTurnAcceleration() {
		return 0.06f;
	}

	@Override
	public strictfp float getBarrelLength(int weapon) {
		return 2.5f;
	}

	@Override
	public strictfp float getTurretTurnAcceleration(int weapon) {
		return 0.08f;
	}

	@Override
	public strictfp float getAcceleration() {
		return 0.018f;
	}

	@Override
	public strictfp float getDeceleration() {
		return 0.10f;
	}

	@Override
	public strictfp Sprite getTurretSprite(int weapon) {
		return null;
	}

	public strictfp boolean isWaterUnit() {
		return true;
	}

	public strictfp boolean isSubmerged() {
		// Shared depth test behind range, speed, visibility, targeting and the branch taken in
		// fireAt.
		return this.rotation < -1.0f;
	}

	@Override
	public strictfp boolean canBeTargeted() {
		return !this.isSubmerged();
	}

	@Override
	public strictfp boolean isUnderwater() {
		return this.isSubmerged();
	}

	public strictfp boolean canBeSeen() {
		return !this.isSubmerged();
	}

	public strictfp boolean canSubmergeNow() {
		if (!this.isSubmerged()) {
		}
		return true;
	}

	@Override
	public strictfp void fireAt(Unit unit, int weapon) {
		// On the surface the shot is a faster, arcing missile with a sound and a ring effect; when
		// submerged it is a slower, straight, longer-lived projectile with no sound or effect.
		if (!this.isSubmerged()) {
			PointF turretWeaponCenter = this.getTurretPosition(weapon);
			Projectile p = Projectile.createAt(this, turretWeaponCenter.x, turretWeaponCenter.y,
					this.rotation);

			p.color = Color.argb(255, 230, 230, 50);
			p.damage = 42.0f;
			p.target = unit;
			p.lifetime = 190;
			p.speed = 2.0f;
			p.arcs = true;
			p.targetRadius = true;
			p.isIncendiary = true;

			Game game = Game.getInstance();
			game.sounds.playSoundAt(Sounds.missileFireSound, 0.8f, this.posX, this.posY);

			game.effects.spawnRing(this.posX, this.posY, this.rotation, 0xffeeee00);
		} else {
			PointF turretWeaponCenter = this.getTurretPosition(weapon);
			Projectile p = Projectile.createAt(this, turretWeaponCenter.x, turretWeaponCenter.y,
					this.rotation);

			p.color = Color.argb(255, 30, 30, 150);
			p.size = 1;
			p.damage = 42.0f;
			p.target = unit;
			p.lifetime = 250;
			p.speed = 1.3f;
			p.arcs = false;
			p.targetRadius = true;
			p.isIncendiary = true;

			Game.getInstance();
		}

	}

	@Override
	public strictfp boolean die() {
		Game game = Game.getInstance();
		// Leaves the unit in place, non-collidable and showing the wreck frame; WaterUnit.update
		// sinks it while dead is set.
		game.effects.spawnSparks(this.posX, this.posY, this.rotation);

		this.sprite = AttackSubmarine.attackSubmarineDeadSprite;

		setFrame(0);

		this.collidable = false;

		return true;
	}

	@Override
	public strictfp void setBuildable(Action b, boolean playerInitiated) {
		// Actions are matched by identity against the shared static instances. They only set the
		// target depth; update then eases rotation toward it.
		if (b == AttackSubmarine.surfaceEvent) {
			this.surfaced = true;
		}
		if (b == AttackSubmarine.submergeEvent) {
			this.surfaced = false;
		}
	}

	@Override
	public strictfp ArrayList getActions() {
		// The same static list is returned for every submarine.
		return AttackSubmarine.eventList;
	}

	@Override
	public strictfp void drawOverlay(float dt) {
		super.drawOverlay(dt);
		// Passes getMaxRange, which changes with depth.
		ShadowRenderer.drawRangeRing(this, this.getMaxRange());
	}
}
