/*
 * Models a light helicopter whose rotor must spin up before it lifts off. update raises rotorSpeed
 * toward 0.5 and turns the blade angle by it; only once rotorSpeed passes 0.4 does it ease
 * rotation, the height offset that draw subtracts from screen y, toward 20 with a small bob. draw
 * paints the spinning blades over the body at the lifted position. writeState and readState carry
 * bobPhase and rotorSpeed, with a default for older streams, and initInAir skips the spin-up
 * entirely.
 */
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
import com.prideto.rts.sound.Sounds;
import com.prideto.rts.combat.FrameSplitter;
import com.prideto.rts.combat.Projectile;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.UnitType2;

import java.io.IOException;

public class Helicopter extends AirUnit {
    static Sprite deadImage = null;
    static Sprite image = null;
    static Sprite bladesImage = null;
    static Sprite shadowImage = null;
    static Sprite shadowBladesImage = null;
    static Sprite[] frames = new Sprite[8];

    boolean landed = false;
    float bobPhase = 0;
    Rect bounds = new Rect();
    Rect shadowBounds = new Rect();
    /**
     * Rotor spin rate, starting at 0.14 and eased toward 0.5 by update.
     */
    float rotorSpeed;
    /**
     * Blade angle in degrees, wrapped below 360 and used by draw.
     */
    float rotorAngle;

    /**
     * Starts grounded at height 0 with a slow rotor, so it does not rise until update spins the
     * rotor past 0.4; loadImages must have run, since the static sprites are copied here.
     */
    public Helicopter(boolean flag) {
        super(flag);
        setWidth(26);
        setHeight(46);
        radius = 13.0F;
        selectionRadius = radius + 2.0F;
        maxHealth = 150.0F;
        health = maxHealth;
        sprite = image;
        shadowSprite = shadowImage;
        rotation = 0.0F;
        rotorSpeed = 0.14F;
        rotorAngle = 0.0F;
        setFrame(5);
    }

    public static strictfp void loadImages() {
        Game ctx = Game.getInstance();
        image = ctx.renderer.loadSprite(R.drawable.helicopter);
        bladesImage = ctx.renderer.loadSprite(R.drawable.helicopter_blades);
        shadowImage = ctx.renderer.loadSprite(R.drawable.helicopter_shadow);
        shadowBladesImage = ctx.renderer.loadSprite(R.drawable.helicopter_shadow_blades);
        deadImage = ctx.renderer.loadSprite(R.drawable.helicopter_dead);
        frames = FrameSplitter.split(image);
    }

    public strictfp UnitType2 getType() {
        return UnitType2.helicopter;
    }

    @Override
    public strictfp Sprite getSprite() {
        if (dead) {
            return deadImage;
        }
        // The team's colour index picks the frame and must fall within frames.
        return frames[team.getColorIndex()];
    }

    @Override
    public strictfp Sprite getShadowSprite() {
        return shadowImage;
    }

    @Override
    public strictfp Sprite getTurretSprite(int side) {
        return null;
    }

    @Override
    public strictfp boolean die() {
        Game.getInstance().effects.spawnSmoke(posX, posY, rotation);
        sprite = deadImage;
        setFrame(0);
        collidable = false;
        return true;
    }

    @Override
    public strictfp void writeState(NetOutputStream os) throws IOException {
        // Writes bobPhase, then rotorSpeed, then the base state; readState reads them back in the
        // same order.
        os.writeFloat(bobPhase);
        os.writeFloat(rotorSpeed);

        super.writeState(os);
    }

    @Override
    public strictfp void readState(DataReader is) throws IOException {
        // Streams older than version 9 carry neither value; rotorSpeed then defaults to 0.5,
        // already past the 0.4 lift threshold.
        if (is.getVersion() >= 9) {
            bobPhase = is.readFloat();
            rotorSpeed = is.readFloat();

            if (is.getVersion() == 8) {
                landed = is.readBoolean();
            }
        } else {
            rotorSpeed = 0.5F;
        }

        super.readState(is);
    }

    @Override
    public strictfp void initInAir() {
        // Height 20 and full rotor speed let a unit created in the air skip the spin-up and count
        // as airborne at once, since 20 > 15.
        super.initInAir();
        rotation = 20;
        rotorSpeed = 0.5F;
    }

    public strictfp boolean isAirborne() {
        return rotation > 15;
    }

    public strictfp boolean isAboveGround() {
        return true;
    }

    @Override
    public strictfp void update(float elapsed) {
        super.update(elapsed);
        if (!dead) {
            // From 0.14, rotorSpeed needs about 87 time units at 0.003 per unit to pass 0.4; at
            // 0.5 the blades turn 35 degrees per time unit.
            rotorSpeed = MathUtil.approach(rotorSpeed, 0.5F, 0.003F * elapsed);
            rotorAngle = rotorAngle + 70 * rotorSpeed * elapsed;
            if (rotorAngle >= 360) {
                rotorAngle = rotorAngle - 360;
            }

            // Only bob once the rotor has spun up
            if (rotorSpeed > 0.4F) {
                // Once lifting, height eases toward 20 ± 1.5 at 0.1 per time unit while bobPhase
                // advances 2 degrees per unit.
                bobPhase = bobPhase + 2 * elapsed;
                if (bobPhase > 360) {
                    bobPhase = bobPhase - 360;
                }
                rotation = MathUtil.approach(rotation, 20 + MathUtil.sin(bobPhase)
                        * 1.5F, 0.1F * elapsed);
            }
        }
    }

    @Override
    public strictfp float getMaxRange() {
        // A range of 130 units, slightly shorter than the gunship's 140.
        return 500 * 0.26F;
    }

    @Override
    public strictfp float getShootDelay(int weaponId) {
        return 60;
    }

    @Override
    public strictfp float getMaxSpeed() {
        return 2.2F;
    }

    @Override
    public strictfp float getTurnSpeed() {
        return 6;
    }

    @Override
    public strictfp float getTurnAcceleration() {
        return 0.4F;
    }

    @Override
    public strictfp boolean usesMomentum() {
        return true;
    }

    public strictfp boolean canHover() {
        return true;
    }

    @Override
    public strictfp float getTurretTurnSpeed(int weaponId) {
        return 16;
    }

    @Override
    public strictfp void fireAt(Unit target, int weaponId) {
        // Fires an invisible homing projectile with 17 damage, speed 8 and lifetime 30; its own
        // sound is off and the gun sound is played here instead.
        PointF pos = getMuzzlePosition(weaponId);

        Projectile p = Projectile.createAt(this, pos.x, pos.y, rotation);
        p.damage = 17;
        p.target = target;
        p.lifetime = 30;
        p.speed = 8;
        p.visible = false;
        p.color = Color.argb(255, 180, 180, 0);
        p.followsTarget = true;
        p.playsSound = false;

        Game ctx = Game.getInstance();
        ctx.sounds.playSoundAt(Sounds.gunFireSound, 0.2F, pos.x, pos.y);
        ctx.effects.spawnEffect(pos.x, pos.y, rotation, turretDir[weaponId]);
        ctx.effects.spawnRing(pos.x, pos.y, rotation, -1118720);
    }

    @Override
    public strictfp Rect getSpriteRect(boolean shadow) {
        return super.getSpriteRect(shadow);
    }

    @Override
    public strictfp boolean draw(float alpha) {
        // The base draw's result gates the blades; when it returns false, nothing more is drawn
        // and false is passed on.
        if (super.draw(alpha)) {
            if (!dead) {
                Game ctx = Game.getInstance();
                // Blades are drawn only when the body was drawn and the unit is alive.
                // shadowBounds holds the full blades rectangle.
                shadowBounds.set(0, 0, bladesImage.getWidth(),
                        bladesImage.getHeight());
                // Blades are centred on the body's screen position, lifted by rotation and turned
                // by rotorAngle, using the body's paint.
                ctx.renderer.drawRotated(bladesImage, posX
                        - Game.getInstance().cameraX, posY
                        - Game.getInstance().cameraY - rotation, rotorAngle,
                        getDrawPaint());
            }

            return true;
        }

        return false;
    }

    @Override
    public strictfp float getAcceleration() {
        return 0.07F;
    }

    @Override
    public strictfp float getDeceleration() {
        return 0.1F;
    }

    public strictfp boolean isMovable() {
        return true;
    }

    @Override
    public strictfp float getBarrelLength(int slotNumber) {
        return 7;
    }

    public strictfp UnitType getUnitType() {
        return getType();
    }

}
