/*
 * Models a resource building with three tiers. While built and alive it pays its team credits on a
 * fixed timer and animates faster at higher tiers. Tier changes arrive through onQueueItemDone or
 * readState and all go through upgradeTo, which raises health and refreshes the sprite. getActions
 * and getUpgradeKey then expose the next tier's action. The two upgrade actions are static, so
 * every extractor shares the same instances. The work timer and tier are serialized ahead of the
 * Structure state, so writeState and readState must keep the same order.
 */
package com.prideto.rts.buildings;

import android.graphics.Rect;

import com.prideto.rts.R;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.MathUtil;
import com.prideto.rts.engine.graphics.Sprite;
import com.prideto.rts.network.DataReader;
import com.prideto.rts.network.NetOutputStream;
import com.prideto.rts.sound.Sounds;
import com.prideto.rts.combat.FrameSplitter;
import com.prideto.rts.game.map.MapTile;
import com.prideto.rts.spatial.MovementType;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType2;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.actions.Action;

import java.io.IOException;
import java.util.ArrayList;

public strictfp class Extractor extends Structure {

	/**
	 * Per-team-colour frames for each tier, replaced by loadImages4; until it runs these hold
	 * eight nulls.
	 */
	static Sprite[] extractorImages = new Sprite[8];
	static Sprite[] extractorT2Images = new Sprite[8];
	static Sprite[] extractorT3Images = new Sprite[8];
	static Sprite deadImage = null;
	static public int buildingCount = 0;

	static Action upgradeT2 = new ExtractorUpgradeT2(102);
	static Action upgradeT3 = new ExtractorUpgradeT3(103);

	/**
	 * Tier 1 offers only the T2 upgrade; tiers 2 and 3 both get upgradesT2, and
	 * ExtractorUpgradeT3.canAfford then refuses at tier 3.
	 */
	static ArrayList upgradesT1 = new ArrayList();
	static ArrayList upgradesT2;

	@Override
	public UnitType getType() {
		return getUnitKind();
	}

	static {
		upgradesT1.add(upgradeT2);
		upgradesT2 = new ArrayList();
		upgradesT2.add(upgradeT3);
	}

	/**
	 * Time accumulated toward the next payout; carried over between payouts and saved with the
	 * unit.
	 */
	float workTimer;
	/**
	 * Ranges from 1 to 3 and is raised only by upgradeTo; it picks the sprite, payout, animation
	 * speed and offered actions.
	 */
	int techLevel = 1;

	float animTimer = 0;

	/**
	 * Step in an eight-step cycle that update maps onto frameIndex.
	 */
	int frameIndex2 = 0;

	Rect boundsRect = new Rect();
	Rect drawBoundsRect = new Rect();

	public Extractor(boolean loading) {
		super(loading);
		// Slot 7 of the split sheet, so loadImages4 must have run first; getSprite picks the frame
		// actually drawn.
		sprite = extractorImages[7];
		setWidth(37);
		setHeight(56);

		int h = 18;
		radius = h;
		selectionRadius = h;

		maxHealth = 800f;
		health = maxHealth;

		selectionRect.set(0, -1, 0, 0);
		footprintRect.set(selectionRect);
	}

	@Override
	public void writeState(NetOutputStream out) throws IOException {
		out.writeFloat(workTimer);
		// The boolean serves readers that know only a T2 flag; the full tier follows as an int.
		out.writeBoolean(techLevel > 1);
		out.writeInt(techLevel);
		super.writeState(out);
	}

	@Override
	public void readState(DataReader in) throws IOException {
		workTimer = in.readFloat();
		// This local shadows the field, so the field changes only through upgradeTo, which applies
		// the tier's health bonus. Streams before version 31 carry just the flag, so true there
		// means tier 2.
		int techLevel = 1;
		if (in.readBoolean()) {
			techLevel = 2;
		}
		if (in.getVersion() >= 31) {
			techLevel = in.readInt();
		}
		if (techLevel != 1) {
			upgradeTo(techLevel);
		}
		super.readState(in);
	}

	public UnitType2 getUnitKind() {
		return UnitType2.extractor;
	}


	@Override
	public boolean isOnOre() {
		Game game = Game.getInstance();
		// worldToTile leaves its result in map.resultX and map.resultY, which the next line reads;
		// a null tile counts as no ore.
		game.map.worldToTile(posX, posY);
		MapTile tile = game.map.getTile(game.map.resultX, game.map.resultY);
		if (tile != null && tile.hasOre) {
			return super.isOnOre();
		} else {
			return false;
		}
	}

	public static void loadImages4() {
		Game game = Game.getInstance();
		Sprite extractor = game.renderer.loadSprite(R.drawable.extractor);
		Sprite extractor_t2 = game.renderer.loadSprite(R.drawable.extractor_t2);
		Sprite extractor_t3 = game.renderer.loadSprite(R.drawable.extractor_t3);
		deadImage = game.renderer.loadSprite(R.drawable.extractor_dead);

		extractorImages = FrameSplitter.split(extractor);
		extractorT2Images = FrameSplitter.split(extractor_t2);
		extractorT3Images = FrameSplitter.split(extractor_t3);
	}

	@Override
	public boolean onBuildAttempt() {
		Game game = Game.getInstance();
		game.effects.spawnSparks(posX, posY, posZ);
		sprite = deadImage;
		setFrame(0);
		collidable = false;
		game.sounds.playSoundAt(Sounds.buildingExplodeSound, 0.8f, posX, posY);
		return false;
	}

	@Override
	public Sprite getSprite() {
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
	public Sprite getShadowSprite() {
		return null;
	}

	@Override
	public void update(float tickTime) {
		super.update(tickTime);

		if (isBuilt() && !dead) {
			// Scaling the tick by tier makes the 17-unit countdown run out twice as fast at tier 2
			// and three times as fast at tier 3.
			animTimer = MathUtil.countDown(animTimer, tickTime * techLevel);
			if (animTimer == 0) {
				animTimer = 17;

				frameIndex2 += 1;

				// frameIndex2 cycles 0..7 and maps to frames 0,1,2,3,3,2,1,0, so the end frames
				// each show for two steps.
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
			// At most one payout happens per update, and the remainder carries over, e.g. 39 + 3 =
			// 42 pays once and leaves 2.
			if (workTimer > 40) {
				workTimer -= 40;

				// Each payout is 18 credits at tier 3, 12 at tier 2, and 8 otherwise.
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
	public boolean hasWeapons() {
		return false;
	}

	@Override
	public void fireAt(Unit target, int turret) {
		throw new RuntimeException("Unit cannot shoot");
	}

	@Override
	public float getMaxRange() {
		return 0;
	}

	@Override
	public float getShootDelay(int turret) {
		return 0;
	}

	@Override
	public float getTurretTurnSpeed(int turret) {
		return 0;
	}

	@Override
	public void onQueueItemDone(SavedState state) {
		// Replaces Structure's handler, so a finished item only changes the tier here and no unit
		// is spawned.
		if (upgradeT2.matchesId(state.targetName)) {
			upgradeTo(2);
		}
		if (upgradeT3.matchesId(state.targetName)) {
			upgradeTo(3);
		}
	}

	@Override
	public String getUpgradeKey() {
		if (techLevel == 1) {
			return upgradeT2.getId();
		} else if (techLevel == 2) {
			return upgradeT3.getId();
		}
		// No further tier exists at level 3.
		return "-1";
	}

	public void upgradeTo(int level) {
		// A request for the same or a lower tier is only logged; nothing changes.
		if (techLevel >= level) {
			Game.debug("Extractor already at techLevel:" + level);
		} else {
			// Bonuses stack when a tier is skipped: going from 1 to 3 adds 1200, so 800 maximum
			// health becomes 2000.
			if (techLevel < 2 && level >= 2) {
				maxHealth += 200f;
				health += 200f;
			}
			if (techLevel < 3 && level >= 3) {
				maxHealth += 1000f;
				health += 1000f;
			}
			techLevel = level;
			refreshSprites();
		}
	}

	@Override
	public ArrayList getActions() {
		if (techLevel < 2) {
			return upgradesT1;
		} else {
			return upgradesT2;
		}
	}

	/**
	 * Units that move on water cost 110 here; all others cost 0.
	 */
	public int getTransferCost(Unit u2) {
		if (u2.getMovementType() == MovementType.WATER) {
			return 110;
		}
		return 0;
	}


}
