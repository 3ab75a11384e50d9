/*
 * Anti-air variant of Turret that only engages flying units and fires homing missiles. Before the
 * upgrade it has one launcher that spins continuously while idle. After the upgrade it reports
 * three turrets: weapon 0 is disabled, and weapons 1 and 2 are linked to it and fire from points
 * offset 30 degrees to either side. The upgrade is queued through the shared upgrade2 action and
 * applied in onQueueItemDone via upgradeTier, which flips `upgraded`. Most getters branch on that
 * flag. loadAssets2 must run before icons or turret tops are drawn.
 */
package com.prideto.rts.buildings;

import android.graphics.Color;
import android.graphics.PointF;

import com.prideto.rts.R;
import com.prideto.rts.combat.FrameSplitter;
import com.prideto.rts.combat.Projectile;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType2;
import com.prideto.rts.spatial.actions.Action;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.MathUtil;
import com.prideto.rts.engine.graphics.Sprite;
import com.prideto.rts.sound.Sounds;

import java.util.ArrayList;

public strictfp class AntiAirTurret extends Turret {
	
	/**
	 * These are separate statics from Turret's private tops; the getTurretSprite override below
	 * returns these instead.
	 */
	static Sprite turretTop = null;
	static Sprite turretTopL2 = null;
	
	static Sprite turretIcon2 = null;
	/**
	 * Eight null slots, one per team colour index, until loadAssets2 replaces the array with the
	 * split icon frames.
	 */
	static Sprite[] turretIconFrames2 = new Sprite[8];
	
	@Override
	public Sprite getIcon() {
		// A unit whose team index is -1 gets no icon, and the colour lookup is skipped.
		if (team.index==-1) {
			return null;
		}
		return turretIconFrames2[team.getColorIndex()];
	}

	/**
	 * Fills the anti-air statics that getIcon and getTurretSprite read, so it must run before
	 * either is used.
	 */
	public static void loadAssets2() {
		Game g = Game.getInstance();
		turretTop = g.renderer.loadSprite(R.drawable.anti_air_top);
		turretTopL2 = g.renderer.loadSprite(R.drawable.anti_air_top_l2);

		turretIcon2 = g.renderer.loadSprite(R.drawable.unit_icon_building_air_turrent);
		turretIconFrames2 = FrameSplitter.split(turretIcon2);
	}
	
	public AntiAirTurret(boolean fake) {
		super(fake);

		// Base 800 HP; upgradeTier adds 500, making 1300.
		this.maxHealth=800;
		this.health=maxHealth;

	}
	
	/**
	 * Upgrading raises range from 250 to 320.
	 */
	@Override
	public float getMaxRange() {
		if (!upgraded) {
			return 250;
		} else {
			return 320;
		}
	}

	@Override
	public float getShootDelay(int weaponId) {
		if (!upgraded) {
			return 80;
		} else {
			return 70;
		}
	}

	@Override
	public float getRangeAt(int weaponId) {
		if (!upgraded) {
			return super.getRangeAt(weaponId);
		} else {
			// Only weapon 2 of an upgraded turret gets a fixed 25; every other case defers to
			// Turret.
			if (weaponId==2) {
				return 25;
			} else {
				return super.getRangeAt(weaponId);
			}
		}
	}

	@Override
	public PointF getMuzzlePosition(int weaponId) {
		if (!upgraded||weaponId==0) {
			return super.getMuzzlePosition(weaponId);
		} else {
			// Side launchers aim along the passive target direction if there is one, otherwise
			// along their own turret direction. Example: angle 0 for weapon 1 becomes -30, giving
			// x ≈ p.x+8.66 and y = p.y-5 at offset 10.
			float angle = hasPassiveTarget()?targetDir:turretDir[weaponId];
			PointF p = getTurretPosition(weaponId);
			
			// Side launchers sit 30 degrees to either side
			if (weaponId==1) {
				angle-=30;
			} else {
				angle+=30;
			}
			float offset = 10;
			float x = p.x+MathUtil.cos(angle)*offset;
			float y = p.y+MathUtil.sin(angle)*offset;
			
			// Returns the tmpOut field itself, so the next call overwrites the point a caller
			// kept.
			tmpOut.set(x, y);
			return tmpOut;
		}
	}

	@Override
	public void fireAt(Unit target, int weaponId) {
		// Both tiers deal 60 damage; the upgrade changes only the colour (yellow to red) and
		// raises lifetime from 220 to 250.
		PointF gunPosition = getMuzzlePosition(weaponId);
		Projectile proj = Projectile.create(this,gunPosition.x,gunPosition.y);
		
		if (!upgraded) {
			proj.color = (Color.argb(255, 230, 230, 50));
			proj.damage = 60;	
			proj.lifetime = 220;
		} else {
			proj.color = (Color.argb(255, 230, 50, 50));
			proj.damage = 60;
			proj.lifetime = 250;
		}

		proj.spriteIndex = 4;
		proj.size = 1;

		proj.speed=0.3f;
		proj.speedCap = 5;

		// Setting target makes the projectile aim at this unit, and targetRadius is set below as
		// well.
		proj.target=target;
		proj.arcs = false;
		
		// Min and max altitude of 0 keep the missile flat, matching arcs = false.
		proj.minAltitude = 0;
		proj.maxAltitude = 0;
		proj.targetRadius = true;
		proj.isIncendiary = true;

		Game g = Game.getInstance();
		g.sounds.playSoundAt(Sounds.missileFireSound,0.3f,gunPosition.x,gunPosition.y);
		
	}

	@Override
	public UnitType2 getType() {
		return UnitType2.antiAirTurret;
	}
	
	@Override
	public Sprite getTurretSprite(int weaponId) {
		if (!upgraded) {
			return turretTop;
		} else {
			return turretTopL2;
		}
	}
	
	@Override
	public boolean canAttackFlying() {
		return true;
	}
	
	@Override
	public boolean canAttackLand() {
		return false;
	}
	
	@Override
	public void updateTurret(float delta) {
		// Replaces Turret's sweep: while weapon 0 is off cooldown it spins continuously at 6*0.1 =
		// 0.6 degrees per unit of delta.
		if (turretCooldown[0]==0) {
			turretDir[0]+=getTurretTurnSpeed(0)*delta*0.1f;
		}
	}
	
	@Override
	public float getBarrelLength(int weaponId) {
		return 9;
	}

	@Override
	public float getTurretTurnSpeed(int weaponId) {
		return 6;
	}

	@Override
	public float getTurnSpeed() {
		return 1.0f;
	}

	@Override
	public boolean isWeaponEnabled(int weaponId) {
		if (!upgraded) {
			return super.isWeaponEnabled(weaponId);
		}
		
		// Once upgraded, the centre launcher never fires, so only the two linked side launchers
		// shoot.
		if (weaponId==0) {
			return false;
		} else {
			return super.isWeaponEnabled(weaponId);
		}
	}
	
	@Override
	public int getLinkedTurret(int weaponId) {
		if (!upgraded) {
			return -1;
		} else {
			// Weapons 1 and 2 follow turret 0; -1 means no link.
			if (weaponId==0) {
				return -1;
			} else if (weaponId==1) {
				return 0;
			} else if (weaponId==2) {
				return 0;
			}
			return -1;
		}
	}
	
	@Override
	public int getTurretCount() {
		if (!upgraded) {
			return 1;
		} else {
			return 3;
		}
	}
	
	@Override
	public void onQueueItemDone(SavedState state) {
		// The only queued item handled here is the anti-air upgrade; any other finished item is
		// ignored.
		if (upgrade2.matchesId(state.targetName)) {
			upgradeTier();
		}
	}

	@Override
	public String getUpgradeKey() {
		if (!upgraded) {
			return upgrade2.getId();
		} else {
			// "-1" signals that no further upgrade is offered once upgraded.
			return "-1";
		}
	}
	
	@Override
	public void upgradeTier() {
		// Guard keeps the 500 HP bonus from stacking when this is called twice, for example from
		// readState and a finished queue item.
		if (upgraded) {
			return;
		}
		upgraded = true;
		this.maxHealth += 500;
		this.health += 500;
	}
	
	/**
	 * One action instance with id 102, and one list shared by every anti-air turret.
	 */
	static Action upgrade2 = new AntiAirUpgrade(102);

	static ArrayList upgrades2 = new ArrayList();
	
	static {
		upgrades2.add(upgrade2);
	}
	
	@Override
	public ArrayList getActions() {
		return upgrades2;
	}

}
