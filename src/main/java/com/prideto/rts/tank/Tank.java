/*
 * Builds a mid-weight ground tank on LandUnit that engages only ground targets and leaves its
 * wreck in play after death. loadSprites must fill the static sprites before construction, because
 * the constructor sizes the unit from tankSprite. On each update, after the base step, a living
 * tank with non-zero speed advances a three-frame track animation, and if it actually moved it
 * also emits exhaust puffs behind the hull from time to time. The current track frame feeds
 * getSpriteRect, and draw adds the turret on top of the body while the tank is alive.
 */
package com.prideto.rts.tank;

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
import com.prideto.rts.spatial.UnitSize;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.UnitType2;

public class Tank extends LandUnit {
    static Sprite tankDead = null;
    static Sprite tankSprite = null;
    static Sprite tankTurret = null;
    static Sprite tankShadow = null;
    /**
     * Indexed by team.getColorIndex() in getSprite.
     */
    static Sprite[] tankFrames = new Sprite[8];
    Rect bounds = new Rect();
    /**
     * frameTimer and frameIndex drive the track animation in update; frameIndex stays in 0..2 and
     * is read by getSpriteRect.
     */
    float frameTimer = 0.0f;
    int frameIndex = 0;
    /**
     * Collects step time while moving; exhaust is emitted each time the total passes 9.
     */
    float smokeTimer = 0.0f;

    public strictfp UnitType2 getType() {
        return UnitType2.tank;
    }

    /**
     * Must run before any Tank is built, because the constructor passes tankSprite to setFromScaledSize
     * and currentSprite.
     */
    public static strictfp void loadSprites() {
        Game game = Game.getInstance();
        tankSprite = game.renderer.loadSprite(R.drawable.tank2);
        tankDead = game.renderer.loadSprite(R.drawable.tank2_dead);
        tankTurret = game.renderer.loadSprite(R.drawable.tank2_turret);
        tankShadow = game.renderer.loadSprite(R.drawable.tank2_shadow);
        tankFrames = FrameSplitter.split(tankSprite);
    }

    @Override
    public strictfp Sprite getSprite() {
        if (this.dead) {
            return tankDead;
        }
        return tankFrames[this.team.getColorIndex()];
    }

    @Override
    public strictfp Sprite getShadowSprite() {
        return tankShadow;
    }

    @Override
    public strictfp boolean hasShadow() {
        // Reports true only while shadows are on and the tank is alive.
        return Game.getInstance().settings.showRanges && !this.dead;
    }

    @Override
    public strictfp float getShadowOffsetX() {
        return 3.0f;
    }

    @Override
    public strictfp float getShadowOffsetY() {
        return 3.0f;
    }

    @Override
    public strictfp Sprite getTurretSprite(int turretIndex) {
        return tankTurret;
    }

    /**
     * Unlike MegaTank, this leaves the wreck in the game. It does not call destroy, only
     * explodes with the small explosion and stops collisions.
     */
    @Override
    public strictfp boolean die() {
        this.sprite = tankDead;
        setFrame(0);
        this.collidable = false;
        explode(UnitSize.small);
        return true;
    }

    public Tank(boolean fast) {
        super(fast);
        setFromScaledSize(tankSprite, 3);
        this.radius = 11.0f;
        // Selection radius is 11 + 1 = 12.
        this.selectionRadius = this.radius + 1.0f;
        this.maxHealth = 210.0f;
        this.health = this.maxHealth;
        this.sprite = tankSprite;
    }

    @Override
    public strictfp void update(float speed) {
        super.update(speed);
        // A wreck stops animating and smoking, although the base update still runs first.
        if (this.dead) {
            return;
        }
        // this.speed is the tank's current movement speed, while the parameter speed is the step
        // added to both timers.
        if (this.speed != 0.0f) {
            // Cycle the three track frames while driving
            this.frameTimer += speed;
            // Uses strict greater-than. With a step of 0.5 the timer reads 0.5, 1.0, then 1.5, so
            // the frame advances on the third update and the timer restarts at 0, dropping the
            // excess.
            if (this.frameTimer > 1.0f) {
                this.frameTimer = 0.0f;
                this.frameIndex++;
                // Wraps 0, 1, 2, 0.
                if (this.frameIndex > 2) {
                    this.frameIndex = 0;
                }
            }
            // Smoke also needs movedThisFrame. With a step of 1.0 the timer first passes 9 on the
            // tenth moving update.
            if (this.movedThisFrame) {
                this.smokeTimer += speed;
                if (this.smokeTimer > 9.0f) {
                    this.smokeTimer = 0.0f;
                    emitExhaust();
                }
            }
        }
    }

    /**
     * Both puffs sit radius (11) from the centre, at angles dir + 180 - 20 and dir + 180 + 20.
     * Each is shifted by 3 on both axes and aimed along dir + 180, the rear of the hull.
     */
    public strictfp void emitExhaust() {
        Game game = Game.getInstance();
        for (int i = 0; i <= 1; i++) {
            float addR = i == 0 ? -20 : 20;
            float dx = MathUtil.cos((this.dir + 180.0f) + addR) * this.radius;
            float ex = this.posX + dx + 3.0f;
            float ey = (MathUtil.sin((this.dir + 180.0f) + addR) * this.radius) + this.posY + 3.0f;
            game.effects.spawnBlast(ex, ey, this.rotation, this.dir + 180.0f);
        }
    }

    /**
     * Every shot is a direct muzzle shell with projectile sprite 1 and size 1; canAttackFlying is
     * false for this unit.
     */
    @Override
    public strictfp void fireAt(Unit target, int weaponIndex) {
        PointF p = getMuzzlePosition(weaponIndex);
        Projectile proj = Projectile.create(this, p.x, p.y);
        proj.damage = 30.0f;
        proj.target = target;
        proj.lifetime = 60.0f;
        proj.speed = 3.0f;
        proj.spriteIndex = 1;
        proj.size = 1;
        Game game = Game.getInstance();
        game.effects.spawnRing(p.x, p.y, this.rotation, -1127220);
        game.effects.spawnEffect(p.x, p.y, this.rotation, this.turretDir[weaponIndex]);
        // The sound is placed at the muzzle, not at posX/posY as in MegaTank.
        game.sounds.playSoundAt(Sounds.tankFiringSound, 0.3f, p.x, p.y);
    }

    @Override
    public strictfp float getMaxRange() {
        return 130.0f;
    }

    @Override
    public strictfp float getShootDelay(int t) {
        return 70.0f;
    }

    @Override
    public strictfp float getMaxSpeed() {
        return 1.1f;
    }

    @Override
    public strictfp float getTurnSpeed() {
        return 3.1f;
    }

    @Override
    public strictfp float getTurretTurnSpeed(int t) {
        return 4.0f;
    }

    @Override
    public strictfp float getTurnAcceleration() {
        return 0.5f;
    }

    @Override
    public strictfp boolean draw(float mainSpeed) {
        if (!super.draw(mainSpeed)) {
            return false;
        }
        // Only a living tank gets its turret, drawn at the hull centre in screen space (world
        // position minus camera) and rotated to turretDir[0].
        if (!this.dead) {
            Game.getInstance().renderer.drawRotated(tankTurret, this.posX - Game.getInstance().cameraX, this.posY - Game.getInstance().cameraY, this.turretDir[0], this.getDrawPaint());
        }
        return true;
    }

    @Override
    public strictfp float getAcceleration() {
        return 0.07f;
    }

    @Override
    public strictfp float getDeceleration() {
        return 0.17f;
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
        return 20.0f;
    }

    @Override
    public strictfp Rect getSpriteRect(boolean full) {
        // Full and dead requests use the base rectangle; a living tank's partial rectangle uses
        // track frame frameIndex.
        if (full) {
            return super.getSpriteRect(full);
        }
        if (this.dead) {
            return super.getSpriteRect(full);
        }
        return super.getSpriteRect(full, this.frameIndex);

    }
}
