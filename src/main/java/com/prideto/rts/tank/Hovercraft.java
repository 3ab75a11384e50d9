/*
 * Models a hover transport that carries up to four units and drops them one at a time. Units board
 * through load, which checks canLoad and sets each passenger's carrier; the unload and cancel
 * actions reach setBuildable, which flips the unloading flag that update then drives. Each time
 * the timer runs out while the craft stands still, update pops the last passenger and asks
 * attachUnit for a free spot beside the craft, putting the passenger back if none fits. writeState
 * sends the wobble angle, timer, flag and passenger list, and readState restores them in the same
 * order. Death and clean-up release every passenger as killed.
 */
package com.prideto.rts.tank;

import com.prideto.rts.R;
import com.prideto.rts.combat.FrameSplitter;
import com.prideto.rts.spatial.CombatUnit;
import com.prideto.rts.spatial.Combatant;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class Hovercraft extends HoverBase implements Combatant {
    static Sprite hovercraftImage = null;
    static Sprite hovercraftDeadImage = null;
    static Sprite hovercraftShadowImage = null;
    /**
     * Replaced in loadImages by the frames from FrameSplitter; getSprite picks one by team colour
     * index.
     */
    static Sprite[] rotationImages = new Sprite[8];
    public static final Action unloadAction = new UnloadAction(109);
    public static final Action cancelUnloadAction = new CancelUnloadAction(110);
    /**
     * Shared by every hovercraft and filled once in the static block: the idle list offers only
     * unload, and the unloading list also offers cancel.
     */
    static ArrayList idleActions = new ArrayList();
    static ArrayList unloadActions;
    /**
     * Counts down to zero between drops and is reset to 30 on start and after each drop attempt.
     */
    float unloadTimer;
    boolean unloading;
    float wobbleAngle = 0.0F;
    /**
     * Passengers in load order; the last one added is the first one dropped.
     */
    ArrayList loadedUnits = new ArrayList();

    /**
     * Copies the static sprites, so loadImages must run before any hovercraft is built or these
     * stay null.
     */
    public Hovercraft(boolean parentBool) {
        super(parentBool);
        this.setWidth(20);
        this.setHeight(32);
        this.radius = 15.0F;
        this.selectionRadius = this.radius;
        this.maxHealth = 450.0F;
        this.health = this.maxHealth;
        this.sprite = hovercraftImage;
        this.shadowSprite = hovercraftShadowImage;
    }

    @Override
    public strictfp void writeState(NetOutputStream stream) throws IOException {
        stream.writeFloat(this.wobbleAngle);
        stream.writeFloat(this.unloadTimer);
        stream.writeBoolean(this.unloading);
        stream.writeInt(this.loadedUnits.size());
        Iterator unitIterator = this.loadedUnits.iterator();

        while (unitIterator.hasNext()) {
            Unit unit = (Unit) unitIterator.next();
            stream.writeEntity(unit);
        }

        super.writeState(stream);
    }

    @Override
    public strictfp void readState(DataReader reader) throws IOException {
        this.wobbleAngle = reader.readFloat();
        this.unloadTimer = reader.readFloat();
        this.unloading = reader.readBoolean();
        // Cleared first so the list holds only what the stream sent; entities that come back null
        // are skipped, so the list can end up shorter than size.
        this.loadedUnits.clear();
        int size = reader.readInt();

        for (int counter = 0; counter < size; ++counter) {
            Unit e = reader.readUnit();
            if (e != null) {
                this.loadedUnits.add(e);
            }
        }

        super.readState(reader);
    }

    public strictfp UnitType2 getType() {
        return UnitType2.hovercraft;
    }

    public static strictfp void loadImages() {
        Game game = Game.getInstance();
        Hovercraft.hovercraftImage = game.renderer.loadSprite(R.drawable.hovercraft);
        Hovercraft.hovercraftShadowImage = game.renderer.loadSprite(R.drawable.hovercraft_shadow);
        Hovercraft.hovercraftDeadImage = game.renderer.loadSprite(R.drawable.hovercraft_dead);
        Hovercraft.rotationImages = FrameSplitter.split(Hovercraft.hovercraftImage);
    }

    @Override
    public strictfp Sprite getSprite() {
        // Needs a team; the colour index picks one of the frames made by loadImages.
        return this.dead ? Hovercraft.hovercraftDeadImage : Hovercraft.rotationImages[this.team.getColorIndex()];
    }

    @Override
    public strictfp Sprite getShadowSprite() {
        return Hovercraft.hovercraftShadowImage;
    }

    @Override
    public strictfp Sprite getTurretSprite(int turretNum) {
        return null;
    }

    @Override
    public strictfp boolean die() {
        this.sprite = Hovercraft.hovercraftDeadImage;
        this.setFrame(0);
        this.collidable = false;
        // Passengers are released with health -1, so they die with the craft.
        this.unloadAll(true);
        this.explode(UnitSize.small);
        return true;
    }

    @Override
    public strictfp void cleanUp() {
        // Releases passengers as killed before the base clean-up, so none is left with this craft
        // as its carrier.
        this.unloadAll(true);
        super.cleanUp();
    }

    /**
     * Places every passenger 9 units behind the craft along its heading and clears its carrier;
     * with kill set, health becomes -1. The list is emptied afterwards, so a second call does
     * nothing.
     */
    public strictfp void unloadAll(boolean kill) {
        Iterator combatant = this.loadedUnits.iterator();

        while (combatant.hasNext()) {
            Unit unit = (Unit) combatant.next();
            unit.carrier = null;
            unit.posX = this.posX + MathUtil.cos(this.dir) * -9.0F;
            unit.posY = this.posY + MathUtil.sin(this.dir) * -9.0F;
            if (kill) {
                unit.health = -1.0F;
            }
        }
        this.loadedUnits.clear();
    }

    @Override
    public strictfp int getCargoCount() {
        return this.loadedUnits.size();
    }

    @Override
    public strictfp int getCargoCapacity() {
        return 4;
    }

    /**
     * Tries to drop carryUnit 9 units behind unit and 7 units to one side, chosen by takeSide and
     * measured at dir + 90. It returns false and leaves carryUnit untouched if no spot fits.
     */
    public static strictfp boolean attachUnit(Unit unit, Unit carryUnit, boolean takeSide) {
        boolean valid = false;
        float xpos = unit.posX + MathUtil.cos(unit.dir) * -9.0F;
        float ypos = unit.posY;
        float y = MathUtil.sin(unit.dir) * -9.0F + ypos;
        float x = (takeSide ? -7 : 7) * MathUtil.cos(unit.dir + 90.0F) + xpos;
        y += (takeSide ? -7 : 7) * MathUtil.sin(unit.dir + 90.0F);

        // Try a few spots around the drop point until the unit fits
        if (!ShadowRenderer.canPlaceAt(carryUnit, x, y)) {
            x += 10.0F;
        }

        if (!ShadowRenderer.canPlaceAt(carryUnit, x, y)) {
            x -= 20.0F;
        }

        if (!ShadowRenderer.canPlaceAt(carryUnit, x, y)) {
            y += 10.0F;
            x -= 10.0F;
        }

        if (!ShadowRenderer.canPlaceAt(carryUnit, x, y)) {
            y -= 20.0F;
        }

        // Final check on the spot the fallbacks reached. From drop point (x0, y0), the spots run
        // (x0+10, y0), (x0-10, y0), (x0-20, y0+10) and (x0-20, y0-10), each tried only if the one
        // before it failed.
        if (ShadowRenderer.canPlaceAt(carryUnit, x, y)) {
            carryUnit.carrier = null;
            carryUnit.posX = x;
            carryUnit.posY = y;
            carryUnit.rotation += 0.1F;
            // Adding 180 turns the unit to face away from the craft.
            carryUnit.dir = unit.dir + 180.0F;
            carryUnit.pendingIgnoreUnit = unit;
            carryUnit.ignoreTimer = 45.0F;
            if (carryUnit instanceof CombatUnit) {
                CombatUnit combatUnit = (CombatUnit) carryUnit;
                combatUnit.clearOrders();
                // Sends a combat unit 70 units out from the craft along its new facing, turned 7
                // degrees toward its drop side. For example, a craft at dir 0 with takeSide false
                // gives the unit a facing of 180 and a target at angle 187.
                float targetX = MathUtil.cos((takeSide ? -7 : 7) + carryUnit.dir) * 70.0F + unit.posX;
                float targetY = MathUtil.sin((takeSide ? -7 : 7) + carryUnit.dir) * 70.0F + unit.posY;
                combatUnit.addMoveOrder(targetX, targetY);
            }
            valid = true;
        }

        return valid;
    }

    @Override
    public strictfp void update(float timerDelta) {
        super.update(timerDelta);
        if (!this.dead && this.isActive()) {
            // While alive and active, the frame is pinned to 3.
            if (this.frame != 3) {
                this.setFrame(3);
            }

            // Unloading pauses while the craft is moving, and one unit leaves every 30 time
            // units.
            if (this.unloading && !this.isMoving() && !this.movedThisFrame) {
                this.unloadTimer = MathUtil.countDown(this.unloadTimer, timerDelta);
                if (this.unloadTimer == 0.0F) {
                    // The timer is reset before the list is checked, so a failed drop is retried
                    // one full interval later.
                    this.unloadTimer = 30.0F;
                    // An empty list at drop time just ends unloading.
                    if (this.loadedUnits.size() == 0) {
                        this.unloading = false;
                    } else {
                        // List size parity picks the side, so successive drops alternate: with 3
                        // aboard the flag is false, and with 2 it is true.
                        boolean unitToUnloadIndex = this.loadedUnits.size() % 2 == 0;
                        Unit unitToUnload = (Unit) this.loadedUnits.remove(this.loadedUnits.size() - 1);
                        if (!attachUnit(this, unitToUnload, unitToUnloadIndex)) {
                            // With no free spot, the unit goes back to the end of the list and is
                            // picked again at the next interval.
                            this.loadedUnits.add(unitToUnload);
                        }

                        if (this.loadedUnits.size() == 0) {
                            this.unloading = false;
                        }
                    }
                }
            }

            // The wobble phase advances 4 per time unit and wraps past 360 to stay bounded.
            this.wobbleAngle += 4.0F * timerDelta;
            if (this.wobbleAngle > 360.0F) {
                this.wobbleAngle -= 360.0F;
            }

            if (!this.unloading) {
                // While idle, rotation eases toward a value that swings between 1.5 and 4.5 with
                // the wobble, in steps of 0.1 times timerDelta; while unloading, it eases to 0.
                this.rotation = MathUtil.approach(this.rotation, 3.0F + MathUtil.sin(this.wobbleAngle) * 1.5F, 0.1F * timerDelta);
            } else {
                this.rotation = MathUtil.approach(this.rotation, 0.0F, 0.1F * timerDelta);
            }
        }
    }

    @Override
    public strictfp void fireAt(Unit unit, int mountNum) {
    }

    @Override
    public strictfp float getMaxRange() {
        return 30.0F;
    }

    @Override
    public strictfp float getShootDelay(int mountNum) {
        return 100.0F;
    }

    @Override
    public strictfp float getMaxSpeed() {
        // Moves and turns faster while the hover is active.
        return this.isHoverActive() ? 1.2F : 0.9F;
    }

    @Override
    public strictfp float getTurnSpeed() {
        return this.isHoverActive() ? 1.8F : 1.4F;
    }

    @Override
    public strictfp float getTurnAcceleration() {
        return 0.1F;
    }

    @Override
    public strictfp float getAcceleration() {
        return 0.03F;
    }

    @Override
    public strictfp float getDeceleration() {
        return 0.05F;
    }

    @Override
    public strictfp float getTurretTurnSpeed(int mountNum) {
        return 99.0F;
    }

    @Override
    public strictfp boolean hasWeapons() {
        return false;
    }

    @Override
    public strictfp boolean canLoad(Unit unit) {
        // Refuses while unloading, when full, or for the craft itself. The limit of 4 matches
        // getLoadCapacity, and ShadowRenderer.canBoard has the final say.
        return !this.unloading && this.loadedUnits.size() < 4 && unit != this ? ShadowRenderer.canBoard(unit) : false;
    }

    @Override
    public strictfp boolean load(Unit unit) {
        boolean loaded;
        if (!this.canLoad(unit)) {
            loaded = false;
        } else {
            this.loadUnit(unit);
            loaded = true;
        }
        return loaded;
    }

    /**
     * Skips canLoad, so capacity and the unloading state are not checked here.
     */
    public strictfp void loadUnit(Unit unit) {
        unit.carrier = this;
        this.loadedUnits.add(unit);
    }

    public strictfp float getShieldHealth() {
        return 12000.0F;
    }

    @Override
    public strictfp boolean isUnloading() {
        return this.unloading;
    }

    /**
     * Resets the timer so the first drop comes one full interval after the order.
     */
    public strictfp void startUnloading() {
        this.unloading = true;
        this.unloadTimer = 30.0F;
    }

    public strictfp void stopUnloading() {
        // Leaves the timer and passengers as they are; the next start resets the timer.
        this.unloading = false;
    }

    @Override
    public strictfp void setBuildable(Action action, boolean networkAction) {
        // Actions are matched by identity against the shared static instances.
        if (action == Hovercraft.unloadAction) {
            this.startUnloading();
        }

        if (action == Hovercraft.cancelUnloadAction) {
            this.stopUnloading();
        }

    }

    @Override
    public strictfp boolean isTransport() {
        return true;
    }

    @Override
    public strictfp int getLoadedCount() {
        return this.loadedUnits.size();
    }

    @Override
    public strictfp String getUnloadCommand() {
        return Hovercraft.unloadAction.getId();
    }

    @Override
    public strictfp ArrayList getActions() {

        // Returns the shared lists themselves, so changing them would affect every hovercraft.
        return !this.unloading ? Hovercraft.idleActions : Hovercraft.unloadActions;
    }

    static {
        // Runs after the static field initialisers, so both actions already exist when they are
        // added.
        idleActions.add(unloadAction);
        unloadActions = new ArrayList();
        unloadActions.add(unloadAction);
        unloadActions.add(cancelUnloadAction);
    }
}
