/*
 * Structure that intercepts enemy nuclear projectiles with its own interceptor projectiles. While
 * built, alive and holding ammo, update rescans Projectile.activeProjectiles every 15 units of
 * delta. It picks a nuke not already claimed by another projectile's parent link and calls
 * fireAt(Projectile), which spends one ammo. Ammo comes from queueing action 144, which
 * onQueueItemDone turns into addAmmo. active and ammo travel with the network state ahead of
 * Structure's own fields.
 */
package com.prideto.rts.buildings;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;

import com.prideto.rts.R;
import com.prideto.rts.combat.FrameSplitter;
import com.prideto.rts.combat.Projectile;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.UnitType2;
import com.prideto.rts.spatial.actions.Action;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.MathUtil;
import com.prideto.rts.engine.graphics.Sprite;
import com.prideto.rts.network.DataReader;
import com.prideto.rts.network.NetOutputStream;
import com.prideto.rts.pool.ShadowRenderer;
import com.prideto.rts.sound.Sounds;

import java.io.IOException;
import java.util.ArrayList;

public strictfp class AntiNukeLauncher extends Structure {

	/**
	 * Team-coloured frames, filled by loadAssets; the constructor reads the last entry, so assets
	 * must be loaded first.
	 */
	static Sprite[] turretFrames = new Sprite[8];
	static Sprite deadFrame = null;

	static Sprite turretIcon = null;
	static Sprite[] turretIconFrames = new Sprite[8];
	/**
	 * Id 145 shows the ammo left; id 144 adds one ammo through onQueueItemDone.
	 */
	static Action ammoCountAction = new AntiNukeAbility(145);
	static Action buildAmmoAction = new BuildAntiNukeAbility(144);
	static ArrayList upgrades = new ArrayList();

	static {
		upgrades.add(ammoCountAction);
		upgrades.add(buildAmmoAction);
	}

	public UnitType getUnitType() {
		return getType();
	}

	@Override
	public void writeState(NetOutputStream out) throws IOException {
		out.writeBoolean(active);
		out.writeInt(ammo);
		super.writeState(out);
	}

	@Override
	public void readState(DataReader in) throws IOException {
		active = in.readBoolean();
		// Streams older than version 30 carry no ammo, so the value from the constructor stays.
		if (in.getVersion() >= 30) {
			ammo = in.readInt();
		}
		super.readState(in);
	}

	@Override
	public Sprite getIcon() {
		if (team.index == -1) {
			return null;
		}
		return turretIconFrames[team.getColorIndex()];
	}

	public static void loadAssets() {
		Game g = Game.getInstance();
		deadFrame = g.renderer.loadSprite(R.drawable.antinuke_launcher_dead);
		turretFrames = FrameSplitter.split(g.renderer.loadSprite(R.drawable.antinuke_launcher));
		turretIcon = g.renderer.loadSprite(R.drawable.unit_icon_building_turrent);
		turretIconFrames = FrameSplitter.split(turretIcon);
	}

	/**
	 * Sparks, the dead sprite, no collision and an explosion sound; returning true reports the
	 * attempt as handled.
	 */
	@Override
	public boolean onBuildAttempt() {
		Game g = Game.getInstance();
		g.effects.spawnSparks(posX, posY, rotation);
		sprite = deadFrame;
		this.setFrame(0);
		collidable = false;
		g.sounds.playSoundAt(Sounds.buildingExplodeSound, 0.8f, posX, posY);
		return true;
	}

	@Override
	public Sprite getSprite() {
		if (dead) {
			return deadFrame;
		}

		return turretFrames[team.getColorIndex()];
	}

	@Override
	public Sprite getShadowSprite() {
		return null;
	}

	/**
	 * Counts down by delta and is re-armed to 15 after every scan, whether or not a shot follows.
	 */
	float reloadTimer;
	/**
	 * Only chooses between the two getMaxRange values here, and is saved in network state.
	 */
	boolean active;
	PointF targetPoint = new PointF();
	Rect targetBounds = new Rect();
	int ammo;

	public AntiNukeLauncher(boolean fake) {
		super(fake);

		// Until a team colour applies, the last frame sizes the structure.
		sprite = turretFrames[turretFrames.length - 1];
		setFromSize(sprite);

		width = 24;
		height = width;
		maxHealth = 1800;

		health = maxHealth;
		// Offline games start with 2 interceptors; networked ones start at 0 unless readState
		// restores a count.
		if (!Game.networked) {
			ammo = 2;
		}
		selectionRect.set(-1, -1, 1, 1);
		footprintRect.set(-1, -1, 1, 1);
	}

	@Override
	public void update(float delta) {
		super.update(delta);

		if (isBuilt() && !dead && ammo > 0) {
			reloadTimer = MathUtil.countDown(reloadTimer, delta);
			if (reloadTimer == 0) {
				reloadTimer = 15;
				Projectile bestTarget = null;

				// Pick an incoming enemy nuke that nothing is intercepting yet
				for (Projectile p : (Iterable<Projectile>) Projectile.activeProjectiles) {
					if (p.isNuclear) {
						// Squared comparison: 1000*1000 = 1,000,000 means within 1000 units of the
						// projectile's secondary point.
						float distance = 1000f * 1000f;
						if (MathUtil.distanceSq(posX, posY, p.secondaryX, p.secondaryY) < distance) {

							// A nuke with no owner counts as hostile; otherwise its team must be
							// neither this team nor an ally.
							if (p.owner == null || (!p.owner.team.isAlliedWith(this.team) && p.owner.team != this.team)) {
								if (!isTargeted(p)) {
									// The last qualifying nuke in list order wins, and at most one
									// interceptor launches per scan.
									bestTarget = p;
								}
							}
						}
					}
				}

				if (bestTarget != null) {
					this.fireAt(bestTarget);
				}
			}
		}
	}

	public boolean isTargeted(Projectile p) {
		// Linear scan of every active projectile, so each update scan costs roughly the square of
		// the projectile count.
		for (Projectile p2 : (Iterable<Projectile>) Projectile.activeProjectiles) {
			if (p2 != p && p2.parent == p) {
				return true;
			}
		}
		return false;
	}

	public void fireAt(Projectile target) {
		Game g = Game.getInstance();

		// Rechecked because this method is public; with no ammo nothing is created and no sound
		// plays.
		if (ammo > 0) {
			ammo--;

			PointF gunPos = this.getMuzzlePosition(0);
			Projectile proj = Projectile.create(this, gunPos.x, gunPos.y);
			proj.sortOrder = 10;
			proj.spriteIndex = 10;
			proj.imageType = 0;
			proj.size = 1;
			proj.isGroundTarget = true;

			// Linking the interceptor to the nuke through parent is what isTargeted detects, which
			// stops other launchers from double-firing at it.
			proj.parent = target;
			proj.lifetime = 99999;

			proj.speed = 0.2f;
			proj.speedCap = 6.5f;

			proj.color = Color.argb(255, 40, 30, 110);
			proj.damage = 600;

			proj.arcs = true;

			proj.targetRadius = true;
			proj.isIncendiary = true;
			proj.laserProof = true;

			// It climbs at 2 per step to fly between altitude 80 and 100, arcing toward the nuke
			// with a huge lifetime.
			proj.minAltitude = 80;
			proj.maxAltitude = 100;
			proj.climbSpeed = 2;

			g.effects.spawnRing(gunPos.x, gunPos.y, rotation, 0xFFEECCCC);

			g.sounds.playSoundAt(Sounds.firing3Sound, 0.3f, gunPos.x, gunPos.y);
		}
	}

	@Override
	public PointF getMuzzlePosition(int weaponId) {
		// Muzzle is fixed 9 units above the centre; the shared tmpOut is overwritten on the next
		// call.
		tmpOut.set(this.posX, this.posY - 9);
		return tmpOut;
	}

	@Override
	public void fireAt(Unit target, int weaponId) {}

	@Override
	public float getMaxRange() {
		if (!active) {
			return 165;
		} else {
			return 185;
		}
	}

	@Override
	public float getTurretTurnSpeed(int weaponId) {
		return 4;
	}

	@Override
	public boolean returnsTurretsToIdle() {
		return false;
	}

	@Override
	public boolean draw(float delta) {
		if (!super.draw(delta)) {
			return false;
		}

		return true;
	}

	public UnitType2 getType() {
		return UnitType2.AntiNukeLaucher;
	}

	@Override
	public boolean hasWeapons() {
		return false;
	}

	@Override
	public float getBarrelLength(int weaponId) {
		return 1;
	}

	@Override
	public float getSightRange() {
		return super.getSightRange();
	}

	public void addAmmo() {
		this.ammo++;
	}

	@Override
	public void onQueueItemDone(SavedState state) {
		if (buildAmmoAction.matchesId(state.targetName)) {
			this.addAmmo();
		}
	}

	@Override
	public String getUpgradeKey() {
		return "-1";
	}

	@Override
	public ArrayList getActions() {
		return upgrades;
	}

	@Override
	public void drawOverlay(float scale) {
		super.drawOverlay(scale);
		// The ring is drawn at a fixed 990, independent of getMaxRange.
		ShadowRenderer.drawRangeRing(this, 990);
	}

}
