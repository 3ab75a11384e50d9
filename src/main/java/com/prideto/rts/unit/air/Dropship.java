package com.prideto.rts.unit.air;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;

import com.prideto.rts.R;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.MathUtil;
import com.prideto.rts.engine.graphics.Sprite;
import com.prideto.rts.network.DataReader;
import com.prideto.rts.network.NetOutputStream;
import com.prideto.rts.pool.ShadowRenderer;
import com.prideto.rts.sound.Sounds;
import com.prideto.rts.combat.FrameSplitter;
import com.prideto.rts.combat.Projectile;
import com.prideto.rts.spatial.CombatUnit;
import com.prideto.rts.spatial.Combatant;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.UnitType2;
import com.prideto.rts.spatial.actions.Action;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Air transport holding up to 4 units. Here rotation acts as height: it settles at 2 when grounded
 * and about 35 in flight. Units are dropped one at a time only while rotation is below 4.
 */
public class Dropship extends AirUnit implements Combatant {
    static Sprite deadImage = null;
    static Sprite image = null;
    static Sprite shadowImage = null;
    static Sprite[] frames = new Sprite[8];

    float bobPhase = 0;
    Rect bounds = new Rect();
    public static final Action unloadAction = new UnloadAction(109);
    public static final Action stopUnloadAction = new StopUnloadAction(110);
    static ArrayList idleActions = new ArrayList();
    static ArrayList unloadingActions;
    boolean unloading;
    float unloadTimer;
    ArrayList cargo = new ArrayList();
    /** Set when the ship crosses height 4 either way. */
    boolean altitudeChanged;

    public Dropship(boolean flag) {
        super(flag);
        setWidth(45);
        setHeight(47);
        radius = 20.0F;
        selectionRadius = radius + 0.0F;
        maxHealth = 500.0F;
        health = maxHealth;
        sprite = image;
        shadowSprite = shadowImage;
        rotation = 0.0F;
    }

    public static strictfp void loadImages() {
        Game ctx = Game.getInstance();
        image = ctx.renderer.loadSprite(R.drawable.dropship);
        shadowImage = ctx.renderer.loadSprite(R.drawable.dropship_shadow);
        deadImage = ctx.renderer.loadSprite(R.drawable.dropship_dead);
        frames = FrameSplitter.split(image);
    }

    public strictfp UnitType2 getType() {
        return UnitType2.dropship;
    }

    @Override
    public strictfp Sprite getSprite() {
        if (dead) {
            return deadImage;
        }
        return frames[team.getColorIndex()];
    }

    @Override
    public strictfp void writeState(NetOutputStream os) throws IOException {
        os.writeFloat(bobPhase);
        os.writeFloat(unloadTimer);
        os.writeBoolean(unloading);
        os.writeInt(cargo.size());

        for (Unit u : (ArrayList<Unit>) cargo) {
            os.writeEntity(u);
        }

        super.writeState(os);
    }

    @Override
    public strictfp void readState(DataReader is) throws IOException {
        bobPhase = is.readFloat();
        unloadTimer = is.readFloat();
        unloading = is.readBoolean();

        // Cargo is cleared first so a repeated read replaces the list instead of appending to it.
        // All count entries are still read to keep the stream aligned. Null units are skipped, so
        // cargo can end up shorter than count.
        cargo.clear();
        int count = is.readInt();

        for (int i = 0; i < count; i++) {
            Unit u = is.readUnit();
            if (u != null) {
                cargo.add(u);
            }
        }

        super.readState(is);
    }

    @Override
    public strictfp Sprite getShadowSprite() {
        return shadowImage;
    }

    @Override
    public strictfp int getCargoCount() {
        return cargo.size();
    }

    @Override
    public strictfp int getCargoCapacity() {
        return 4;
    }

    @Override
    public strictfp boolean die() {
        Game.getInstance().effects.spawnSmoke(posX, posY, rotation);
        sprite = deadImage;
        setFrame(0);
        collidable = false;
        unloadAll(true);
        return true;
    }

    public strictfp boolean isAirborne() {
        return true;
    }

    public strictfp boolean isAboveGround() {
        // update() compares this before and after changing rotation, so crossing height 4 flips
        // altitudeChanged and the animation.
        return rotation >= 4;
    }

    @Override
    public strictfp boolean isFlying() {
        return true;
    }

    @Override
    public strictfp void update(float elapsed) {
        super.update(elapsed);
        if (!dead) {
            boolean busy = movedThisFrame;
            // Drops only progress while not busy, not stunned and low (rotation under 4).
            // Otherwise the timer is paused.
            if (unloading && !(busy || isDisabled())
                    && rotation < 4) {
                unloadTimer = MathUtil.countDown(unloadTimer, elapsed);
                if (unloadTimer == 0) {
                    // Each drop resets the interval to 30, so even a failed attempt waits a full
                    // interval before the next one.
                    unloadTimer = 30;

                    if (cargo.size() == 0) {
                        unloading = false;
                    } else {
                        // Side alternates with cargo parity. With 4 aboard the unit drops at -7,
                        // then with 3 at +7.
                        boolean right = cargo.size() % 2 == 0;

                        // Base drop point is 9 behind the centre along angle. The +90 and +180
                        // offsets below imply angle is in degrees.
                        float x = posX + MathUtil.cos(dir) * -9;
                        float y = posY + MathUtil.sin(dir) * -9;
                        x = x + (right ? -7 : 7) * MathUtil.cos(dir + 90);
                        y = y + (right ? -7 : 7) * MathUtil.sin(dir + 90);

                        // Last loaded is first dropped.
                        Unit u = (Unit) cargo.remove(cargo.size() - 1);

                        // Try a few nearby spots when the drop point is blocked
                        if (!ShadowRenderer.canPlaceAt(u, x, y)) {
                            // Candidates tried, relative to the base point: (0,0), (+10,0),
                            // (-10,0), (-20,+10), (-20,-10). The offsets are cumulative, so each
                            // step shifts from the previous candidate.
                            x = x + 10;
                        }
                        if (!ShadowRenderer.canPlaceAt(u, x, y)) {
                            x = x - 20;
                        }
                        if (!ShadowRenderer.canPlaceAt(u, x, y)) {
                            y = y + 10;
                            x = x - 10;
                        }
                        if (!ShadowRenderer.canPlaceAt(u, x, y)) {
                            y = y - 20;
                        }

                        if (!ShadowRenderer.canPlaceAt(u, x, y)) {
                            // With every spot blocked the unit goes back on the end of the list,
                            // so the same unit is retried next interval.
                            cargo.add(u);
                        } else {
                            u.carrier = null;
                            u.posX = x;
                            u.posY = y;
                            u.rotation = u.rotation + 0.1F;
                            // Dropped unit faces opposite to the ship and records this ship as
                            // dropper, with a drop timer of 45.
                            u.dir = dir + 180;
                            u.pendingIgnoreUnit = this;
                            u.ignoreTimer = 45;

                            if (u instanceof CombatUnit) {
                                CombatUnit cu = (CombatUnit) u;
                                // Existing orders are cleared before the move, so the unit heads
                                // to a point 66 behind the ship.
                                cu.clearOrders();
                                cu.addMoveOrder(posX + MathUtil.cos(dir) * -66,
                                        posY + MathUtil.sin(dir) * -66);
                            }

                            // Unloading ends as soon as the last unit leaves, without waiting
                            // another interval.
                            if (cargo.size() == 0) {
                                unloading = false;
                            }
                        }
                    }
                }
            }

            // Phase advances 2 per elapsed and wraps at 360.
            bobPhase = bobPhase + 2 * elapsed;
            if (bobPhase > 360) {
                bobPhase = bobPhase - 360;
            }

            boolean wasAboveGround = isAboveGround();

            // When grounded and idle it eases to height 2 at 0.4 per elapsed. Otherwise it hovers
            // toward 35 ± 1.5 at 0.35 per elapsed.
            if (isIdle() && !busy) {
                rotation = MathUtil.approach(rotation, 2, 0.4F * elapsed);
            } else {
                rotation = MathUtil.approach(rotation,
                        33 + 2 + MathUtil.sin(bobPhase) * 1.5F, 0.35F
                                * elapsed);
            }

            if (wasAboveGround != isAboveGround()) {
                altitudeChanged = true;
                if (isAboveGround()) {
                    setFrame(5);
                } else {
                    setFrame(2);
                }
            }
        }
    }

    @Override
    public strictfp float getMaxRange() {
        return 500 * 0.28F;
    }

    @Override
    public strictfp float getShootDelay(int weaponId) {
        return 40;
    }

    @Override
    public strictfp float getMaxSpeed() {
        return 2.3F;
    }

    @Override
    public strictfp float getTurnSpeed() {
        return 1.4F;
    }

    @Override
    public strictfp float getTurretTurnSpeed(int weaponId) {
        return 9 * 11;
    }

    @Override
    public strictfp PointF getMuzzlePosition(int slotNumber) {
        // Returns the shared tempPoint, which the next call overwrites. Callers must copy x and y
        // before calling again.
        float r = getBarrelLength(slotNumber);
        float ang = dir;
        float x = posX + MathUtil.cos(ang) * r;
        float y = posY + MathUtil.sin(ang) * r;

        tempPoint.set(x, y);

        return tempPoint;
    }

    @Override
    public strictfp boolean canAttackGround() {
        return false;
    }

    @Override
    public strictfp float getAcceleration() {
        return 0.03F;
    }

    @Override
    public strictfp float getDeceleration() {
        return 0.05F;
    }

    public strictfp boolean isMovable() {
        return false;
    }

    @Override
    public strictfp float getBarrelLength(int slotNumber) {
        return 15;
    }

    @Override
    public strictfp void fireAt(Unit enemy, int slotNumber) {
        PointF pos = getMuzzlePosition(slotNumber);

        Projectile p = Projectile.createAt(this, pos.x, pos.y, rotation);
        p.color = Color.argb(255, 150, 230, 40);
        p.damage = 7 * 5F;
        p.target = enemy;
        p.lifetime = 80;
        p.speed = 4;
        p.size = 2;

        Game ctx = Game.getInstance();
        ctx.effects.spawnRing(pos.x, pos.y, rotation, -1127220);
        // turretDir is indexed by slotNumber, so the slot must be within that array.
        ctx.effects.spawnEffect(pos.x, pos.y, rotation, turretDir[slotNumber]);
        ctx.sounds.playSoundAt(Sounds.firing4Sound, 0.3F, posX, posY);
    }

    @Override
    public strictfp boolean isUnloading() {
        return unloading;
    }

    public strictfp void startUnloading() {
        unloading = true;
        // First drop comes one full interval (30) after the order.
        unloadTimer = 30;
    }

    public strictfp void stopUnloading() {
        unloading = false;
    }

    public strictfp float getCarryLimit() {
        return 10000;
    }

    @Override
    public strictfp boolean canLoad(Unit unit) {
        // Loading is refused while unloading, at 4 units (matches getCargoCapacity), and for the
        // ship itself.
        if (unloading) {
            return false;
        }

        if (cargo.size() >= 4) {
            return false;
        }

        if (unit == this) {
            return false;
        }

        return ShadowRenderer.canBoard(unit);
    }

    @Override
    public strictfp boolean load(Unit u) {
        if (!canLoad(u)) {
            return false;
        }

        attachUnit(u);
        return true;
    }

    /**
     * Skips every canLoad check. The carried unit stays in the unit manager, skipped while aboard.
     */
    public strictfp void attachUnit(Unit u) {
        u.carrier = this;
        cargo.add(u);
    }

    /**
     * All units land on one point 9 behind, with no free-space check. When die is true their
     * health is set to -1. The list is cleared after the loop, because removing during the
     * for-each would throw.
     */
    public strictfp void unloadAll(boolean die) {
        for (Unit u : (ArrayList<Unit>) cargo) {
            u.carrier = null;
            u.posX = posX + MathUtil.cos(dir) * -9;
            u.posY = posY + MathUtil.sin(dir) * -9;

            if (die) {
                u.health = -1;
            }
        }

        cargo.clear();
    }

    @Override
    public strictfp void setBuildable(Action action, boolean release) {
        if (action == unloadAction) {
            startUnloading();
        }

        if (action == stopUnloadAction) {
            stopUnloading();
        }
    }

    @Override
    public strictfp void cleanUp() {
        // die() also calls unloadAll(true). The second call finds cargo empty and does nothing.
        unloadAll(true);
        super.cleanUp();
    }

    @Override
    public strictfp int getLoadedCount() {
        return cargo.size();
    }

    @Override
    public strictfp ArrayList getActions() {
        return !unloading ? idleActions : unloadingActions;
    }

    @Override
    public strictfp String getUnloadCommand() {
        return unloadAction.getId();
    }

    public strictfp boolean canCarryUnits() {
        return true;
    }

    @Override
    public strictfp Sprite getTurretSprite(int side) {
        return null;
    }

    static {
        idleActions.add(unloadAction);
        unloadingActions = new ArrayList();
        unloadingActions.add(unloadAction);
        unloadingActions.add(stopUnloadAction);
    }

    public strictfp UnitType getUnitType() {
        return getType();
    }

}
