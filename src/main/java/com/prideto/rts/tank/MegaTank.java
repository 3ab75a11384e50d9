/*
 * Builds a heavy ground unit on top of LandUnit that can shoot both ground and flying targets.
 * loadSprites fills the shared static sprites once, and the constructor, getSprite and die all
 * read them afterwards, so it has to run first. The base class drives movement and firing, and
 * this class supplies the speed, turning, range and reload constants. fireAt builds the
 * projectiles, using a direct muzzle shot for ground targets and an arcing hull shot for air ones.
 * On death the unit swaps to the wreck sprite, plays an explosion and calls destroy.
 */
package com.prideto.rts.tank;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;

import com.prideto.rts.R;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.graphics.Sprite;
import com.prideto.rts.pool.ShadowRenderer;
import com.prideto.rts.sound.Sounds;
import com.prideto.rts.combat.FrameSplitter;
import com.prideto.rts.combat.Projectile;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.UnitType2;

public class MegaTank extends LandUnit {
    Rect bounds = new Rect();
    static Sprite megaTankDead = null;
    static Sprite megaTank = null;
    static Sprite megaTankTurret = null;
    /**
     * Per-team colour frames, read through team.getColorIndex() in getSprite; loadSprites replaces
     * this eight-slot array with whatever FrameSplitter.split returns.
     */
    static Sprite[] megaTankFrames = new Sprite[8];


    public strictfp UnitType2 getType() {
        return UnitType2.megaTank;
    }

    /**
     * Must run before any MegaTank is built, because the constructor copies megaTank into
     * sprite, which is null until then.
     */
    public static strictfp void loadSprites() {
        Game game = Game.getInstance();
        megaTank = game.renderer.loadSprite(R.drawable.mega_tank);
        megaTankDead = game.renderer.loadSprite(R.drawable.mega_tank_dead);
        megaTankTurret = game.renderer.loadSprite(R.drawable.mega_tank_turret);
        megaTankFrames = FrameSplitter.split(megaTank);
    }

    @Override
    public strictfp Sprite getSprite() {
        // A dead unit shows the single wreck sprite whatever its team is; a living one picks its
        // team's frame.
        if (this.dead) {
            return megaTankDead;
        }
        return megaTankFrames[this.team.getColorIndex()];
    }

    @Override
    public strictfp Sprite getShadowSprite() {
        return null;
    }

    @Override
    public strictfp Sprite getTurretSprite(int turretIndex) {
        return megaTankTurret;
    }

    @Override
    public strictfp boolean die() {
        Game game = Game.getInstance();
        game.effects.spawnSparks(this.posX, this.posY, this.rotation);
        this.sprite = megaTankDead;
        setFrame(0);
        this.collidable = false;
        game.sounds.playSoundAt(Sounds.unitExplodeSound, 0.8f, this.posX, this.posY);
        destroy();
        return true;
    }

    public MegaTank(boolean fast) {
        super(fast);
        setWidth(20);
        setHeight(25);
        // The selection circle is one unit wider than the collision radius: 12 + 1 = 13.
        this.radius = 12.0f;
        this.selectionRadius = this.radius + 1.0f;
        this.maxHealth = 550.0f;
        this.health = this.maxHealth;
        this.sprite = megaTank;
    }

    @Override
    public strictfp void update(float speed) {
        super.update(speed);
    }

    public strictfp float getMaxHealth() {
        return 7000.0f;
    }

    @Override
    public strictfp void fireAt(Unit target, int weaponIndex) {
        // Ground targets get a direct shot from the chosen weapon's muzzle, with ring and muzzle
        // effects aimed along that turret's direction. The early return keeps the air branch from
        // firing as well.
        if (!target.isFlying()) {
            PointF p = getMuzzlePosition(weaponIndex);
            Projectile proj = Projectile.create(this, p.x, p.y);
            proj.color = Color.argb(255, 150, 230, 40);
            proj.damage = 50.0f;
            proj.target = target;
            proj.lifetime = 60.0f;
            proj.speed = 3.0f;
            proj.size = 2;
            proj.isIncendiary = true;
            Game game = Game.getInstance();
            game.effects.spawnRing(p.x, p.y, this.rotation, -1127220);
            game.effects.spawnEffect(p.x, p.y, this.rotation, this.turretDir[weaponIndex]);
            game.sounds.playSoundAt(Sounds.firing4Sound, 0.3f, this.posX, this.posY);
            return;
        }
        // Air targets get an arcing shot launched from the hull centre
        Projectile proj2 = Projectile.create(this, this.posX, this.posY);
        // The air shot ignores weaponIndex and starts at posX/posY. It arcs between altitudes 10
        // and 15 with lifetime 190 and deals 40 instead of 50. It spawns no ring or muzzle effect,
        // only the quieter missile sound at 0.2.
        proj2.color = Color.argb(255, 230, 230, 50);
        proj2.damage = 40.0f;
        proj2.target = target;
        proj2.lifetime = 190.0f;
        proj2.speed = 4.0f;
        proj2.arcs = true;
        proj2.minAltitude = 10.0f;
        proj2.maxAltitude = 15.0f;
        proj2.targetRadius = true;
        proj2.isIncendiary = true;
        Game.getInstance().sounds.playSoundAt(Sounds.missileFireSound, 0.2f, this.posX, this.posY);
    }

    @Override
    public strictfp float getMaxRange() {
        return 140.0f;
    }

    @Override
    public strictfp float getShootDelay(int t) {
        return 70.0f;
    }

    @Override
    public strictfp float getMaxSpeed() {
        return 0.8f;
    }

    @Override
    public strictfp float getTurnSpeed() {
        return 1.2f;
    }

    @Override
    public strictfp float getTurretTurnSpeed(int t) {
        return 2.0f;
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
    public strictfp boolean draw(float mainSpeed) {
        // The turrets are drawn only when the base draw succeeds; a false result is passed on and
        // skips them.
        if (!super.draw(mainSpeed)) {
            return false;
        }
        ShadowRenderer.drawTurrets(this);
        return true;
    }

    public strictfp boolean isGroundUnit() {
        return true;
    }

    @Override
    public strictfp boolean canAttackFlying() {
        return true;
    }

    @Override
    public strictfp float getBarrelLength(int t) {
        return 12.0f;
    }
}
