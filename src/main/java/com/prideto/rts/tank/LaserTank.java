/*
 * A land tank with one turret that fires a 450-damage laser that follows its target, with a warmup
 * time of 70 and a shoot delay of 450. loadImages fills the static sprites once, and the
 * constructor sizes the tank from baseImage, so loading must come first. update adds nothing to
 * the base behaviour. draw paints the base, then the turret, then a charge glow that grows with
 * the warmup. Fire effects and sounds go through the shared Game instance.
 */
package com.prideto.rts.tank;

import android.graphics.PointF;
import android.graphics.Rect;

import com.prideto.rts.R;
import com.prideto.rts.combat.FrameSplitter;
import com.prideto.rts.combat.Projectile;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.UnitType2;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.graphics.Sprite;
import com.prideto.rts.pool.ShadowRenderer;
import com.prideto.rts.sound.Sounds;

public class LaserTank extends LandUnit {
    static Sprite deadImage = null;
    static Sprite baseImage = null;
    static Sprite turretImage = null;
    static Sprite chargeImage = null;
    static Sprite[] rotationImages = new Sprite[8];
    static Sprite shadowImage = null;
    Rect bounds = new Rect();


    public strictfp UnitType2 getType() {
        return UnitType2.laserTank;
    }

    public static strictfp void loadImages() {
        Game game = Game.getInstance();
        LaserTank.baseImage = game.renderer.loadSprite(R.drawable.laser_tank_base);
        LaserTank.deadImage = game.renderer.loadSprite(R.drawable.laser_tank_dead);
        LaserTank.turretImage = game.renderer.loadSprite(R.drawable.laser_tank_turrent);
        LaserTank.chargeImage = game.renderer.loadSprite(R.drawable.laser_tank_charge);
        LaserTank.rotationImages = FrameSplitter.split(LaserTank.baseImage);
        // The shadow is built from the full size of the base image.
        LaserTank.shadowImage = createShadowSprite(LaserTank.baseImage, LaserTank.baseImage.getWidth(), LaserTank.baseImage.getHeight());
    }

    @Override
    public strictfp Sprite getSprite() {
        // Needs a team; the colour index picks one of the split frames.
        return this.dead ? LaserTank.deadImage : LaserTank.rotationImages[this.team.getColorIndex()];
    }

    @Override
    public strictfp Sprite getShadowSprite() {
        return LaserTank.shadowImage;
    }

    @Override
    public strictfp boolean hasShadow() {
        Game game = Game.getInstance();
        // A shadow is drawn only while range display is on and the tank is alive.
        return game.settings.showRanges && !this.dead;
    }

    @Override
    public strictfp float getShadowOffsetX() {
        return 2.0F;
    }

    @Override
    public strictfp float getShadowOffsetY() {
        return 2.0F;
    }

    @Override
    public strictfp Sprite getTurretSprite(int mountNum) {
        return LaserTank.turretImage;
    }

    @Override
    public strictfp boolean die() {
        Game game = Game.getInstance();
        // Sparks and the explosion sound are placed at the tank's current position, and the body
        // is swapped for the dead sprite before destroy is called.
        game.effects.spawnSparks(this.posX, this.posY, this.rotation);
        this.sprite = LaserTank.deadImage;
        this.setFrame(0);
        this.collidable = false;
        game.sounds.playSoundAt(Sounds.unitExplodeSound, 0.8F, this.posX, this.posY);
        this.destroy();
        return true;
    }

    public LaserTank(boolean parentBool) {
        super(parentBool);
        // Takes its size from baseImage, so loadImages must already have run.
        this.setFromScaledSize(LaserTank.baseImage, 1);
        this.radius = 14.0F;
        this.selectionRadius = this.radius + 2.0F;
        this.maxHealth = 300.0F;
        this.health = this.maxHealth;
        this.sprite = LaserTank.baseImage;
    }

    @Override
    public strictfp void update(float timer) {
        super.update(timer);
    }

    @Override
    public strictfp void fireAt(Unit target, int mountNum) {
        PointF weaponPos = this.getMuzzlePosition(mountNum);
        // The laser starts at the muzzle of the given mount and lives for 8 time units.
        Projectile projectile = Projectile.create(this, weaponPos.x, weaponPos.y);
        projectile.damage = 450.0F;
        projectile.target = target;
        projectile.lifetime = 8.0F;
        projectile.isLaser = true;
        projectile.followsTarget = true;
        projectile.isIncendiary = true;
        Game game = Game.getInstance();
        game.effects.spawnRing(weaponPos.x, weaponPos.y, this.rotation, -1127220);
        game.effects.spawnEffect(weaponPos.x, weaponPos.y, this.rotation, turretDir[mountNum]);
        game.sounds.playSoundAt(Sounds.plasmaFireSound, 0.3F, weaponPos.x, weaponPos.y);
    }

    @Override
    public strictfp float getReloadProgress() {
        // Reports reload progress while the cooldown runs, then charge progress while warming up,
        // then the base value. For example, a cooldown of 225 of 450 gives 1 - 0.5 = 0.5, and a
        // warmup of 35 of 70 gives 0.5.
        return super.turretCooldown[0] != 0.0F ? 1.0F - super.turretCooldown[0] / this.getShootDelay(0) : (super.turretWarmup[0] != 0.0F ? super.turretWarmup[0] / this.getWarmupTime(0) : super.getReloadProgress());
    }

    @Override
    public strictfp float getMaxRange() {
        return 190.0F;
    }

    @Override
    public strictfp float getShootDelay(int mountNum) {
        return 450.0F;
    }

    @Override
    public strictfp float getWarmupTime(int mountNum) {
        return 70.0F;
    }

    @Override
    public strictfp float getMaxSpeed() {
        return 0.7F;
    }

    @Override
    public strictfp float getTurnSpeed() {
        return 1.5F;
    }

    @Override
    public strictfp float getTurnAcceleration() {
        return 0.1F;
    }

    @Override
    public strictfp float getTurretTurnSpeed(int mountNum) {
        return 3.0F;
    }

    @Override
    public strictfp boolean draw(float dt) {
        // Nothing more is drawn when the base draw declines, and false is passed on.
        if (!super.draw(dt)) {
            return false;
        } else {
            Game game = Game.getInstance();
            ShadowRenderer.drawTurrets(this);
            if (!this.dead) {
                // Scale the charge glow by how far the shot has charged
                float chargeProgress = super.turretWarmup[0] / this.getWarmupTime(0);
                // A zero warmup means no charge, so the glow is skipped; a warmup of 35 of 70
                // draws it at half size.
                if (chargeProgress != 0.0F) {
                    PointF weaponPos = this.getMuzzlePosition(0);
                    // save and restore keep the translate and scale from leaking into later
                    // drawing; subtracting the camera turns the world position into a screen
                    // position.
                    game.renderer.save();
                    game.renderer.translate(weaponPos.x - game.cameraX, weaponPos.y - game.cameraY);
                    game.renderer.scale(chargeProgress, chargeProgress);
                    game.renderer.drawSprite(LaserTank.chargeImage, 0.0F, 0.0F, null);
                    game.renderer.restore();
                }
            }

            return true;
        }
    }

    @Override
    public strictfp float getAcceleration() {
        return 0.07F;
    }

    @Override
    public strictfp float getDeceleration() {
        return 0.12F;
    }

    @Override
    public strictfp boolean hasWeapons() {
        return true;
    }

    @Override
    public strictfp boolean canAttackFlying() {
        return true;
    }

    @Override
    public strictfp float getBarrelLength(int mountnum) {
        return 19.0F;
    }
}
