/*
 * Sprites load once into a static sheet that FrameSplitter cuts by team colour. Each instance
 * animates through getSpriteRect, which picks a horizontal slice by frame: frames 0 and 1
 * alternate on each tick the unit moved, and frame 2 shows while animationTime, set to 4 by
 * fireAt, counts down. Each hit deals 14 damage from up to 43 away, with a shoot delay of 17. When
 * it dies it spawns blood, plays a sound, reports the kill and returns false.
 */
package com.prideto.rts.units;

import android.graphics.PointF;
import android.graphics.Rect;

import com.prideto.rts.R;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.MathUtil;
import com.prideto.rts.effects.ParticleType;
import com.prideto.rts.effects.Quality;
import com.prideto.rts.engine.graphics.Sprite;
import com.prideto.rts.sound.Sounds;
import com.prideto.rts.combat.Effects;
import com.prideto.rts.combat.FrameSplitter;
import com.prideto.rts.combat.Projectile;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitStatus;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.UnitType2;
import com.prideto.rts.tank.LandUnit;

/**
 * Land unit that cannot move (canMove is false) and can target both air and ground. It fights in
 * melee: damage is applied directly when it fires.
 */
public class Ladybug extends LandUnit {
   static Sprite deadImage = null;
   static Sprite sprites = null;
   static Sprite unusedSprite = null;
   /**
    * The array is replaced by FrameSplitter output in loadSprites.
    */
   static Sprite[] directionSprites = new Sprite[8];
   int frame = 0;
   float animationTime = 0.0F;
   Rect frameRect = new Rect();
   Rect bounds = new Rect();

   public UnitType2 getType() {
      return UnitType2.ladybug;
   }

   public static void loadSprites() {
      sprites = Game.getInstance().renderer.loadSprite(R.drawable.ladybug);
      directionSprites = FrameSplitter.split(sprites);
   }

   @Override
   public Sprite getSprite() {
      // The sprite index is the team's colour index, within the array FrameSplitter returned.
      return this.dead ? deadImage : directionSprites[this.team.getColorIndex()];
   }

   @Override
   public Sprite getShadowSprite() {
      return null;
   }

   @Override
   public Sprite getTurretSprite(int index) {
      return null;
   }

   @Override
   public boolean die() {
      Game game = Game.getInstance();
      game.effects.spawnParticle(this.posX, this.posY, this.rotation, ParticleType.blood, false, Quality.high);
      game.sounds.playSoundAt(Sounds.bugDieSound, 0.8F, this.posX, this.posY);
      Effects.onUnitKilled(this, 1);
      return false;
   }

   public Ladybug(boolean flag) {
      super(flag);
      this.setWidth(17);
      this.setHeight(26);
      this.radius = 5.0F;
      // The selection radius is 3 larger than the collision radius, 8 against 5.
      this.selectionRadius = this.radius + 3.0F;
      this.maxHealth = 130.0F;
      this.health = this.maxHealth;
      // sprites is null until loadSprites has run.
      this.sprite = sprites;
      this.fireMode = UnitStatus.outOfRange;
   }

   @Override
   public Rect getSpriteRect(boolean flag) {
      // Frames sit side by side in one row, so frame 2 starts at x = 2 * width.
      int left = this.frame * this.width;
      // The slice always starts at the top of the sheet and is one frame high.
      this.frameRect.set(left, 0, left + this.width, this.height);
      return this.frameRect;
   }

   @Override
   public void update(float delta) {
      super.update(delta);
      // alternate between the two walking frames
      if (this.movedThisFrame) {
         // The frame toggles once per tick of movement, so walking flips between 0 and 1 every
         // tick.
         if (this.frame == 0) {
            this.frame = 1;
         } else {
            this.frame = 0;
         }
      }

      // hold the attack frame until the timer runs out
      if (this.animationTime != 0.0F) {
         // This runs after the walk toggle, so frame 2 replaces any walking frame for as long as
         // the timer is non-zero.
         this.animationTime = MathUtil.countDown(this.animationTime, delta);
         this.frame = 2;
      }

   }

   @Override
   public void fireAt(Unit target, int index) {
      Projectile.dealDamage(this, target, 14.0F, null);
      // Setting 4 starts the attack-frame hold that update counts down.
      this.animationTime = 4.0F;
      PointF firePoint = this.getMuzzlePosition(index);
      // The attack sound plays at the muzzle position at volume 0.3.
      Game.getInstance().sounds.playSoundAt(Sounds.bugAttackSound, 0.3F, firePoint.x, firePoint.y);
   }

   @Override
   public float getMaxRange() {
      return 43.0F;
   }

   @Override
   public float getShootDelay(int index) {
      return 17.0F;
   }

   @Override
   public float getMaxSpeed() {
      return 1.7F;
   }

   @Override
   public float getTurnSpeed() {
      return 5.5F;
   }

   @Override
   public float getTurretTurnSpeed(int index) {
      return 99.0F;
   }

   @Override
   public boolean draw(float delta) {
      return super.draw(delta);
   }

   @Override
   public float getAcceleration() {
      return 0.07F;
   }

   @Override
   public float getDeceleration() {
      return 0.12F;
   }

   /**
    * Together with canAttackLand, this lets it pick both flying and ground targets.
    */
   @Override
   public boolean canAttackFlying() {
      return true;
   }

   @Override
   public boolean canMove() {
      return false;
   }

   @Override
   public float getBarrelLength(int index) {
      return 7.0F;
   }

   @Override
   public boolean canAttackLand() {
      return true;
   }
}
