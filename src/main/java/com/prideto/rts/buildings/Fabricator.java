/*
 * Models a two-tier income building that pays its team credits every 40 time units while built and
 * alive, doubling the amount once upgraded. The single upgrade arrives through onQueueItemDone or
 * readState and goes through upgrade, which acts only once and adds health. The same static action
 * list is offered at both tiers; FabricatorUpgrade.canAfford blocks it after the upgrade. The work
 * timer and upgraded flag are serialized ahead of the Structure state, in matching order.
 */
package com.prideto.rts.buildings;

import com.prideto.rts.R;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.MathUtil;
import com.prideto.rts.engine.graphics.Sprite;
import com.prideto.rts.network.DataReader;
import com.prideto.rts.network.NetOutputStream;
import com.prideto.rts.sound.Sounds;
import com.prideto.rts.combat.FrameSplitter;
import com.prideto.rts.spatial.UnitType2;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.actions.Action;

import java.io.IOException;
import java.util.ArrayList;

public class Fabricator extends Structure {

    /**
     * Whole sprite sheets, split into per-colour frames by loadImages5.
     */
    static Sprite powerImage = null;
    static Sprite powerT2Image = null;
    static Sprite[] powerImages = new Sprite[8];
    static Sprite[] powerT2Images = new Sprite[8];
    static Sprite deadImage = null;
    static public int buildingCount = 0;

    static Action upgradeT2 = new FabricatorUpgrade(102);

    static ArrayList upgrades = new ArrayList();

    static {
        upgrades.add(upgradeT2);
    }

    @Override
    public UnitType getType() {
        return getUnitKind();
    }

    float workTimer;
    boolean upgraded;

    float animTimer = 0;

    /**
     * Step in a six-step cycle that update maps onto frameIndex.
     */
    int frameIndex3 = 0;

    public Fabricator(boolean loading) {
        super(loading);
        // powerImage stays null until loadImages5 runs, and its size sets this building's size
        // through setFromScaledSize.
        sprite = powerImage;
        setFromScaledSize(sprite, 3);

        int w2 = 25;
        radius = w2;
        selectionRadius = w2;

        maxHealth = 800;
        health = maxHealth;

        selectionRect.set(-1, -1, 1, 1);
        footprintRect.set(selectionRect);
    }

    @Override
    public void writeState(NetOutputStream out) throws IOException {
        out.writeFloat(workTimer);
        out.writeBoolean(upgraded);
        super.writeState(out);
    }

    @Override
    public void readState(DataReader in) throws IOException {
        workTimer = in.readFloat();
        if (in.readBoolean()) {
            // Going through upgrade applies the health bonus and sprite refresh just as a runtime
            // upgrade does.
            upgrade();
        }
        super.readState(in);
    }

    public UnitType2 getUnitKind() {
        return UnitType2.fabricator;
    }

    public static void loadImages5() {
        Game game = Game.getInstance();
        powerImage = game.renderer.loadSprite(R.drawable.power);
        powerT2Image = game.renderer.loadSprite(R.drawable.power_t2);
        powerImages = FrameSplitter.split(powerImage);
        powerT2Images = FrameSplitter.split(powerT2Image);
        deadImage = game.renderer.loadSprite(R.drawable.power_dead);
    }

    @Override
    public boolean onBuildAttempt() {
        Game game = Game.getInstance();
        game.effects.spawnSparks(posX, posY, posZ);
        sprite = deadImage;
        setFrame(0);
        collidable = false;
        game.sounds.playSoundAt(Sounds.buildingExplodeSound, 0.8f, posX, posY);
        return true;
    }

    @Override
    public Sprite getSprite() {
        if (dead) {
            return deadImage;
        } else {
            if (team == null) {
                // Without a team, the last frame of the base sheet is used.
                return powerImages[powerImages.length - 1];
            } else {
                if (!upgraded) {
                    return powerImages[team.getColorIndex()];
                } else {
                    return powerT2Images[team.getColorIndex()];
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
            // Unlike Extractor, the countdown is not scaled by tier.
            animTimer = MathUtil.countDown(animTimer, tickTime);
            if (animTimer == 0) {
                animTimer = 17;

                frameIndex3 += 1;

                // frameIndex3 cycles 0..5 and maps to frames 0,1,2,2,1,0.
                if (frameIndex3 > 5) {
                    frameIndex3 = 0;
                }

                // plays the frames forwards, then backwards
                if (frameIndex3 <= 2) {
                    frameIndex = frameIndex3;
                } else {
                    frameIndex = 5 - frameIndex3;
                }
            }


            workTimer += tickTime;
            // The remainder carries over, e.g. 41 pays once and leaves 1; at most one payout
            // happens per update.
            if (workTimer > 40) {
                workTimer -= 40;

                if (!upgraded) {
                    // Each payout is 2 credits, or 4 once upgraded.
                    team.addCredits(2);
                } else {
                    team.addCredits(4);
                }
            }
        }
    }

    @Override
    public void onQueueItemDone(SavedState state) {
        // Replaces Structure's handler, so a finished item never spawns a unit here.
        if (upgradeT2.matchesId(state.targetName)) {
            upgrade();
        }
    }

    @Override
    public String getUpgradeKey() {
        if (!upgraded) {
            return upgradeT2.getId();
        }
        return "-1";
    }

    public void upgrade() {
        // Only the first call has any effect, so the 200 health bonus is added once: 800 becomes
        // 1000.
        if (upgraded == false) {
            upgraded = true;
            refreshSprites();
            maxHealth += 200;
            health += 200;
        }
    }

    @Override
    public ArrayList getActions() {
        return upgrades;
    }
}
