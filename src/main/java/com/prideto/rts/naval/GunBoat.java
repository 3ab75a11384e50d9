package com.prideto.rts.naval;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;

import com.prideto.rts.Images;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.graphics.Sprite;
import com.prideto.rts.sound.Sounds;
import com.prideto.rts.combat.FrameSplitter;
import com.prideto.rts.combat.Projectile;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.UnitType2;

/**
 * Light naval-only boat with no turret or shadow sprite. Both getters return null.
 */
public class GunBoat extends WaterUnit {
    static Sprite deadSprite = null;
    static Sprite sprite = null;

    static Sprite[] directionSprites = new Sprite[8];

    Rect bounds = new Rect();

    @Override
    public strictfp UnitType getUnitType() {
        return getEntityType();
    }

    public strictfp UnitType2 getEntityType() {
        return UnitType2.gunBoat;
    }

    @Override
    public strictfp float getMaxHealth() {
        return 1500f;
    }

    /**
     * No turret or shadow image is loaded. The sheet is loaded before it is split.
     */
    public static strictfp void loadSprites() {
        Game game = Game.getInstance();

        sprite = game.renderer.loadImage(Images.gun_boat);
        deadSprite = game.renderer.loadImage(Images.gun_boat_dead);

        directionSprites = FrameSplitter.split(sprite);
    }

    @Override
    public strictfp Sprite getSprite() {
        if (dead) {
            return deadSprite;
        }
        // Until loadSprites runs, this array holds eight nulls.
        return directionSprites[facing.getIndex()];
    }

    @Override
    public strictfp Sprite getShadowSprite() {
        return null;
    }

    @Override
    public strictfp Sprite getTurretSprite(int i) {
        return null;
    }

    @Override
    public strictfp boolean onDeath() {
        Game.getInstance().effects.emitExplosion(this.posX, this.posY, this.rotation);
        currentSprite = deadSprite;
        setFrame(0);
        alive = false;

        return true;
    }

    public GunBoat(boolean owner) {
        super(owner);

        // Size is set explicitly here instead of taken from a sprite through setSprite.
        this.setWidth(15);
        this.setHeight(27);
        maxArmor = 12;
        // Armor starts 2 below its maximum, at 10 of 12.
        armor = this.maxArmor - 2;

        maxHealth = 170;
        health = this.maxHealth;

        currentSprite = sprite;
    }

    @Override
    public strictfp void updateWaterUnit(float dt) {
        super.updateWaterUnit(dt);
    }

    @Override
    public strictfp void fireAt(Unit victim, int num) {
        PointF firePoint = getFirePoint(num);

        Projectile proj = Projectile.create(this, firePoint.x, firePoint.y);
        // create takes no heading, so the rotation is set right after creation to the boat's
        // current rotation.
        proj.rotation = this.rotation;
        proj.damage = 12;
        proj.target = victim;
        proj.lifetime = 30;
        proj.speed = 8;
        // The round itself is not drawn. Only the sound and the two flashes mark the shot.
        proj.visible = false;
        proj.color = Color.argb(255, 180, 180, 0);

        Game game = Game.getInstance();
        game.audio.playSoundAt(Sounds.gunFireSound, 0.2f, firePoint.x, firePoint.y);
        float dir = this.rotation;
        game.effects.emitFlash(firePoint.x, firePoint.y, dir, this.effectScales[num]);
        // The second flash uses a fixed value, while the first uses this weapon's effect scale.
        game.effects.emitFlash(firePoint.x, firePoint.y, dir, -1118720);
    }

    @Override
    public strictfp float getSightRange() {
        return 120;
    }

    @Override
    public strictfp float getFireDelay(int num) {
        return 60;
    }

    @Override
    public strictfp float getDrag() {
        return 1.5f;
    }

    @Override
    public strictfp float getMaxSpeed() {
        return 2.8f;
    }

    @Override
    public strictfp float getTurnRate() {
        return 0.30f;
    }

    @Override
    public strictfp float getReloadTime(int num) {
        return 99;
    }

    @Override
    public strictfp float getAcceleration() {
        return 0.07f;
    }

    @Override
    public strictfp float getDeceleration() {
        return 0.2f;
    }

    @Override
    public strictfp boolean updateAlive(float dt) {
        if (!super.updateAlive(dt)) {
            return false;
        }

        return true;
    }

    @Override
    public strictfp boolean isNavalOnly() {
        return true;
    }

    @Override
    public strictfp boolean canSubmerge() {
        return false;
    }
}
