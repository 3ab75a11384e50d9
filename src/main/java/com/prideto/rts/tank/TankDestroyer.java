/*
 * Builds a ground-only LandUnit that fires one direct shell per shot out to range 150. loadSprites
 * fills its own statics from the same tank2 drawables Tank uses, and it must run before any
 * instance is built. The base class handles movement, drawing and targeting. This class supplies
 * the unit's constants, builds the projectile in fireAt, and on death shows the wreck, plays the
 * explosion and calls destroy.
 */
package com.prideto.rts.tank;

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

public class TankDestroyer extends LandUnit {
    Rect bounds = new Rect();
    static Sprite tankDestroyerDead = null;
    static Sprite tankDestroyerSprite = null;
    static Sprite tankDestroyerTurret = null;
    /**
     * Team colour frames, read through team.getColorIndex() in getSprite.
     */
    static Sprite[] tankDestroyerFrames = new Sprite[8];


    public strictfp UnitType2 getType() {
        return UnitType2.tankDestroyer;
    }

    /**
     * Must run before any TankDestroyer is built, because the constructor copies
     * tankDestroyerSprite into sprite.
     */
    public static strictfp void loadSprites() {
        Game game = Game.getInstance();
        tankDestroyerSprite = game.renderer.loadSprite(R.drawable.tank2);
        tankDestroyerDead = game.renderer.loadSprite(R.drawable.tank2_dead);
        tankDestroyerTurret = game.renderer.loadSprite(R.drawable.tank2_turret);
        tankDestroyerFrames = FrameSplitter.split(tankDestroyerSprite);
    }

    @Override
    public strictfp Sprite getSprite() {
        if (this.dead) {
            return tankDestroyerDead;
        }
        return tankDestroyerFrames[this.team.getColorIndex()];
    }

    @Override
    public strictfp Sprite getShadowSprite() {
        return null;
    }

    @Override
    public strictfp Sprite getTurretSprite(int turretIndex) {
        return tankDestroyerTurret;
    }

    @Override
    public strictfp boolean die() {
        Game game = Game.getInstance();
        game.effects.spawnSparks(this.posX, this.posY, this.rotation);
        this.sprite = tankDestroyerDead;
        setFrame(0);
        this.collidable = false;
        game.sounds.playSoundAt(Sounds.unitExplodeSound, 0.8f, this.posX, this.posY);
        destroy();
        return true;
    }

    public TankDestroyer(boolean fast) {
        super(fast);
        setWidth(16);
        setHeight(30);
        this.radius = 11.0f;
        // Selection radius is 11 + 2 = 13, a wider margin over the collision radius than Tank's 11
        // + 1.
        this.selectionRadius = this.radius + 2.0f;
        this.maxHealth = 350.0f;
        this.health = this.maxHealth;
        this.sprite = tankDestroyerSprite;
    }

    @Override
    public strictfp void update(float speed) {
        super.update(speed);
    }

    @Override
    public strictfp void fireAt(Unit target, int weaponIndex) {
        // Fires from the chosen weapon's muzzle with damage 35, lifetime 60 and speed 3. The
        // effects follow that weapon's turret direction, the sound plays at the muzzle, and
        // canAttackFlying is false for this unit.
        PointF p = getMuzzlePosition(weaponIndex);
        Projectile proj = Projectile.create(this, p.x, p.y);
        proj.damage = 35.0f;
        proj.target = target;
        proj.lifetime = 60.0f;
        proj.speed = 3.0f;
        Game game = Game.getInstance();
        game.effects.spawnRing(p.x, p.y, this.rotation, -1127220);
        game.effects.spawnEffect(p.x, p.y, this.rotation, this.turretDir[weaponIndex]);
        game.sounds.playSoundAt(Sounds.tankFiringSound, 0.3f, p.x, p.y);
    }

    @Override
    public strictfp float getMaxRange() {
        return 150.0f;
    }

    @Override
    public strictfp float getShootDelay(int t) {
        return 70.0f;
    }

    @Override
    public strictfp float getMaxSpeed() {
        return 1.0f;
    }

    @Override
    public strictfp float getTurnSpeed() {
        return 1.9f;
    }

    @Override
    public strictfp float getTurretTurnSpeed(int t) {
        return 3.0f;
    }

    @Override
    public strictfp boolean draw(float mainSpeed) {
        // Adds nothing to the base draw and returns its result unchanged.
        return super.draw(mainSpeed);
    }

    @Override
    public strictfp float getAcceleration() {
        return 0.07f;
    }

    @Override
    public strictfp float getDeceleration() {
        return 0.12f;
    }

    public strictfp boolean isGroundUnit() {
        return true;
    }

    @Override
    public strictfp boolean canAttackFlying() {
        return false;
    }

    @Override
    public strictfp float getBarrelLength(int t) {
        // Every weapon index gets the same barrel length, 10.
        return 10.0f;
    }
}
