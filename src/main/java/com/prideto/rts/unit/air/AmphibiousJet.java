/*
 * Models an aircraft that can fly or dive into water, with two wing propellers that each fire a
 * laser and a third turret slot (index 2) that only steers the drawn body. Choosing flyMode or
 * waterMode through setBuildable sets airborne. Each update then moves the height (kept in
 * rotation) toward a hover altitude or toward -8, eases wingExtension, and flips wingsOpen with
 * splash effects when crossing the surface. Movement type, flying, underwater, speed and turn
 * queries are all derived from that height. getWingPosition and getMuzzlePosition return one
 * shared PointF, so a caller must read it before the next call.
 */
package com.prideto.rts.unit.air;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.prideto.rts.R;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.MathUtil;
import com.prideto.rts.effects.Particle;
import com.prideto.rts.network.DataReader;
import com.prideto.rts.network.NetOutputStream;
import com.prideto.rts.engine.graphics.Sprite;
import com.prideto.rts.sound.Sounds;
import com.prideto.rts.combat.FrameSplitter;
import com.prideto.rts.combat.Projectile;
import com.prideto.rts.spatial.MovementType;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.UnitType2;
import com.prideto.rts.spatial.actions.Action;
import com.prideto.rts.tank.MammothTank;

import java.io.IOException;
import java.util.ArrayList;

public strictfp class AmphibiousJet extends AirUnit {

    static Sprite deadImage = null;
    static Sprite jetImage = null;
    static Sprite shadowImage = null;
    static Sprite shadowImageUnused = null;


    static Sprite[] jetImages = new Sprite[8];

    static Sprite[] propeller1Images = new Sprite[8];
    static Sprite[] propeller2Images = new Sprite[8];
    static Sprite propeller1Image = null;
    static Sprite propeller2Image = null;


    /**
     * setBuildable compares actions by identity, so these exact static instances must be the ones
     * offered and passed back.
     */
    public static final Action flyMode = new FlyAction(151);
    ;
    public static final Action waterMode = new WaterAction(152);
    ;

    /**
     * This single static list is returned by getActions for every jet.
     */
    static ArrayList<Action> modes = new ArrayList<Action>();

    static {
        modes.add(flyMode);
        modes.add(waterMode);
    }

    boolean airborne = true;
    boolean wingsOpen = true;

    float propAngle;
    float climbSpeed = 0;
    float wingExtension = 0;

    Rect tempRect = new Rect();

    @Override
    public UnitType getType() {
        return getUnitType();
    }

    @Override
    public void writeState(NetOutputStream dos) throws IOException {
        // The write order must match readState, and the superclass state follows these fields in
        // both.
        dos.writeBoolean(airborne);
        dos.writeFloat(climbSpeed);
        dos.writeFloat(wingExtension);
        super.writeState(dos);
    }

    @Override
    public void readState(DataReader dr) throws IOException {
        airborne = dr.readBoolean();

        // Streams below version 21 carry no climbSpeed, and those below 22 carry no wingExtension;
        // the field then keeps its current value.
        if (dr.getVersion() >= 21) {
            climbSpeed = dr.readFloat();
        }

        if (dr.getVersion() >= 22) {
            wingExtension = dr.readFloat();
        }

        super.readState(dr);

        //our wings are derived from our submerged state
        wingsOpen = !isSubmerged();

        updateAnimation();
    }

    public boolean isSubmerged() {
        // Below -1 counts as submerged; a landed jet heads for -8.
        return rotation < -1;
    }

    public boolean isOnWater() {
        // The jet counts as on water either when ordered down or when its height has reached 0,
        // even while airborne is still true.
        return !airborne || rotation <= 0;
    }

    @Override
    public MovementType getMovementType() {
        return isOnWater() ? MovementType.WATER : MovementType.AIR;
    }

    public UnitType2 getUnitType() {
        return UnitType2.amphibiousJet;
    }

    public static void loadTextures() {
        Game game = Game.getInstance();

        jetImage = game.renderer.loadSprite(R.drawable.amphibious_jet);
        shadowImage = game.renderer.loadSprite(R.drawable.amphibious_jet_shadow);

        deadImage = game.renderer.loadSprite(R.drawable.amphibious_jet_dead);
        jetImages = FrameSplitter.split(jetImage);

        Sprite p1 = game.renderer.loadSprite(R.drawable.amphibious_jet_p1);
        Sprite p2 = game.renderer.loadSprite(R.drawable.amphibious_jet_p2);

        propeller1Images = FrameSplitter.split(p1);
        propeller2Images = FrameSplitter.split(p2);

        propeller1Image = p1;
        propeller2Image = p2;
    }

    @Override
    public boolean drawShadow() {
        boolean keepDrawing = true;

        // Wings are drawn only if the body shadow was drawn.
        if (super.drawShadow()) {
            //wings
            drawWings(true);
        } else {
            keepDrawing = false;
        }
        return keepDrawing;
    }

    @Override
    public boolean draw(float dt) {
        boolean keepDrawing = false;

        if (super.draw(dt)) {
            //wings
            if (dead) {
                // A wreck shows only the dead body, with no wings or charge glow.
                keepDrawing = true;
            } else {
                drawWings(false);

                if (!dead) {
                    for (int i = 0; i < getTurretCount(); i++) {
                        if (i == getBaseIndex()) continue;

                        // For example, slot 1 has a warmup time of 35, so a turretWarmup of 17.5
                        // gives a load of 0.5 and a glow scale of 0.35.
                        float load = turretWarmup[i] / getWarmupTime(i);

                        if (load == 0) continue;

                        Game game = Game.getInstance();
                        PointF p = getMuzzlePosition(i);
                        game.renderer.save();
                        // Subtracting rotation lifts the glow by the current height, as drawWings
                        // does for the wings.
                        game.renderer.translate(p.x - game.cameraX, p.y - game.cameraY - rotation);

                        game.renderer.scale(load * 0.7f, load * 0.7f);
                        game.renderer.drawSprite(MammothTank.chargeImage, 0, 0, null);
                        game.renderer.restore();
                    }
                }

                keepDrawing = true;
            }
        }
        return keepDrawing;
    }


    public void drawWings(boolean shadow) {
        Game game = Game.getInstance();

        Paint paint;
        if (!shadow) {
            paint = getDrawPaint();
        } else {
            // Shadows use ghostPaint at alpha 30 with the uncoloured propeller sprites.
            ghostPaint.setARGB(30, 0xFF, 0xFF, 0xFF);
            paint = ghostPaint;
        }

        for (int i = 0; i <= 1; i++) {

            PointF wingPos = getWingPosition(i, shadow);

            float px = wingPos.x - game.cameraX;
            float py = wingPos.y - game.cameraY;
            float angle = getDrawAngle() - 90;

            if (!shadow) {
                py -= rotation;
            }

            Sprite image;
            // Slot 0 adds propAngle and slot 1 subtracts it, so the two propellers spin in
            // opposite directions.
            if (i == 0) {
                image = shadow ? propeller2Image : propeller2Images[team.getColorIndex()];
                angle += propAngle;
            } else {
                image = shadow ? propeller1Image : propeller1Images[team.getColorIndex()];
                angle -= propAngle;
            }

            game.renderer.drawRotated(image, px, py, angle, paint);
        }
    }


    @Override
    public int getTurretCount() {
        return 3;
    }

    @Override
    public PointF getMuzzlePosition(int slot) {
        // The base slot has no wing, so its muzzle comes from the superclass.
        if (slot == getBaseIndex()) {
            return super.getMuzzlePosition(slot);
        }

        float angle = getDrawAngle() - 90;

        PointF wingPos = getWingPosition(slot, false);
        float x = wingPos.x;
        float y = wingPos.y;

        // The muzzle sits 5 units from the wing point along the draw angle minus 90.
        x += MathUtil.cos(angle) * 5;
        y += MathUtil.sin(angle) * 5;

        tempPoint.set(x, y);
        return tempPoint;
    }

    PointF tempPoint = new PointF();

    /**
     * Both offsets shrink as wingExtension rises. At 0 the wing sits 7 forward and 12 sideways. At
     * 0.25 the first factor is already 1, giving 2 forward, while the second is still 0, so
     * sideways stays 12. At 1 the offsets are 2 and 7.
     */
    public PointF getWingPosition(int slot, boolean shadow) {
        float angle = getDrawAngle() - 90;

        if (slot == getBaseIndex()) {
            // Slot 2 is the base slot and has no wing.
            throw new RuntimeException("index==2 is for base");
        }

        float x = posX;
        float y = posY;

        float wingExtendScale = MathUtil.clamp(wingExtension * 4, 0, 1);
        float wingExtendScale2 = MathUtil.clamp(wingExtension * 2 - 1, 0, 1);

        float scale = 7;
        scale -= 5 * wingExtendScale;

        x += MathUtil.cos(angle) * scale;
        y += scale * MathUtil.sin(angle);
        // Slot 0 turns the angle by -90 and slot 1 by +90, which puts the wings on opposite sides.
        angle += slot * 180 - 90;

        float scale2 = 12;
        scale2 -= 5 * wingExtendScale2;

        x += MathUtil.cos(angle) * scale2;
        y += MathUtil.sin(angle) * scale2;

        tempPoint.set(x, y);
        return tempPoint;
    }

    @Override
    public Sprite getSprite() {
        // The team must be set, because its colour index picks the frame.
        return dead ? deadImage : jetImages[team.getColorIndex()];
    }

    @Override
    public Sprite getShadowSprite() {
        return shadowImage;
    }

    @Override
    public Sprite getTurretSprite(int slot) {
        return shadowImageUnused;
    }

    @Override
    public boolean die() {
        Game.getInstance().effects.spawnSmoke(posX, posY, rotation);

        sprite = deadImage;
        setFrame(0);
        collidable = false;

        return true;
    }

    public AmphibiousJet(boolean active) {
        super(active);
        // The constructor reads static sprites, so loadTextures must run first or sprite stays
        // null.
        setFromScaledSize(jetImage, 6);
        radius = 12;
        selectionRadius = radius + 1;
        maxHealth = 530;
        health = maxHealth;

        sprite = jetImage;
        shadowSprite = shadowImage;

        rotation = 0;

        setFrame(5);
    }

    public boolean isAboveGround() {
        return !isOnWater();
    }

    public void updateAnimation() {
        if (!wingsOpen) {
            setFrame(1);
        } else {
            setFrame(5);
        }
    }

    @Override
    public void update(float speed) {
        super.update(speed);

        // Only active instances animate, though super.update still runs for all of them.
        if (isActive()) {
            if (!dead) {
                Game game = Game.getInstance();

                // propAngle grows by 2 per unit of speed and wraps at 360. It drives the propeller
                // spin and a hover wobble of sin(propAngle) * 1.5, so the airborne target swings
                // between 18.5 and 21.5.
                propAngle += 2 * speed;
                if (propAngle > 360) {
                    propAngle -= 360;
                }

                float hoverOffset = 0;
                if (airborne) {
                    hoverOffset = MathUtil.sin(propAngle) * 1.5f;
                }

                float targetAltitude;
                if (airborne) {
                    targetAltitude = 20 + hoverOffset;
                } else {
                    //hide under water when landed
                    targetAltitude = -8;
                }


                // At 0.018 per update at speed 1, wingExtension goes from 0 to 1 in 56 updates.
                if (!airborne || isSubmerged()) {
                    wingExtension = MathUtil.approach(wingExtension, 1, 0.018f * speed);
                } else {
                    wingExtension = MathUtil.approach(wingExtension, 0, 0.018f * speed);
                }

                float distToGoal = MathUtil.abs(rotation - targetAltitude);
                // More than 3 from the goal, climbSpeed ramps by 0.006 toward a cap of 0.6, which
                // takes 100 updates from 0 at speed 1. Closer in, it eases toward 0.07 so the
                // wobble is followed gently.
                if (distToGoal > 3) {
                    float climbSpeedCap = 0.6f;
                    if (isSubmerged()) {
                        climbSpeedCap /= 6;
                    }

                    // Taking the min makes the speed drop at once when the cap falls to 0.1 on
                    // submerging, instead of easing down.
                    climbSpeed = MathUtil.min(climbSpeed, climbSpeedCap);
                    climbSpeed = MathUtil.approach(climbSpeed, climbSpeedCap, 0.006f * speed);
                } else {
                    climbSpeed = MathUtil.approach(climbSpeed, 0.07f, 0.006f * speed);
                }

                rotation = MathUtil.approach(rotation, targetAltitude, climbSpeed * speed);


                boolean used = false;
                // Open wings while submerged means the jet has just passed -1. If the tile fails
                // checkKeepFalling, the jet is forced back airborne; otherwise the wings fold.
                if (wingsOpen && isSubmerged()) {
                    //attempt to submerge

                    if (!checkKeepFalling()) {
                        airborne = true;
                    } else {
                        wingsOpen = false;
                        used = true;
                        updateAnimation();
                    }

                }


                //reopen wings once surfaced
                if (!wingsOpen && !isSubmerged()) {
                    wingsOpen = true;
                    used = true;
                    updateAnimation();
                }

                // Either transition spawns one wave and eight blasts, at i = -180, -135, …, 135,
                // each 5 units out.
                if (used) {

                    game.effects.spawnWave(posX, posY, 0, 0, 0, 0);
                    int i;
                    for (i = -180; i < 180; i += 45) {
                        float offsetAngle = dir + i;
                        double distance = 5;
                        float offX = (float) (posX + Math.cos(Math.toRadians(offsetAngle)) * -distance);
                        float offY = (float) (posY + Math.sin(Math.toRadians(offsetAngle)) * -distance);
                        Particle p = game.effects.spawnBlast(offX, offY, 0, offsetAngle);
                        if (p != null) {
                            p.layer = 2;
                            p.fadingIn = true;
                            p.fadeDuration = 7;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void fireAt(Unit target, int slot) {
        // The base slot only steers the body and never fires.
        if (slot == getBaseIndex()) {
            return;
        }

        PointF slotPosition = getMuzzlePosition(slot);

        Projectile p;
        p = Projectile.createAt(this, slotPosition.x, slotPosition.y, rotation);

        //a laser
        p.color = Color.argb(255, 247, 212, 129);
        p.damage = 40;
        p.target = target;
        p.lifetime = 10;
        p.speed = 4;
        p.size = 2;
        p.canSeek = false;
        p.seeksTargets = true;
        p.isLaser = true;
        Game game = Game.getInstance();

        game.effects.spawnRing(slotPosition.x, slotPosition.y, rotation, 0xffeeeeee);

        // The sound plays at the unit's centre, while the ring appears at the wing muzzle.
        game.sounds.playSoundAt(Sounds.lightingBurstSound, 0.3f, posX, posY);
    }

    @Override
    public float getMaxRange() {
        return 150;
    }


    @Override
    public float getShootDelay(int slot) {
        return 120.0f;
    }

    @Override
    public float getWarmupTime(int slot) {
        // Warmup is 25 for slot 0 and 35 for slot 1, so the two wings charge at different times.
        return 10 * slot + 25;
    }

    @Override
    public float getMaxSpeed() {
        if (isSubmerged()) {
            // A submerged jet's speed is capped at 0.4.
            return 1f * 0.4f;
        } else {
            return 1f;
        }
    }

    @Override
    public float getTurnSpeed() {
        if (isSubmerged()) {
            return 1.5f;
        } else {
            return 2.5f;
        }
    }

    @Override
    public float getTurnAcceleration() {
        return 0.2f;
    }

    @Override
    public float getTurretTurnSpeed(int slot) {
        return 50 * 0.06f;
    }

    @Override
    public boolean canAttackGround() {
        return false;
    }

    @Override
    public float getAcceleration() {
        return 0.03f;
    }

    @Override
    public float getDeceleration() {
        return 0.10f;
    }

    public boolean isMovable() {
        return true;
    }

    @Override
    public boolean usesMomentum() {
        return true;
    }

    public boolean isAirUnit() {
        return true;
    }

    @Override
    public void rotate(float delta) {
        if (isMoving()) {
            super.rotate(delta);
        } else {
            // While stopped, only the body turns; the wings keep their aim.
            dir += delta;
        }
    }

    public int getBaseIndex() {
        return 2;
    }

    @Override
    public float getDrawAngle() {
        // The body is drawn along the base turret's direction, which is why slot 2 exists and why
        // it is skipped when firing.
        return turretDir[getBaseIndex()] + 90;
    }

    @Override
    public boolean isFlying() {
        // A jet floating on the surface still counts as flying; only one below -1 does not.
        return !isSubmerged();
    }

    @Override
    public boolean isUnderwater() {
        return isSubmerged();
    }

    public boolean canSwim() {
        return !isSubmerged();
    }

    public boolean canLandOnWater() {
        return isSubmerged() || true;
    }

    @Override
    public void setBuildable(Action action, boolean byPlayer) {
        if (action == flyMode) {
            airborne = true;
        }
        if (action == waterMode) {
            airborne = false;
        }
    }

    @Override
    public ArrayList<Action> getActions() {
        return modes;
    }
}
