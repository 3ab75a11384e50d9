/*
 * Defines a heavy naval combat unit whose stats are constants returned from overridden getters and
 * whose attack is an incendiary cannon shell. The sprite fields are static and shared by every
 * instance, and loadSprites fills them; it must run before any ship is built, because the
 * constructor sizes the unit from the static sprite. fireAt takes a turret index, reads that
 * turret's muzzle point, and spawns a projectile with sound and effects there. getTurretPosition,
 * getShootDelay and getWarmupTime give turret 0 its own placement and timing, and give every other
 * index a second set.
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

public class BattleShip extends WaterUnit {
    static Sprite deadSprite = null;
    static Sprite sprite = null;
    static Sprite turretSprite = null;
    static Sprite shadowSprite = null;

    /**
     * loadSprites replaces this array with whatever FrameSplitter.split returns, so its starting
     * length of 8 does not bound the index that getSprite uses.
     */
    static Sprite[] directionSprites = new Sprite[8];

    Rect bounds = new Rect();

    @Override
    public strictfp UnitType getType() {
        return getEntityType();
    }

    public strictfp UnitType2 getEntityType() {
        return UnitType2.battleShip;
    }

    public strictfp float getMaxHealth() {
        return 9000f;
    }

    /**
     * Uses sprite.getWidth() on the freshly loaded sprite, so a failed load ends in a
     * NullPointerException before the split frames and the shadow are set.
     */
    public static strictfp void loadSprites() {
        Game game = Game.getInstance();

        sprite = game.renderer.loadSprite(R.drawable.battle_ship_t2);
        deadSprite = game.renderer.loadSprite(R.drawable.battle_ship_t2_dead);
        turretSprite = game.renderer.loadSprite(R.drawable.battle_ship_t2_turret);

        directionSprites = FrameSplitter.split(sprite);

        // The shadow is built from the whole unsplit sprite at its full width and height, not from
        // a single split frame.
        shadowSprite = createShadowSprite(sprite, sprite.getWidth(), sprite.getHeight());
    }

    @Override
    public strictfp Sprite getSprite() {
        // A dead ship shows the same wreck image for every team. A live ship picks its frame by
        // the team colour index.
        if (dead) {
            return deadSprite;
        }
        return directionSprites[team.getColorIndex()];
    }

    @Override
    public strictfp Sprite getTurretSprite(int i) {
        return turretSprite;
    }

    @Override
    public strictfp Sprite getShadowSprite() {
        return shadowSprite;
    }

    @Override
    public strictfp boolean hasShadow() {
        Game game = Game.getInstance();

        // A shadow is drawn only while settings.showRanges is on and rotation is above -2. For
        // example, a rotation of -2 gives false even with the setting on.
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
    public strictfp boolean die() {
        Game.getInstance().effects.spawnSparks(this.posX, this.posY, this.rotation);
        // Swapping to the wreck sprite and resetting to frame 0 keeps the dead image static.
        // Clearing collidable lets other units pass through the wreck.
        super.sprite = deadSprite;
        setFrame(0);
        collidable = false;

        return true;
    }

    public BattleShip(boolean owner) {
        super(owner);

        // Reads the static sprite, so loadSprites must already have run.
        setFromSize(sprite);
        maxArmor = 20;
        armor = maxArmor;

        maxHealth = 800;
        health = maxHealth;

        super.sprite = sprite;
    }

    @Override
    public strictfp void update(float dt) {
        super.update(dt);
    }

    @Override
    public strictfp void fireAt(Unit victim, int num) {
        PointF firePoint = getMuzzlePosition(num);

        // The shell starts at the muzzle point, and this.rotation is passed to createAt as its
        // last argument.
        Projectile proj = Projectile.createAt(this, firePoint.x, firePoint.y, this.rotation);
        proj.damage = 55;
        proj.target = victim;
        proj.lifetime = 80;
        proj.size = 2;
        proj.speed = 4f;
        proj.visible = true;
        proj.color = Color.argb(255, 180, 180, 0);

        proj.isIncendiary = true;

        Game game = Game.getInstance();
        game.sounds.playSoundAt(Sounds.cannonFiringSound, 0.2f, firePoint.x, firePoint.y);
        float dir = this.rotation;
        // Passing turretDir[num] aligns the muzzle effect with the barrel of the turret that
        // fired.
        game.effects.spawnEffect(firePoint.x, firePoint.y, dir, this.turretDir[num]);
        game.effects.spawnRing(firePoint.x, firePoint.y, dir, -1118720);
    }

    @Override
    public strictfp float getMaxRange() {
        return 240;
    }

    @Override
    public strictfp float getMaxSpeed() {
        return 0.8f;
    }

    @Override
    public strictfp float getTurnSpeed() {
        return 1.8f;
    }

    @Override
    public strictfp float getTurnAcceleration() {
        return 0.08f;
    }

    @Override
    public strictfp float getTurretTurnSpeed(int num) {
        return 2.5f;
    }

    @Override
    public strictfp float getTurretTurnAcceleration(int num) {
        return 0.08f;
    }

    @Override
    public strictfp float getAcceleration() {
        return 0.03f;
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

        ShadowRenderer.drawTurrets(this);

        return true;
    }

    public strictfp boolean isNavalOnly() {
        return true;
    }

    public strictfp boolean canSubmerge() {
        return false;
    }

    @Override
    public strictfp float getBarrelLength(int num) {
        return 15;
    }

    public strictfp int getSupplySlots() {
        return 2;
    }

    @Override
    public strictfp PointF getTurretPosition(int num) {
        float attachX;
        // Turret 0 sits 22 units ahead of the hull centre along dir, and any other index sits 4
        // ahead. When cos(dir) is 1 and sin(dir) is 0, turret 0 is at (posX + 22, posY).
        if (num == 0) {
            attachX = 22;
        } else {
            attachX = 4;
        }

        float centerX = this.posX + MathUtil.cos(this.dir) * attachX;
        float centerY = this.posY + MathUtil.sin(this.dir) * attachX;

        // Returns tempPoint itself, so the next call overwrites it. Callers must read x and y
        // first.
        tempPoint.set(centerX, centerY);
        return tempPoint;
    }

    @Override
    public strictfp float getShootDelay(int num) {
        // Turret 0 waits 120 between shots and turret 1 waits 92. Indexes above 4 would give a
        // negative delay.
        return 120 - (num * 28);
    }

    @Override
    public strictfp float getWarmupTime(int num) {
        // Turret 0 has no warmup and turret 1 needs 30, so the turrets do not open fire together.
        return num * 30;
    }

    @Override
    public strictfp void drawOverlay(float dt) {
        super.drawOverlay(dt);
        // Drawn after the superclass overlay, so the range ring sits on top of it.
        ShadowRenderer.drawRangeRing(this, this.getMaxRange());
    }
}
