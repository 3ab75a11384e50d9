/*
 * Models a light attack aircraft with no cargo that eases into a hover and fires green
 * projectiles, but cannot attack ground. The rotation field serves as height: update eases it
 * toward 20 with a small bob from bobPhase, and isAirborne treats anything above 15 as flying.
 * Sprites are static and loaded by loadImages, which must run before construction because the
 * constructor copies them. Firing builds one projectile from the muzzle point ahead of the hull
 * and adds muzzle effects and a sound.
 */
package com.prideto.rts.unit.air;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;

import com.prideto.rts.R;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.MathUtil;
import com.prideto.rts.engine.graphics.Sprite;
import com.prideto.rts.sound.Sounds;
import com.prideto.rts.combat.FrameSplitter;
import com.prideto.rts.combat.Projectile;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.UnitType2;

public class Gunship extends AirUnit {
    static Sprite deadImage = null;
    static Sprite image = null;
    static Sprite shadowImage = null;
    static Sprite blankImage = null;
    static Sprite[] frames = new Sprite[8];

    float bobPhase = 0;
    Rect bounds = new Rect();

    /**
     * Starts at height 0 on frame 5; the static sprites are copied here, so loadImages must have
     * run.
     */
    public Gunship(boolean flag) {
        super(flag);
        setWidth(25);
        setHeight(35);
        radius = 16.0F;
        selectionRadius = radius;
        maxHealth = 260.0F;
        health = maxHealth;
        sprite = image;
        shadowSprite = shadowImage;
        rotation = 0.0F;
        setFrame(5);
    }

    public static strictfp void loadImages() {
        Game ctx = Game.getInstance();
        image = ctx.renderer.loadSprite(R.drawable.gunship);
        shadowImage = ctx.renderer.loadSprite(R.drawable.gunship_shadow);
        deadImage = ctx.renderer.loadSprite(R.drawable.gunship_dead);
        frames = FrameSplitter.split(image);
    }

    public strictfp UnitType2 getType() {
        return UnitType2.gunShip;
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

    public strictfp boolean isAirborne() {
        // Height above 15 counts as airborne; from rotation 0, update passes it after about 150
        // time units at 0.1 per unit.
        return rotation > 15;
    }

    public strictfp boolean isAboveGround() {
        return true;
    }

    @Override
    public strictfp void update(float elapsed) {
        super.update(elapsed);
        if (!dead) {
            // bobPhase advances 2 degrees per time unit and wraps once past 360.
            bobPhase = bobPhase + 2 * elapsed;
            if (bobPhase > 360) {
                bobPhase = bobPhase - 360;
            }
            // Eases height toward 20 ± 1.5 at 0.1 per time unit, so the craft rises once and then
            // bobs between 18.5 and 21.5.
            rotation = MathUtil.approach(rotation, 20 + MathUtil.sin(bobPhase)
                    * 1.5F, 0.1F * elapsed);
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
        return 1.4F;
    }

    @Override
    public strictfp float getTurnSpeed() {
        return 4;
    }

    @Override
    public strictfp float getTurnAcceleration() {
        return 0.4F;
    }

    @Override
    public strictfp boolean usesMomentum() {
        return true;
    }

    @Override
    public strictfp float getTurretTurnSpeed(int weaponId) {
        return 9 * 11;
    }

    @Override
    public strictfp PointF getMuzzlePosition(int weaponId) {
        // Point 15 units ahead along dir, written into the shared tempPoint, which the next call
        // overwrites.
        float r = getBarrelLength(weaponId);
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
        return 0.2F;
    }

    @Override
    public strictfp float getDeceleration() {
        return 0.1F;
    }

    public strictfp boolean isMovable() {
        return true;
    }

    public strictfp boolean canSwim() {
        return false;
    }

    @Override
    public strictfp float getBarrelLength(int weaponId) {
        return 15;
    }

    @Override
    public strictfp void fireAt(Unit target, int weaponId) {
        // Same shot as the dropship: 35 damage, speed 4, lifetime 80, size 2, with muzzle effects
        // and a sound at the hull.
        PointF pos = getMuzzlePosition(weaponId);

        Projectile p = Projectile.createAt(this, pos.x, pos.y, rotation);
        p.color = Color.argb(255, 150, 230, 40);
        p.damage = 7 * 5F;
        p.target = target;
        p.lifetime = 80;
        p.speed = 4;
        p.size = 2;

        Game ctx = Game.getInstance();
        ctx.effects.spawnRing(pos.x, pos.y, rotation, -1127220);
        // weaponId indexes turretDir, so it must be within that array.
        ctx.effects.spawnEffect(pos.x, pos.y, rotation, turretDir[weaponId]);
        ctx.sounds.playSoundAt(Sounds.firing4Sound, 0.3F, posX, posY);
    }

    public strictfp UnitType getUnitType() {
        return getType();
    }

}
