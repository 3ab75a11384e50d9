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

/**
 * Land unit with the longest range of these tanks (150) and no shadow, exhaust or track animation.
 */
public class TankDestroyer extends LandUnit {
    Rect bounds = new Rect();
    static Sprite tankDestroyerDead = null;
    static Sprite tankDestroyerSprite = null;
    static Sprite tankDestroyerTurret = null;
    static Sprite[] tankDestroyerFrames = new Sprite[8];

    @Override
    public strictfp UnitType getUnitKind() {
        return getType();
    }

    public strictfp UnitType2 getType() {
        return UnitType2.tankDestroyer;
    }

    /**
     * Must run before any TankDestroyer is built, because the constructor copies
     * tankDestroyerSprite into currentSprite.
     */
    public static strictfp void loadSprites() {
        Game game = Game.getInstance();
        tankDestroyerSprite = game.resources.loadSprite(R.drawable.tank2);
        tankDestroyerDead = game.resources.loadSprite(R.drawable.tank2_dead);
        tankDestroyerTurret = game.resources.loadSprite(R.drawable.tank2_turret);
        tankDestroyerFrames = FrameSplitter.split(tankDestroyerSprite);
    }

    @Override
    public strictfp Sprite getImage() {
        if (this.isDead) {
            return tankDestroyerDead;
        }
        // Reads the direction index field directly. It must stay within the frames array.
        return tankDestroyerFrames[this.direction.index];
    }

    @Override
    public strictfp Sprite getShadowImage() {
        return null;
    }

    @Override
    public strictfp Sprite getTurretImage(int turretIndex) {
        return tankDestroyerTurret;
    }

    /**
     * Plays the explosion and sound, stops collisions, then removes the unit from the game. It
     * always returns true.
     */
    @Override
    public strictfp boolean die() {
        Game game = Game.getInstance();
        game.effects.addExplosion(this.posX, this.posY, this.rotation);
        this.currentSprite = tankDestroyerDead;
        setFrame(0);
        this.collidable = false;
        game.sounds.playSoundAt(Sounds.unitExplodeSound, 0.8f, this.posX, this.posY);
        removeFromGame();
        return true;
    }

    public TankDestroyer(boolean fast) {
        super(fast);
        setWidth(16);
        setHeight(30);
        this.radius = 11.0f;
        // The selection ring reaches 2 beyond the radius: 11 + 2 = 13.
        this.selectionRadius = this.radius + 2.0f;
        this.maxHealth = 350.0f;
        this.health = this.maxHealth;
        this.currentSprite = tankDestroyerSprite;
    }

    @Override
    public strictfp void update(float speed) {
        super.update(speed);
    }

    @Override
    public strictfp void fire(Unit target, int weaponIndex) {
        // A single direct shot from the weapon's fire point. The flashes and sound are placed
        // there, not at the hull centre.
        PointF p = getFirePoint(weaponIndex);
        Projectile proj = Projectile.create(this, p.x, p.y);
        proj.damage = 35.0f;
        proj.target = target;
        proj.lifetime = 60.0f;
        proj.speed = 3.0f;
        Game game = Game.getInstance();
        game.effects.addFlash(p.x, p.y, this.rotation, -1127220);
        game.effects.addFlash(p.x, p.y, this.rotation, this.weaponRotations[weaponIndex]);
        game.sounds.playSoundAt(Sounds.tankFiringSound, 0.3f, p.x, p.y);
    }

    @Override
    public strictfp float getMaxRange() {
        return 150.0f;
    }

    @Override
    public strictfp float getRange(int t) {
        return 70.0f;
    }

    @Override
    public strictfp float getDrag() {
        return 1.0f;
    }

    @Override
    public strictfp float getMaxSpeed() {
        return 1.9f;
    }

    @Override
    public strictfp float getReloadTime(int t) {
        return 3.0f;
    }

    @Override
    public strictfp boolean tick(float mainSpeed) {
        // Adds no drawing of its own, so unlike Tank no turret is drawn here each tick.
        return super.tick(mainSpeed);
    }

    @Override
    public strictfp float getFriction() {
        return 0.07f;
    }

    @Override
    public strictfp float getBrake() {
        return 0.12f;
    }

    @Override
    public strictfp boolean isGroundUnit() {
        return true;
    }

    @Override
    public strictfp boolean isAmphibious() {
        return false;
    }

    @Override
    public strictfp float getRepairCost(int t) {
        return 10.0f;
    }
}
