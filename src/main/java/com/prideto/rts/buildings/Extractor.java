package com.prideto.rts.buildings;

import android.graphics.Rect;

import com.prideto.rts.Images;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.MathUtil;
import com.prideto.rts.engine.graphics.Sprite;
import com.prideto.rts.network.DataReader;
import com.prideto.rts.network.NetOutputStream;
import com.prideto.rts.sound.Sounds;
import com.prideto.rts.combat.FrameSplitter;
import com.prideto.rts.game.map.MapTile;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.game.units.UnitKind;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.actions.Action;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Extractor that pays its team credits on a fixed timer while built and alive. It has tech levels
 * 1 to 3, and higher levels animate faster, pay more and carry more HP.
 */
public strictfp class Extractor extends Structure {

	static Sprite[] extractorImages = new Sprite[8];
	static Sprite[] extractorT2Images = new Sprite[8];
	static Sprite[] extractorT3Images = new Sprite[8];
	static Sprite deadImage = null;
	static public int buildingCount = 0;

	static Action upgradeT2 = new ExtractorUpgradeT2(102);
	static Action upgradeT3 = new ExtractorUpgradeT3(103);

	static ArrayList upgradesT1 = new ArrayList();
	static ArrayList upgradesT2;

	@Override
	public UnitType getBlueprint() {
		return getUnitKind();
	}

	static {
		upgradesT1.add(upgradeT2);
		upgradesT2 = new ArrayList();
		upgradesT2.add(upgradeT3);
	}

	float workTimer;
	int techLevel = 1;

	float animTimer = 0;

	int frameIndex2 = 0;

	Rect boundsRect = new Rect();
	Rect drawBoundsRect = new Rect();

	public Extractor(boolean loading) {
		super(loading);
		// The static sprite arrays hold only nulls until loadImages4 has run, so this image is
		// null before then.
		image = extractorImages[7];
		setDrawWidth(37);
		setDrawHeight(56);

		int h = 18;
		radius = h;
		displayRadius = h;

		maxHp = 800f;
		hp = maxHp;

		selectionRect.set(0, -1, 0, 0);
		footprintRect.set(selectionRect);
	}

	@Override
	public void writeState(NetOutputStream out) throws IOException {
		// The write order must match readState: timer, then the boolean, then the level. Readers
		// below version 31 only see the boolean and map true to level 2.
		out.writeFloat(workTimer);
		out.writeBoolean(techLevel > 1);
		out.writeInt(techLevel);
		super.writeState(out);
	}

	@Override
	public void readState(DataReader in) throws IOException {
		workTimer = in.readFloat();
		// This local shadows the field on purpose. The field changes only through upgradeTo, so
		// the HP bonuses are applied.
		int techLevel = 1;
		if (in.readBoolean()) {
			techLevel = 2;
		}
		if (in.getVersion() >= 31) {
			techLevel = in.readInt();
		}
		// upgradeTo logs a stack trace when the level is not above the current one, so a level-1
		// save skips the call.
		if (techLevel != 1) {
			upgradeTo(techLevel);
		}
		super.readState(in);
	}

	public UnitKind getUnitKind() {
		return UnitKind.extractor;
	}


	@Override
	public boolean isOnOre() {
		Game game = Game.getInstance();
		game.map.computeTile(posX, posY);
		MapTile tile = game.map.getTile(game.map.tileX, game.map.tileY);
		if (tile != null && tile.hasOre) {
			return super.isOnOre();
		} else {
			return false;
		}
	}

	public static void loadImages4() {
		Game game = Game.getInstance();
		Sprite extractor = game.graphics.loadImage(Images.extractor);
		Sprite extractor_t2 = game.graphics.loadImage(Images.extractor_t2);
		Sprite extractor_t3 = game.graphics.loadImage(Images.extractor_t3);
		deadImage = game.graphics.loadImage(Images.extractor_dead);

		extractorImages = FrameSplitter.split(extractor);
		extractorT2Images = FrameSplitter.split(extractor_t2);
		extractorT3Images = FrameSplitter.split(extractor_t3);
	}

	@Override
	public boolean onBuildAttempt() {
		Game game = Game.getInstance();
		game.effects.createExplosion(posX, posY, posZ);
		image = deadImage;
		setFrame(0);
		collidable = false;
		game.audio.playSound(Sounds.destroyed, 0.8f, posX, posY);
		return false;
	}

	@Override
	public Sprite getImage() {
		if (dead) {
			return deadImage;
		} else {
			if (team == null) {
				return extractorImages[extractorImages.length - 1];
			} else {
				if (techLevel == 3) {
					return extractorT3Images[team.getColorIndex()];
				} else if (techLevel == 2) {
					return extractorT2Images[team.getColorIndex()];
				} else {
					return extractorImages[team.getColorIndex()];
				}
			}
		}
	}

	@Override
	public Sprite getAltImage() {
		return null;
	}

	@Override
	public void update(float tickTime) {
		super.update(tickTime);

		if (isBuilt() && !dead) {
			// The countdown speed scales with techLevel. At level 3 the 17-tick reset elapses in
			// about 5.7 ticks.
			animTimer = MathUtil.approachZero(animTimer, tickTime * techLevel);
			if (animTimer == 0) {
				animTimer = 17;

				// frameIndex2 cycles 0..7 and maps to frames 0,1,2,3,3,2,1,0, so the end frames
				// show twice.
				frameIndex2 += 1;

				if (frameIndex2 > 7) {
					frameIndex2 = 0;
				}

				// plays the frames forwards, then backwards
				if (frameIndex2 <= 3) {
					frameIndex = frameIndex2;
				} else {
					frameIndex = 7 - frameIndex2;
				}
			}


			workTimer += tickTime;
			// Subtracting 40 keeps the overshoot for the next payout. Each 40 ticks pays 8, 12 or
			// 18 credits at levels 1, 2 and 3.
			if (workTimer > 40) {
				workTimer -= 40;

				if (techLevel == 3) {
					team.addCredits(18);
				} else if (techLevel == 2) {
					team.addCredits(12);
				} else {
					team.addCredits(8);
				}
			}
		}
	}

	@Override
	public boolean tickAlive(float tickTime) {
		return super.tickAlive(tickTime);
	}

	@Override
	public boolean canAttack() {
		return false;
	}

	@Override
	public void attack(Unit target, int damageRoll) {
		throw new RuntimeException("Unit cannot shoot");
	}

	@Override
	public float getAttackRange() {
		return 0;
	}

	@Override
	public float getDamageFor(int damageType) {
		return 0;
	}

	@Override
	public float getCooldownFor(int type) {
		return 0;
	}

	@Override
	public void setDamageSource(SavedState state) {
		// Upgrade ids apply at once and nothing is passed to the base queue, because super is not
		// called.
		if (state.targetName == upgradeT2.getId()) {
			upgradeTo(2);
		}
		if (state.targetName == upgradeT3.getId()) {
			upgradeTo(3);
		}
	}

	@Override
	public String getTechName() {
		if (techLevel == 1) {
			return upgradeT2.getId();
		} else if (techLevel == 2) {
			return upgradeT3.getId();
		}
		// "-1" means no further upgrade, the same marker used as SavedState's default tech name.
		return "-1";
	}

	public void upgradeTo(int level) {
		// A repeated or lower level changes no stats; it is only logged.
		if (techLevel >= level) {
			Game.log("Extractor already at techLevel:" + level);
			Game.logStackTrace();
		} else {
			// The bonuses add up. Going straight from 1 to 3 adds 200 and 1000, so 800 max HP
			// becomes 2000.
			if (techLevel < 2 && level >= 2) {
				maxHp += 200f;
				hp += 200f;
			}
			if (techLevel < 3 && level >= 3) {
				maxHp += 1000f;
				hp += 1000f;
			}
			techLevel = level;
			refreshStats();
		}
	}

	@Override
	public ArrayList getUpgrades() {
		// At level 3 this still returns the T3 list. ExtractorUpgradeT3.canAfford then refuses
		// because techLevel is not 2.
		if (techLevel < 2) {
			return upgradesT1;
		} else {
			return upgradesT2;
		}
	}

	@Override
	public int getTransferCost(Unit u2) {
		if (u2.usesTransferCost()) {
			return 110;
		}
		return 0;
	}


}
