/*
 * Implements a point-defence structure that has no weapons but shoots down incoming projectiles
 * aimed at allied units. On each update while it is built and alive, charge refills toward 1 and
 * the active projectile list is scanned for the first eligible projectile in range. That
 * projectile is destroyed with a trail from the turret point, and the shot costs 0.11 charge.
 * Overdrawing clamps charge to 0 and sets recharging, which blocks shooting and shows frame 1
 * until charge is full again. The wide, charge and recharging fields are written ahead of
 * Structure's state, in the same order they are read.
 */
package com.prideto.rts.buildings;

import android.graphics.PointF;
import android.graphics.Rect;

import com.prideto.rts.R;
import com.prideto.rts.combat.FrameSplitter;
import com.prideto.rts.combat.Projectile;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.MathUtil;
import com.prideto.rts.engine.graphics.Sprite;
import com.prideto.rts.network.DataReader;
import com.prideto.rts.network.NetOutputStream;
import com.prideto.rts.sound.Sounds;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.UnitType2;

import java.io.IOException;
import java.util.Iterator;

public class LaserDefence extends Structure {
   boolean wide;
   /**
    * Ranges from 0 to 1 and starts full.
    */
   float charge = 1.0F;
   PointF aimPoint = new PointF();
   Rect bounds = new Rect();
   /**
    * Set when a shot overdraws charge; cleared only once charge reaches 1 again.
    */
   boolean recharging;
   static Sprite[] laserImages = new Sprite[8];
   static Sprite laserDeadImage = null;
   static Sprite turretIcon = null;
   static Sprite[] turretIcons = new Sprite[8];

   @Override
   public UnitType getType() {
      return this.getUnitType();
   }

   public LaserDefence(boolean addOnLoad) {
      super(addOnLoad);
      // Sizing reads laserImages[0], which loadImages7 fills; before that the array holds only
      // nulls.
      this.setFromScaledSize(laserImages[0], 2);
      this.radius = 15.0F;
      this.selectionRadius = this.radius;
      this.maxHealth = 400.0F;
      this.health = this.maxHealth;
      this.sprite = laserImages[laserImages.length - 1];
   }

   @Override
   public void writeState(NetOutputStream stream) throws IOException {
      stream.writeBoolean(this.wide);
      stream.writeFloat(this.charge);
      stream.writeBoolean(this.recharging);
      super.writeState(stream);
   }

   @Override
   public void readState(DataReader stream) throws IOException {
      this.wide = stream.readBoolean();
      this.charge = stream.readFloat();
      this.recharging = stream.readBoolean();
      super.readState(stream);
   }

   @Override
   public Sprite getIcon() {
      return this.team == null ? null : turretIcons[this.team.getColorIndex()];
   }

   public static void loadImages7() {
      Game game = Game.getInstance();
      laserDeadImage = game.renderer.loadSprite(R.drawable.laser_defence_dead);
      laserImages = FrameSplitter.split(game.renderer.loadSprite(R.drawable.laser_defence));
      turretIcon = game.renderer.loadSprite(R.drawable.unit_icon_building_turrent);
      turretIcons = FrameSplitter.split(turretIcon);
   }

   @Override
   public boolean onBuildAttempt() {
      Game game = Game.getInstance();
      game.effects.spawnSparks(this.posX, this.posY, this.rotation);
      this.sprite = laserDeadImage;
      this.setFrame(0);
      this.collidable = false;
      game.sounds.playSoundAt(Sounds.buildingExplodeSound, 0.8F, this.posX, this.posY);
      return true;
   }

   @Override
   public Sprite getSprite() {
      return this.dead ? laserDeadImage : laserImages[this.team.getColorIndex()];
   }

   @Override
   public Sprite getShadowSprite() {
      return null;
   }

   @Override
   public void update(float frameTime) {
      super.update(frameTime);
      if (this.isBuilt() && !this.dead) {
         Game game = Game.getInstance();
         // Refills at 4e-4 per frame-time unit, so going from 0 back to full takes 2500 units.
         this.charge = MathUtil.approach(this.charge, 1.0F, 4.0E-4F * frameTime);
         if (this.charge >= 1.0F) {
            this.recharging = false;
         }

         // Trails start from this point, which is refreshed on every update.
         this.aimPoint.set(this.getTurretPosition(0));
         if (this.charge > 0.0F && !this.recharging) {
            Iterator iterator = Projectile.activeProjectiles.iterator();

            // shoots down at most one incoming projectile per update
            while (iterator.hasNext()) {
               Projectile projectile = (Projectile)iterator.next();
               // Skips projectiles that have no target, whose target's team is not allied, that
               // follow their target, that are laser-proof, or whose squared distance is 28900 or
               // more (170 units).
               if (projectile.target == null
                  || !this.team.isAlliedWith(projectile.target.team)
                  || projectile.followsTarget
                  || projectile.laserProof
                  || !((projectile.posX - this.posX) * (projectile.posX - this.posX) + (projectile.posY - this.posY) * (projectile.posY - this.posY)
                     < 28900.0F)) {
                  continue;
               }

               game.effects.spawnTrail(this.aimPoint.x, this.aimPoint.y, this.rotation, projectile.posX, projectile.posY, projectile.rotation);
               projectile.markDestroyed();
               // From full, nine shots leave about 0.01 and the tenth goes to -0.1, which is
               // clamped to 0 and starts recharging (ignoring refill between shots).
               this.charge -= 0.11F;
               if (this.charge < 0.0F) {
                  this.charge = 0.0F;
                  this.recharging = true;
               }
               break;
            }
         }

         if (this.recharging) {
            this.frameIndex = 1;
         } else {
            this.frameIndex = 0;
         }
      }

   }

   @Override
   public PointF getTurretPosition(int index) {
      // Ignores index and returns the tmpPos object set 9 units above the center on y; the next
      // call overwrites it.
      tmpPos.set(this.posX, this.posY - 9.0F);
      return tmpPos;
   }

   @Override
   public void fireAt(Unit target, int turret) {
   }

   @Override
   public float getMaxRange() {
      return !this.wide ? 165.0F : 185.0F;
   }

   @Override
   public float getTurretTurnSpeed(int turret) {
      return 4.0F;
   }

   @Override
   public boolean hasWeapons() {
      // Projectiles are removed in update rather than through fireAt, which does nothing.
      return false;
   }

   @Override
   public boolean draw(float dt) {
      return super.draw(dt);
   }

   @Override
   public float getSightRange() {
      return this.charge != 1.0F ? this.charge : super.getSightRange();
   }

   public UnitType2 getUnitType() {
      return UnitType2.laserDefence;
   }

   @Override
   public boolean canAttackFlying() {
      return false;
   }

   @Override
   public float getBarrelLength(int turret) {
      return 1.0F;
   }
}
