/*
 * A heavy land tank with two animation frames that fires lightning projectiles that follow their
 * target, with a warmup of 20 and a shoot delay of 140. loadImages fills the static sprites once,
 * and the constructor sizes the tank from rotationImages[7] at scale 2, so loading must come
 * first. While the tank moves, update flips its own frame between 0 and 1, and getSpriteRect uses
 * that frame for the live body and for collision. draw lays the turrets and a charge effect over
 * the base image once the base draw succeeds.
 */
package com.prideto.rts.tank;

import android.graphics.Color;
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

public class MammothTank extends LandUnit {
    static Sprite deadImage = null;
    static Sprite turretImage = null;
    static Sprite[] rotationImages = new Sprite[8];
    static Sprite shadowImage = null;
    public static Sprite chargeImage = null;
    /**
     * Its own animation frame, 0 or 1, set only by update and read by getSpriteRect.
     */
    int frame;
    float frameTimer;
    Rect bounds = new Rect();


    public strictfp UnitType2 getType() {
        return UnitType2.mammothTank;
    }

    public static strictfp void loadImages() {
        Game game = Game.getInstance();
        Sprite baseImage = game.renderer.loadSprite(R.drawable.mammoth_tank);
        MammothTank.rotationImages = FrameSplitter.split(baseImage);
        MammothTank.deadImage = game.renderer.loadSprite(R.drawable.heavy_tank_dead);
        MammothTank.turretImage = game.renderer.loadSprite(R.drawable.mammoth_tank_turret);
        MammothTank.chargeImage = game.renderer.loadSprite(R.drawable.lighting_charge);
        // The shadow uses half of the base image's width and its full height.
        MammothTank.shadowImage = createShadowSprite(baseImage, baseImage.getWidth() / 2, baseImage.getHeight());
    }

    @Override
    public strictfp Sprite getSprite() {
        // Needs a team; the colour index picks one of the split frames.
        return this.dead ? MammothTank.deadImage : MammothTank.rotationImages[this.team.getColorIndex()];
    }

    @Override
    public strictfp Sprite getShadowSprite() {
        return MammothTank.shadowImage;
    }

    @Override
    public strictfp Sprite getTurretSprite(int mountNum) {
        return MammothTank.turretImage;
    }

    @Override
    public strictfp boolean hasShadow() {
        Game game = Game.getInstance();
        // A shadow is drawn only while range display is on and rotation stays above -2.
        return game.settings.showRanges && this.rotation > -2.0F;
    }

    @Override
    public strictfp float getShadowOffsetX() {
        return 3.0F;
    }

    @Override
    public strictfp float getShadowOffsetY() {
        return 3.0F;
    }

    @Override
    public strictfp boolean die() {
        Game game = Game.getInstance();
        game.effects.spawnSparks(this.posX, this.posY, this.rotation);
        this.sprite = MammothTank.deadImage;
        this.setFrame(0);
        this.collidable = false;
        game.sounds.playSoundAt(Sounds.unitExplodeSound, 0.8F, this.posX, this.posY);
        this.destroy();
        return true;
    }

    public MammothTank(boolean parentBool) {
        super(parentBool);
        // Needs at least eight frames from loadImages.
        this.setFromScaledSize(MammothTank.rotationImages[7], 2);
        this.radius = 21.0F;
        this.selectionRadius = this.radius + 1.0F;
        this.maxHealth = 2100.0F;
        this.health = this.maxHealth;
        this.sprite = MammothTank.rotationImages[7];
    }

    @Override
    public strictfp void update(float timer) {
        super.update(timer);
        if (this.movedThisFrame) {
            // Alternate between the two frames while busy
            this.frameTimer += timer;
            // With a timer of 1 per update, frameTimer goes 1, 2, 3, 4 and flips on the fourth
            // update. The reset to 0 drops any overshoot, and frameTimer keeps its value while the
            // tank stands still.
            if (this.frameTimer > 3.0F) {
                this.frameTimer = 0.0F;
                this.frame = 1 - this.frame;
            }
        }

    }

    public strictfp float getShieldHealth() {
        return 14000.0F;
    }

    @Override
    public strictfp void fireAt(Unit target, int mountNum) {
        PointF weaponPos = this.getMuzzlePosition(mountNum);
        // The lightning starts at the mount's muzzle, but its sound plays at the tank's centre.
        Projectile projectile = Projectile.create(this, weaponPos.x, weaponPos.y);
        projectile.color = Color.argb(255, 247, 212, 129);
        projectile.damage = 260.0F;
        projectile.target = target;
        projectile.lifetime = 20.0F;
        projectile.speed = 4.0F;
        projectile.size = 2;
        projectile.isIncendiary = true;
        projectile.followsTarget = true;
        projectile.isLightning = true;
        Game game = Game.getInstance();
        game.effects.spawnRing(weaponPos.x, weaponPos.y, this.rotation, -1118482);
        game.sounds.playSoundAt(Sounds.lightingBurstSound, 0.3F, this.posX, this.posY);
    }

    @Override
    public strictfp float getMaxRange() {
        return 195.0F;
    }

    @Override
    public strictfp float getShootDelay(int mountNum) {
        return 140.0F;
    }

    @Override
    public strictfp float getMaxSpeed() {
        return 0.5F;
    }

    @Override
    public strictfp float getTurnSpeed() {
        return 1.0F;
    }

    @Override
    public strictfp float getTurnAcceleration() {
        return 0.5F;
    }

    @Override
    public strictfp float getTurretTurnSpeed(int mountNum) {
        return 2.5F;
    }

    @Override
    public strictfp float getAcceleration() {
        return 0.04F;
    }

    @Override
    public strictfp float getDeceleration() {
        return 0.08F;
    }

    @Override
    public strictfp Rect getSpriteRect(boolean collision) {
        // A dead tank's drawn rect ignores the frame, while collision and live drawing use it.
        return this.dead && !collision ? super.getSpriteRect(collision) : super.getSpriteRect(collision, this.frame);
    }

    @Override
    public strictfp boolean draw(float dt) {
        if (!super.draw(dt)) {
            return false;
        } else {
            ShadowRenderer.drawTurrets(this);
            // The warmup divided by 20 gives the charge fraction, so a warmup of 10 yields 0.5;
            // drawCharge gets the value even when it is zero.
            float chargeProgress = super.turretWarmup[0] / this.getWarmupTime(0);
            ShadowRenderer.drawCharge(this, MammothTank.chargeImage, chargeProgress);
            return true;
        }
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
    public strictfp float getBarrelLength(int mountNum) {
        return 22.0F;
    }

    @Override
    public strictfp float getWarmupTime(int mountNum) {
        return 20.0F;
    }
}
