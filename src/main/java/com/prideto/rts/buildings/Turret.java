/*
 * Basic ground turret built on Structure. update calls updateTurret only after construction
 * finishes; while off cooldown the gun sweeps back and forth around the direction it last faced.
 * fireAt launches a projectile, and after the upgrade consecutive shots alternate between two
 * barrels through shotSide. The upgrade is the shared TurretUpgrade action (id 101), applied by
 * upgradeTier from onQueueItemDone or readState. loadAssets must run before any instance is
 * constructed or drawn.
 */
package com.prideto.rts.buildings;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;

import com.prideto.rts.R;
import com.prideto.rts.combat.FrameSplitter;
import com.prideto.rts.combat.Projectile;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitSize;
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

public strictfp class Turret extends Structure{
	/**
	 * Base, dead base and both gun tops are filled by loadAssets; the constructor reads turretBase
	 * directly.
	 */
	static Sprite turretBase = null;
	private static Sprite turretTop = null;
	private static Sprite turretTopL2 = null;

	static Sprite[] turretBaseFrames = new Sprite[8];
	static Sprite turretBaseDead = null;

	public static void loadAssets() {
		Game g = Game.getInstance();
		turretBase = g.renderer.loadSprite(R.drawable.turret_base);
		turretBaseDead = g.renderer.loadSprite(R.drawable.turret_base_dead);
		turretTop = g.renderer.loadSprite(R.drawable.turret_top);
		turretTopL2 = g.renderer.loadSprite(R.drawable.turret_top_l2);
		
		turretBaseFrames = FrameSplitter.split(turretBase);
		
		turretIcon = g.renderer.loadSprite(R.drawable.unit_icon_building_turrent);
		turretIconFrames = FrameSplitter.split(turretIcon);
	}
	static Sprite turretIcon = null;
	static Sprite[] turretIconFrames = new Sprite[8];

	@Override
	public Sprite getIcon() {
		if (team.index==-1) {
			return null;
		}
		return turretIconFrames[team.getColorIndex()];
	}

	/**
	 * True after firing so the next idle period re-centres the sweep on wherever the gun ended up.
	 */
	boolean angleReset = true;
	
	//state
	float rotationTimer;
	boolean sweepReversed;
	/**
	 * Set only through upgradeTier here; every tier-dependent getter branches on it.
	 */
	boolean upgraded;
	/**
	 * Flipped after each shot to choose the left or right barrel when upgraded, and saved in
	 * network state.
	 */
	boolean shotSide;
	
	Rect bounds = new Rect();
	
	public Turret(boolean fake) {
		super(fake);
		
		setWidth(35);
		setHeight(42);
		
		width = 16;
		height = width;
		maxHealth = 700;

		health = maxHealth;
		sprite = (turretBase);
		
		// Each turret starts facing a random direction between -180 and 180.
		turretDir[0] = MathUtil.randomFloat(-180, 180);
	}

	public void updateTurret(float delta) {
		if (turretCooldown[0]==0) {
			if (angleReset) {
				//Reset sweep
				baseAngle=turretDir[0];
				angleReset = false;
				//Also reset timer
				rotationTimer = MathUtil.randomFloat(0, 120);
			}

			rotationTimer+=delta;
			
			// Example: the timer starts at 50 and the gun turns toward baseAngle+20 for 70 units
			// of delta. It then rests until the timer exceeds 450, resets to a value in 0..30 and
			// turns toward baseAngle-20.
			if (rotationTimer>450) {
				rotationTimer = MathUtil.randomFloat(0, 30);
				sweepReversed = !sweepReversed;
			}
			
			if (rotationTimer<120) {
				if (sweepReversed) {
					turnTurretTo(delta*0.3f, baseAngle-20, 0);
				} else {
					turnTurretTo(delta*0.3f, baseAngle+20, 0);
				}
			}
		} else {
			// Any nonzero cooldown counts as combat and arms a re-centre for the next idle period.
			angleReset = true;
		}
	}
	
	@Override
	public void update(float delta) {
		super.update(delta);
		
		if (isBuilt()) {
			updateTurret(delta);
		}
	}


	/**
	 * Centre of the idle sweep, captured from turretDir[0] when a re-centre happens.
	 */
	float baseAngle;

	@Override
	public void fireAt(Unit target, int weaponId) {
		// The muzzle is read before shotSide flips, so this shot leaves from the current barrel
		// and the next from the other.
		PointF gunPosition = getMuzzlePosition(weaponId);
		Projectile proj = Projectile.create(this,gunPosition.x,gunPosition.y);
		proj.target=target;

		proj.lifetime = 60;
		
		// The upgrade raises speed from 4 to 5 and damage from 41 to 44; lifetime stays 60 in both
		// tiers.
		if (!upgraded) {
			proj.speed=4;
			proj.color = (Color.argb(255, 100, 30, 30));
			proj.damage = 41;	
		} else {
			proj.speed=5;
			proj.color = (Color.argb(255, 40, 30, 110));
			proj.damage = 44;
		}

		proj.spriteIndex = 5;
		proj.size = 1;

		Game g = Game.getInstance();
		g.effects.spawnRing(gunPosition.x, gunPosition.y, rotation, 0xFFEECCCC);
		g.effects.spawnEffect(gunPosition.x,gunPosition.y,rotation, turretDir[weaponId]);

		g.sounds.playSoundAt(Sounds.firing3Sound,0.3f,gunPosition.x,gunPosition.y);

		shotSide = !shotSide;
		
	}

	@Override
	public float getMaxRange() {
		// Range is 165 before the upgrade and 185 after.
		if (!upgraded) {
			return 165;
		} else {
			return 185;
		}
	}

	@Override
	public float getShootDelay(int weaponId) {
		if (!upgraded) {
			return 30;
		} else {
			return 20;
		}
	}

	@Override
	public float getTurretTurnSpeed(int weaponId) {
		return 5;
	}

	@Override
	public float getTurnSpeed() {
		return 0.5f;
	}

	@Override
	public boolean hasWeapons() {
		return true;
	}

	@Override
	public boolean returnsTurretsToIdle() {
		return false;
	}

	@Override
	public Sprite getSprite() {
		if (dead) {
			return turretBaseDead;
		}

		// With no team, the last frame is used, which also avoids a null dereference.
		if (team==null) {
			return turretBaseFrames[turretBaseFrames.length-1];
		}

		return turretBaseFrames[team.getColorIndex()];
	}

	@Override
	public Sprite getShadowSprite() {
		return null;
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
	public boolean draw(float delta) {
		if (!super.draw(delta)) {
			return false;
		}

		if (!dead) {
			drawBase();
		}
		return true;
	}
	
	void drawBase() {
		Game g = Game.getInstance();
		Sprite gunFrame = getTurretSprite(0);
		PointF position = getTurretPosition(0);
		// The gun top is drawn at the turret pivot, converted to screen space by subtracting the
		// camera, and rotated by turretDir[0].
		g.renderer.drawRotated(gunFrame, position.x - Game.getInstance().cameraX, position.y - Game.getInstance().cameraY, turretDir[0], this.getPaint());
	}


	@Override
	public float getBarrelLength(int weaponId) {
		return 23;
	}

	@Override
	public void onQueueItemDone(SavedState state) {
		if (upgrade.matchesId(state.targetName)) {
			upgradeTier();
		}
	}

	@Override
	public String getUpgradeKey() {
		if (!upgraded) {
			return upgrade.getId();
		} else {
			return "-1";
		}
	}
	
	public void upgradeTier() {
		// Idempotent: a second call adds no further HP, so the 400 bonus applies once.
		if (upgraded) {
			return;
		}
		upgraded = true;
		this.maxHealth += 400;
		this.health += 400;
	}
	
	@Override
	public PointF getMuzzlePosition(int weaponId) {
		// The two barrels sit 4 units to either side of the gun axis. Example: angle 0 with
		// shotSide true gives -90, so the point moves to y-4.
		if (!upgraded) {
			return super.getMuzzlePosition(weaponId);
		} else {
			float offset = 4;

			// The point from the base class is shifted in place, not copied.
			PointF p = super.getMuzzlePosition(weaponId);
			
			float angle = hasPassiveTarget()?targetDir:turretDir[weaponId];

			// Alternate between the two barrels
			if (shotSide) {
				angle-=90;
			} else {
				angle+=90;
			}

			p.x += MathUtil.cos(angle)*offset;
			p.y += MathUtil.sin(angle)*offset;

			return p;
		}
	}
	
	@Override
	public PointF getTurretPosition(int weaponId) {
		// The pivot is 5 units above the structure's centre.
		tmpPos.set(posX,posY-5);
		return tmpPos;
	}
	
	static Action upgrade = new TurretUpgrade(101);

	static ArrayList upgrades = new ArrayList();
	
	static {
		upgrades.add(upgrade);
	}
	
	@Override
	public ArrayList getActions() {
		return upgrades;
	}
	
	@Override
	public void drawOverlay(float scale) {
		super.drawOverlay(scale);
		ShadowRenderer.drawRangeRing(this,this.getMaxRange());
	}

	public UnitType getUnitType() {
		return getType();
	}

	public UnitType2 getType() {
		return UnitType2.turret;
	}
	
	@Override
	public boolean canAttackFlying() {
		return false;
	}
	
	@Override
	public boolean onBuildAttempt() {
		// Switches to the dead base, disables collision and triggers a large explosion; returning
		// true reports the attempt as handled.
		sprite = turretBaseDead;
		this.setFrame(0);
		collidable = false;
		this.explode(UnitSize.large);
		return true;
	}
	
	@Override
	public void writeState(NetOutputStream out) throws IOException {
		out.writeBoolean(upgraded);
		out.writeBoolean(shotSide);
		super.writeState(out);
	}

	@Override
	public void readState(DataReader in) throws IOException {
		boolean readUpgraded = in.readBoolean();
		// The upgrade is reapplied through upgradeTier, so the HP bonus and the flag stay in step.
		if (readUpgraded) {
			upgradeTier();
		}
		
		// Only streams of version 27 or later carry shotSide; older ones keep the current value.
		if (in.getVersion()>=27) {
			shotSide = in.readBoolean();
		}

		super.readState(in);
	}
}
