package com.prideto.rts.unit.air;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;

import com.prideto.rts.Images;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.MathUtil;
import com.prideto.rts.engine.graphics.Sprite;
import com.prideto.rts.sound.Sounds;
import com.prideto.rts.combat.FrameSplitter;
import com.prideto.rts.combat.Projectile;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.UnitType2;

/**
 * Gunship always counts as above ground, but is airborne only once rotation, used as height,
 * exceeds 15.
 */
public class Gunship extends AirUnit {
    static Sprite deadImage = null;
    static Sprite image = null;
    static Sprite shadowImage = null;
    static Sprite blankImage = null;
    static Sprite[] frames = new Sprite[8];

    float bobPhase = 0;
    Rect bounds = new Rect();

    public Gunship(boolean flag) {
        super(flag);
        setFrameWidth(25);
        setFrameHeight(35);
        collisionRadius = 16.0F;
        selectionRadius = collisionRadius + 0.0F;
        maxHitPoints = 260.0F;
        health = maxHitPoints;
        currentImage = image;
        currentShadowImage = shadowImage;
        rotation = 0.0F;
        // Starts in animation state 5, the state Dropship uses when above ground.
        setAnimationState(5);
    }

    public static strictfp void loadImages() {
        Game ctx = Game.getInstance();
        image = ctx.spriteCache.loadSprite(Images.gunship);
        shadowImage = ctx.spriteCache.loadSprite(Images.gunship_shadow);
        deadImage = ctx.spriteCache.loadSprite(Images.gunship_dead);
        frames = FrameSplitter.split(image);
    }

    public strictfp UnitType2 getType() {
        return UnitType2.gunShip;
    }

    @Override
    public strictfp Sprite getImage() {
        if (dead) {
            return deadImage;
        }
        return frames[animation.frame];
    }

    @Override
    public strictfp Sprite getShadowImage() {
        return shadowImage;
    }

    @Override
    public strictfp Sprite getOverlayImage(int side) {
        return null;
    }

    @Override
    public strictfp boolean die() {
        Game.getInstance().effects.addDeathEffect(posX, posY, rotation);
        currentImage = deadImage;
        setAnimationState(0);
        collidable = false;
        return true;
    }

    @Override
    public strictfp boolean isAirborne() {
        // Rotation starts at 0 and rises at 0.1 per elapsed, so reaching 15 takes about 150
        // elapsed.
        return rotation > 15;
    }

    @Override
    public strictfp boolean isAboveGround() {
        return true;
    }

    @Override
    public strictfp void update(float elapsed) {
        super.update(elapsed);
        if (!dead) {
            // Phase advances 2 per elapsed and wraps at 360. The hover target is 20 ± 1.5.
            bobPhase = bobPhase + 2 * elapsed;
            if (bobPhase > 360) {
                bobPhase = bobPhase - 360;
            }
            rotation = MathUtil.moveTowards(rotation, 20 + MathUtil.sin(bobPhase)
                    * 1.5F, 0.1F * elapsed);
        }
    }

    @Override
    public strictfp float getMaxHealth() {
        return 500 * 0.28F;
    }

    @Override
    public strictfp float getRange(int weaponId) {
        return 40;
    }

    @Override
    public strictfp float getAcceleration() {
        return 1.4F;
    }

    @Override
    public strictfp float getTurnSpeed() {
        return 4;
    }

    @Override
    public strictfp float getBankSpeed() {
        return 0.4F;
    }

    @Override
    public strictfp boolean isRotorCraft() {
        return true;
    }

    @Override
    public strictfp float getSightRange(int weaponId) {
        return 9 * 11;
    }

    @Override
    public strictfp PointF getSlotPosition(int weaponId) {
        float r = getRadius(weaponId);
        float ang = angle;
        float x = posX + MathUtil.cos(ang) * r;
        float y = posY + MathUtil.sin(ang) * r;

        // Shared tempPoint, overwritten on the next call. Copy the values before calling again.
        tempPoint.set(x, y);

        return tempPoint;
    }

    @Override
    public strictfp boolean canAttackGround() {
        return false;
    }

    @Override
    public strictfp float getFriction() {
        return 0.2F;
    }

    @Override
    public strictfp float getDrag() {
        return 0.1F;
    }

    @Override
    public strictfp boolean isMovable() {
        return true;
    }

    @Override
    public strictfp boolean canSwim() {
        return false;
    }

    @Override
    public strictfp float getRadius(int weaponId) {
        return 15;
    }

    @Override
    public strictfp void spawnEffect(Unit target, int weaponId) {
        PointF pos = getSlotPosition(weaponId);

        Projectile p = Projectile.createAt(this, pos.x, pos.y, rotation);
        p.color = Color.argb(255, 150, 230, 40);
        p.damage = 7 * 5F;
        p.target = target;
        p.lifetime = 80;
        p.speed = 4;
        p.size = 2;

        Game ctx = Game.getInstance();
        ctx.effects.addEffect(pos.x, pos.y, rotation, -1127220);
        // weaponId indexes fireColors, so it must be within that array.
        ctx.effects.addEffect(pos.x, pos.y, rotation, fireColors[weaponId]);
        ctx.sounds.playSoundAt(Sounds.firing4Sound, 0.3F, posX, posY);
    }

    @Override
    public strictfp UnitType getUnitType() {
        return getType();
    }

}
