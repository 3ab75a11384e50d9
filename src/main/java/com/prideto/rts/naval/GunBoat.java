/*
 * Defines a light, fast naval gun unit with a hitscan-like shot. The shot is an invisible, quick,
 * short-lived projectile aimed at a target unit. It has no turret sprite or shadow sprite, and its
 * size is set by hand in the constructor rather than from the sprite. Stats are constants returned
 * from overridden getters. loadSprites fills the shared static sprites and must run before
 * construction, because the constructor keeps a reference to the static sprite.
 */
package com.prideto.rts.naval;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;

import com.prideto.rts.R;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.graphics.Sprite;
import com.prideto.rts.sound.Sounds;
import com.prideto.rts.combat.FrameSplitter;
import com.prideto.rts.combat.Projectile;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.UnitType2;

public class GunBoat extends WaterUnit {
    static Sprite deadSprite = null;
    static Sprite sprite = null;

    static Sprite[] directionSprites = new Sprite[8];

    Rect bounds = new Rect();

    @Override
    public strictfp UnitType getType() {
        return getEntityType();
    }

    public strictfp UnitType2 getEntityType() {
        return UnitType2.gunBoat;
    }

    public strictfp float getMaxHealth() {
        return 1500f;
    }

    public static strictfp void loadSprites() {
        Game game = Game.getInstance();

        sprite = game.renderer.loadSprite(R.drawable.gun_boat);
        deadSprite = game.renderer.loadSprite(R.drawable.gun_boat_dead);

        // Only the main sprite is split into frames. No shadow sprite is made, which matches the
        // null returned from getShadowSprite.
        directionSprites = FrameSplitter.split(sprite);
    }

    @Override
    public strictfp Sprite getSprite() {
        // A dead boat always shows the wreck image. A live boat uses the frame at the team colour
        // index.
        if (dead) {
            return deadSprite;
        }
        return directionSprites[team.getColorIndex()];
    }

    @Override
    public strictfp Sprite getShadowSprite() {
        // Returns null because this boat has no shadow image.
        return null;
    }

    @Override
    public strictfp Sprite getTurretSprite(int i) {
        // Returns null because the gun has no separate turret image.
        return null;
    }

    @Override
    public strictfp boolean die() {
        Game.getInstance().effects.spawnSparks(this.posX, this.posY, this.rotation);
        // The wreck sprite at frame 0 stays static. Clearing collidable lets units pass through
        // the wreck.
        super.sprite = deadSprite;
        setFrame(0);
        collidable = false;

        return true;
    }

    public GunBoat(boolean owner) {
        super(owner);

        // The size is fixed at 15 by 27 instead of being taken from the sprite, so changing the
        // image does not change the hit area.
        this.setWidth(15);
        this.setHeight(27);
        maxArmor = 12;
        // Starts 2 below maximum armour, at 10 of 12.
        armor = this.maxArmor - 2;

        maxHealth = 170;
        health = this.maxHealth;

        super.sprite = sprite;
    }

    @Override
    public strictfp void update(float dt) {
        super.update(dt);
    }

    @Override
    public strictfp void fireAt(Unit victim, int num) {
        PointF firePoint = getMuzzlePosition(num);

        // Uses create rather than createAt, so no direction argument is passed.
        Projectile proj = Projectile.create(this, firePoint.x, firePoint.y);
        // create takes no height, so it is set right after creation to the boat's height.
        proj.posZ = this.rotation;
        proj.damage = 12;
        proj.target = victim;
        proj.lifetime = 30;
        proj.speed = 8;
        // The round is not drawn. Only the muzzle effect and ring show that a shot was fired.
        proj.visible = false;
        proj.color = Color.argb(255, 180, 180, 0);

        Game game = Game.getInstance();
        game.sounds.playSoundAt(Sounds.gunFireSound, 0.2f, firePoint.x, firePoint.y);
        float dir = this.rotation;
        // turretDir[num] aligns the muzzle effect with the gun's current aim.
        game.effects.spawnEffect(firePoint.x, firePoint.y, dir, this.turretDir[num]);
        game.effects.spawnRing(firePoint.x, firePoint.y, dir, -1118720);
    }

    @Override
    public strictfp float getMaxRange() {
        return 120;
    }

    @Override
    public strictfp float getShootDelay(int num) {
        return 60;
    }

    @Override
    public strictfp float getMaxSpeed() {
        return 1.5f;
    }

    @Override
    public strictfp float getTurnSpeed() {
        return 2.8f;
    }

    @Override
    public strictfp float getTurnAcceleration() {
        return 0.30f;
    }

    @Override
    public strictfp float getTurretTurnSpeed(int num) {
        // A turret turn speed of 99 makes the gun face any target almost immediately.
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

    /**
     * Draws nothing extra. It only forwards the result from the superclass.
     */
    @Override
    public strictfp boolean draw(float dt) {
        if (!super.draw(dt)) {
            return false;
        }

        return true;
    }

    public strictfp boolean isNavalOnly() {
        return true;
    }

    public strictfp boolean canSubmerge() {
        return false;
    }
}
