/*
 * Defines a fast naval missile unit whose entity type is missileShip. It fires one of two
 * incendiary missile kinds, chosen by whether the target flies. Both kinds leave from a single
 * muzzle point 6 units ahead of the hull, which getMuzzlePosition writes into a static point
 * shared by every scout ship. Stats are constants returned from overridden getters. The static
 * sprites, including the shadow, come from loadSprites, which must run before construction.
 * drawOverlay adds a range ring at the 200-unit maximum range.
 */
package com.prideto.rts.naval;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;

import com.prideto.rts.R;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.MathUtil;
import com.prideto.rts.engine.graphics.Sprite;
import com.prideto.rts.pool.ShadowRenderer;
import com.prideto.rts.sound.Sounds;
import com.prideto.rts.combat.FrameSplitter;
import com.prideto.rts.combat.Projectile;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.UnitType2;

public class ScoutShip extends WaterUnit {
    static Sprite deadSprite = null;
    static Sprite sprite = null;
    static Sprite shadowSprite = null;

    static Sprite[] directionSprites = new Sprite[8];

    Rect bounds = new Rect();

    @Override
    public strictfp UnitType getType() {
        return getEntityType();
    }

    public strictfp UnitType2 getEntityType() {
        return UnitType2.missileShip;
    }

    public static strictfp void loadSprites() {
        Game game = Game.getInstance();

        sprite = game.renderer.loadSprite(R.drawable.scout_ship);
        deadSprite = game.renderer.loadSprite(R.drawable.scout_ship_dead);
        // Built from the whole unsplit sprite before splitting, at its full width and height.
        shadowSprite = createShadowSprite(sprite, sprite.getWidth(), sprite.getHeight());

        directionSprites = FrameSplitter.split(sprite);
    }

    @Override
    public strictfp Sprite getSprite() {
        // A dead ship always shows the wreck image. A live ship uses the frame at the team colour
        // index.
        if (dead) {
            return deadSprite;
        }
        return directionSprites[team.getColorIndex()];
    }

    @Override
    public strictfp Sprite getShadowSprite() {
        return shadowSprite;
    }

    @Override
    public strictfp boolean hasShadow() {
        Game game = Game.getInstance();

        // A shadow is drawn only while showRanges is on and rotation is above -2.
        return game.settings.showRanges && this.rotation > -2;
    }

    @Override
    public strictfp float getShadowOffsetX() {
        return 3;
    }

    @Override
    public strictfp float getShadowOffsetY() {
        return 3;
    }

    @Override
    public strictfp Sprite getTurretSprite(int i) {
        return null;
    }

    @Override
    public strictfp boolean die() {
        Game.getInstance().effects.spawnSparks(this.posX, this.posY, this.rotation);
        // Freezes on the wreck sprite at frame 0 and stops collisions with the wreck.
        super.sprite = deadSprite;
        setFrame(0);
        collidable = false;

        return true;
    }

    public ScoutShip(boolean owner) {
        super(owner);

        this.setWidth(17);
        this.setHeight(31);
        maxArmor = 15;
        // Starts 2 below maximum armour, at 13 of 15.
        armor = this.maxArmor - 2;

        maxHealth = 260;
        health = this.maxHealth;

        super.sprite = sprite;
    }

    @Override
    public strictfp void update(float dt) {
        super.update(dt);
    }

    /**
     * Static, so all scout ships share one point. Each getMuzzlePosition call overwrites it, so read it
     * before the next call on any scout ship.
     */
    static PointF aimPoint = new PointF();

    @Override
    public strictfp PointF getMuzzlePosition(int num) {
        // The launcher sits 6 units ahead of the hull centre along dir, whatever num is. For
        // example, when cos(dir) is 1 the point is (posX + 6, posY).
        float attachX = 6;

        float centerX = this.posX + MathUtil.cos(this.dir) * attachX;
        float centerY = this.posY + MathUtil.sin(this.dir) * attachX;

        aimPoint.set(centerX, centerY);
        return aimPoint;
    }

    @Override
    public strictfp void fireAt(Unit victim, int num) {
        Game game = Game.getInstance();
        // firePoint is the shared static aimPoint. Its x and y are read in the createAt call
        // below, before any other scout ship can overwrite it.
        PointF firePoint = this.getMuzzlePosition(num);

        // A null victim throws a NullPointerException here. Ground targets get the arcing, heavier
        // missile, and flying targets get the other branch.
        if (!victim.isFlying()) {
            Projectile proj = Projectile.createAt(this, firePoint.x, firePoint.y, this.rotation);

            proj.color = Color.argb(255, 230, 230, 50);

            proj.damage = 62;
            proj.target = victim;
            proj.lifetime = 190;
            proj.speed = 2;
            // arcs makes this missile follow a curved path to a ground target.
            proj.arcs = true;
            proj.targetRadius = true;

            proj.isIncendiary = true;

            // Sound and ring come from the hull centre rather than the muzzle, unlike the other
            // ships.
            game.sounds.playSoundAt(Sounds.missileFireSound, 0.8f, this.posX, this.posY);

            float dir = this.rotation;
            game.effects.spawnRing(this.posX, this.posY, dir, -1118720);
        } else {
            // Launched at rotation - 1. Compared with the ground missile, it is smaller, lighter
            // and non-arcing, with a longer lifetime and a slightly lower speed.
            Projectile proj = Projectile.createAt(this, firePoint.x, firePoint.y, this.rotation - 1);

            proj.color = Color.argb(255, 0, 0, 150);

            proj.size = 1;
            proj.damage = 42;
            proj.target = victim;
            proj.lifetime = 220;
            proj.speed = 1.9f;
            proj.targetRadius = true;
            proj.isIncendiary = true;

            game.sounds.playSoundAt(Sounds.missileFireSound, 0.8f, this.posX, this.posY);

            float dir = this.rotation;
            game.effects.spawnRing(this.posX, this.posY, dir, -1118720);
        }
    }

    @Override
    public strictfp float getMaxRange() {
        return 200;
    }

    @Override
    public strictfp float getShootDelay(int num) {
        return 170;
    }

    @Override
    public strictfp float getMaxSpeed() {
        return 1.2f;
    }

    @Override
    public strictfp float getTurnSpeed() {
        return 1.9f;
    }

    @Override
    public strictfp float getTurnAcceleration() {
        return 0.20f;
    }

    @Override
    public strictfp float getTurretTurnSpeed(int num) {
        return 99;
    }

    @Override
    public strictfp float getAcceleration() {
        return 0.05f;
    }

    @Override
    public strictfp float getDeceleration() {
        return 0.1f;
    }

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

    public strictfp boolean isFastScout() {
        return true;
    }

    @Override
    public strictfp void drawOverlay(float dt) {
        super.drawOverlay(dt);
        // Drawn after the superclass overlay, so the ring sits on top of it.
        ShadowRenderer.drawRangeRing(this, this.getMaxRange());
    }
}
