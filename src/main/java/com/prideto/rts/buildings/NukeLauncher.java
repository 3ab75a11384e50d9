/*
 * Implements the nuke launcher structure, which keeps a count of stored nukes and offers launch
 * and reload actions. applyAction sends the launch action to launchNukeAt, which turns it into a
 * slow, arcing, ground-targeted nuclear projectile. Each finished reload queue item comes back
 * through onQueueItemDone and adds one nuke. nukeCount is written before the base structure state
 * and read back in the same order, which keeps the network stream aligned. The constructor and
 * getSprite read static sprite arrays that loadIcons fills.
 */
package com.prideto.rts.buildings;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;

import com.prideto.rts.R;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.MathUtil;
import com.prideto.rts.engine.graphics.Sprite;
import com.prideto.rts.network.DataReader;
import com.prideto.rts.network.NetOutputStream;
import com.prideto.rts.sound.Sounds;
import com.prideto.rts.combat.FrameSplitter;
import com.prideto.rts.combat.Projectile;
import com.prideto.rts.spatial.UnitType2;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.actions.Action;

import java.io.IOException;
import java.util.ArrayList;

public class NukeLauncher extends Structure {
	// Sprites
	static Sprite[] nukeLauncherFrames = new Sprite[8];
	static Sprite nukeLauncherDeadImage = null;

	// Icons
	static Sprite buildingIcon = null;
	static Sprite[] buildingIcons = new Sprite[8];

	/**
	 * applyAction matches the launch action by identity, so this shared instance is the one the
	 * action list must hold.
	 */
	static Action launchNukeAction = new LaunchNukeAction(142);
	static Action reloadNukeAction = new BuildNukeAction(143);
	/**
	 * One list shared by every launcher, filled by the static block with launch then reload, and
	 * returned as-is by getActions.
	 */
	static ArrayList actions = new ArrayList();

	PointF pointBuffer = new PointF();
	Rect rectBuffer = new Rect();
	/**
	 * launchNukeAt decrements this, addNuke increments it, and writeState/readState carry it
	 * across the network.
	 */
	int nukeCount;

	@Override
	public UnitType getType() {
		return getNukeUnitType();
	}

	static {
		actions.add(launchNukeAction);
		actions.add(reloadNukeAction);
	}

	@Override
	public void writeState(NetOutputStream netOutputStream) throws IOException {
		netOutputStream.writeInt(this.nukeCount);
		super.writeState(netOutputStream);
	}

	@Override
	public void readState(DataReader dataReader) throws IOException {
		this.nukeCount = dataReader.readInt();
		super.readState(dataReader);
	}

	@Override
	public Sprite getIcon() {
		// The icon is picked by team colour index, and a launcher with no team has no icon.
		return this.team == null ? null : buildingIcons[this.team.getColorIndex()];
	}

	public static void loadIcons() {
		Game game = Game.getInstance();

		nukeLauncherDeadImage = game.renderer.loadSprite(R.drawable.nuke_launcher_dead);
		nukeLauncherFrames = FrameSplitter.split(game.renderer.loadSprite(R.drawable.nuke_launcher));

		buildingIcon = game.renderer.loadSprite(R.drawable.unit_icon_building);
		// The icon sheet is split into per-colour frames, which getIcon indexes by team colour.
		buildingIcons = FrameSplitter.split(buildingIcon);
	}

	@Override
	public boolean onBuildAttempt() {
		Game game = Game.getInstance();
		// Plays a destruction sequence: sparks, the dead image at frame 0, collision turned off,
		// and the explosion sound.
		game.effects.spawnSparks(this.posX, this.posY, this.rotation);

		this.sprite = nukeLauncherDeadImage;
		setFrame(0);
		this.collidable = false;

		game.sounds.playSoundAt(Sounds.buildingExplodeSound, 0.8F, this.posX, this.posY);

		return true;
	}

	@Override
	public Sprite getSprite() {
		return this.dead ? nukeLauncherDeadImage : nukeLauncherFrames[this.team.getColorIndex()];
	}

	@Override
	public Sprite getShadowSprite() {
		return null;
	}

	public NukeLauncher(boolean addToIndex) {
		super(addToIndex);
		// The last frame is used as the initial sprite, and its size sets the base dimensions
		// through setFromSize.
		this.sprite = nukeLauncherFrames[nukeLauncherFrames.length - 1];

		setFromSize(this.sprite);

		this.radius = 40.0F;
		this.selectionRadius = this.radius;

		this.maxHealth = 1500.0F;
		this.health = this.maxHealth;

		// Offline games start with two nukes, while networked games keep zero until readState
		// supplies a count.
		if (!Game.networked) {
			this.nukeCount = 2;
		}

		// Selection and footprint cover the same span, -2..2 by -1..1.
		this.selectionRect.set(-2, -1, 2, 1);
		this.footprintRect.set(-2, -1, 2, 1);
	}

	@Override
	public void update(float delta) {
		super.update(delta);

		if (isBuilt() && this.dead) {
		}
	}

	@Override
	public PointF getTurretPosition(int index) {
		// Returns the shared tempPoint, 3 units above centre, so callers must copy x and y before
		// calling again.
		this.tempPoint.set(this.posX, this.posY - 3.0F);

		return this.tempPoint;
	}

	@Override
	public void fireAt(Unit unit, int index) {

	}

	@Override
	public float getTurretTurnSpeed(int index) {
		return 4.0F;
	}

	@Override
	public boolean returnsTurretsToIdle() {
		return false;
	}

	@Override
	public boolean draw(float dt) {
		return super.draw(dt);
	}

	public UnitType2 getNukeUnitType() {
		return UnitType2.NukeLaucher;
	}

	@Override
	public boolean hasWeapons() {
		return false;
	}

	@Override
	public float getBarrelLength(int index) {
		return 1.0F;
	}

	@Override
	public float getSightRange() {
		return super.getSightRange();
	}

	public void launchNukeAt(float x, float y) {
		Game game = Game.getInstance();

		// Squared distances are compared to avoid a square root: a target 300 away gives 90000,
		// which is below 250000, so the call returns without firing and without using a nuke.
		float minRange = 500.0F;

		// With no nukes stored, the call does nothing.
		if (this.nukeCount > 0) {
			float m = MathUtil.distanceSq(this.posX, this.posY, x, y);
			if (m < minRange * minRange) {
				Game.debug("Nuke target too close");
				return;
			}
			// A nuke is used up only after the range check passes.
			this.nukeCount -= 1;

			PointF launchPoint = getTurretPosition(0);

			Projectile proj = Projectile.create(this, launchPoint.x, launchPoint.y);
			proj.sortOrder = 10;
			proj.spriteIndex = 0;
			proj.secondarySpriteIndex = 1;
			proj.imageType = 1;
			proj.size = 1;
			proj.isGroundTarget = true;
			proj.hasSecondaryTarget = true;
			// The clicked point becomes the projectile's secondary target.
			proj.secondaryX = x;
			proj.secondaryY = y;

			// A lifetime of 99999 stops the slow projectile (speed 0.1, capped at 2.7) from timing
			// out on long flights.
			proj.lifetime = 99999.0F;
			proj.speed = 0.1F;
			proj.speedCap = 2.7F;
			proj.color = Color.argb(255, 40, 30, 110);
			proj.damage = 300.0F;
			proj.arcs = true;
			proj.targetRadius = true;
			proj.isIncendiary = true;
			proj.laserProof = true;
			proj.isNuclear = true;

			proj.minAltitude = 80.0F;
			proj.maxAltitude = 100.0F;
			proj.climbSpeed = 1.1F;

			// Splash damage of 4000 over radius 250 far exceeds the 300 direct damage, and
			// splashPending marks it as not yet applied.
			proj.splashDamage = 4000.0F;
			proj.splashRadius = 250.0F * 1.0F;

			proj.splashPending = true;

			proj.fadeTimer = 55.0F;
			// The fade starts full, with timer and duration both 55.
			proj.fadeDuration = proj.fadeTimer;

			game.effects.spawnRing(launchPoint.x, launchPoint.y, this.rotation, -1127220);

			game.sounds.playSoundAt(Sounds.nukeLaunchSound, 0.15F, launchPoint.x, launchPoint.y);
		}
	}

	public void addNuke() {
		this.nukeCount += 1;
	}

	@Override
	public void onQueueItemDone(SavedState action) {
		// Only finished items whose targetName matches the reload action's id add a nuke, and all
		// other items are ignored.
		if (reloadNukeAction.matchesId(action.targetName)) {
			addNuke();
		}
	}

	@Override
	public String getUpgradeKey() {
		return "-1";
	}

	@Override
	public void applyAction(Action action, boolean queue, PointF target, Unit targetUnit) {
		// A launch uses only the target point, ignoring queue and targetUnit, and every other
		// action goes to Structure.
		if (action == launchNukeAction) {
			launchNukeAt(target.x, target.y);
		} else {
			super.applyAction(action, queue, target, targetUnit);
		}
	}

	@Override
	public ArrayList getActions() {
		return actions;
	}
}
