/*
 * Headquarters structure that grants income, animates, fights and produces builders. While built
 * and alive, each update steps a rotation animation through frames 1-2-3-2-1-0 and pays the team
 * 10 credits per 40 accumulated time units. It fires arcing incendiary projectiles. Incoming
 * damage is capped at 2000 per hit. On destruction it becomes a non-collidable wreck.
 */
package com.prideto.rts.buildings;

import android.graphics.Color;

import com.prideto.rts.R;
import com.prideto.rts.combat.FrameSplitter;
import com.prideto.rts.combat.Projectile;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.UnitType2;
import com.prideto.rts.spatial.actions.QueueUnitAction;
import com.prideto.rts.spatial.actions.SetRallyAction;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.MathUtil;
import com.prideto.rts.engine.graphics.Sprite;
import com.prideto.rts.network.DataReader;
import com.prideto.rts.network.NetOutputStream;
import com.prideto.rts.sound.Sounds;

import java.io.IOException;
import java.util.ArrayList;

public class CommandCenter extends Structure {
   static Sprite baseImage = null;
   static Sprite baseDeadImage = null;
   /**
    * One frame per team colour, chosen by getSprite through the team's colour index.
    */
   static Sprite[] baseImages = new Sprite[8];
   /**
    * Serialized so that the income cycle resumes at the same point after state is read back.
    */
   float spawnTimer;
   /**
    * Static and built once, so every command centre returns this very list from getActions.
    */
   static ArrayList producibleUnits = new ArrayList();
   float rotationTimer = 20.0F;
   int rotationStage = 0;

   @Override
   public strictfp UnitType getType() {
      return this.getUnitType();
   }

   @Override
   public strictfp void writeState(NetOutputStream out) throws IOException {
      // readState reads the float first as well, and both rely on this order.
      out.writeFloat(this.spawnTimer);
      super.writeState(out);
   }

   @Override
   public strictfp void readState(DataReader in) throws IOException {
      this.spawnTimer = in.readFloat();
      super.readState(in);
   }

   public static strictfp void loadImages2() {
      Game game = Game.getInstance();
      baseImage = game.renderer.loadSprite(R.drawable.base);
      baseDeadImage = game.renderer.loadSprite(R.drawable.base_dead);
      baseImages = FrameSplitter.split(baseImage);
   }

   public strictfp UnitType2 getUnitType() {
      return UnitType2.commandCenter;
   }

   @Override
   public strictfp boolean onBuildAttempt() {
      Game game = Game.getInstance();
      game.effects.spawnSparks(this.posX, this.posY, this.rotation);
      this.sprite = baseDeadImage;
      this.setFrame(0);
      this.collidable = false;
      game.sounds.playSoundAt(Sounds.buildingExplodeSound, 0.8F, this.posX, this.posY);
      return true;
   }

   @Override
   public strictfp Sprite getSprite() {
      // While alive it dereferences team, so a living command centre needs a team.
      return this.dead?baseDeadImage:baseImages[this.team.getColorIndex()];
   }

   @Override
   public strictfp Sprite getShadowSprite() {
      return null;
   }

   public CommandCenter(boolean flag) {
      super(flag);
      this.sprite = baseImage;
      this.setWidth(53);
      this.setHeight(68);
      this.radius = 30.0F;
      this.selectionRadius = this.radius;
      this.maxHealth = 3000.0F;
      this.health = this.maxHealth;
      this.selectionRect.set(-1, -1, 1, 1);
      // The footprint goes one tile lower than the selection rectangle.
      this.footprintRect.set(-1, -1, 1, 2);
   }

   @Override
   public strictfp void update(float delta) {
      super.update(delta);
      if(this.isBuilt() && !this.dead) {
         // Trace: each expiry, 5 units apart, raises the stage through 1..6, giving frames 1,2,3,
         // then 6-4=2, 1, 0. Stage 7 resets to 0 with frame 0 and a 70-unit pause. The first step
         // happens after 20 units.
         this.rotationTimer = MathUtil.countDown(this.rotationTimer, delta);
         if(this.rotationTimer == 0.0F) {
            this.rotationTimer = 5.0F;
            ++this.rotationStage;
            if(this.rotationStage > 6) {
               this.rotationStage = 0;
               this.rotationTimer = 70.0F;
            }

            if(this.rotationStage <= 3) {
               this.frameIndex = this.rotationStage;
            } else {
               this.frameIndex = 6 - this.rotationStage;
            }
         }

         this.spawnTimer += delta;
         // Subtracting rather than zeroing keeps the leftover: 41.5 becomes 1.5 with 10 credits
         // paid. Only one payout happens per update, however large delta is.
         if(this.spawnTimer > 40.0F) {
            this.spawnTimer -= 40.0F;
            this.team.addCredits(10);
         }
      }

   }

   @Override
   public strictfp void fireAt(Unit target, int weaponIndex) {
      // The weapon index is ignored: each shot comes from the building centre with the same
      // settings.
      Projectile projectile = Projectile.create(this, this.posX, this.posY);
      projectile.color = Color.argb(255, 230, 230, 50);
      projectile.damage = 70.0F;
      projectile.target = target;
      projectile.lifetime = 180.0F;
      projectile.speed = 3.0F;
      projectile.arcs = true;
      projectile.targetRadius = true;
      projectile.isIncendiary = true;
      Game.getInstance().sounds.playSoundAt(Sounds.missileFireSound, 0.8F, this.posX, this.posY);
   }

   @Override
   public strictfp float getMaxRange() {
      return 280.0F;
   }

   @Override
   public strictfp float getShootDelay(int weaponIndex) {
      return 70.0F;
   }

   @Override
   public strictfp float getTurretTurnSpeed(int weaponIndex) {
      return 999.0F;
   }

   @Override
   public strictfp boolean returnsTurretsToIdle() {
      return false;
   }

   @Override
   public strictfp boolean hasWeapons() {
      return true;
   }

   @Override
   public strictfp ArrayList getActions() {
      return producibleUnits;
   }

   @Override
   public strictfp float adjustDamage(Unit source, float damage, Projectile projectile) {
      // The cap applies before the parent's adjustments: a 5000 hit is handled as 2000.
      damage = damage > 2000.0F?2000.0F:damage;
      return super.adjustDamage(source, damage, projectile);
   }

   static {
      // Rally comes first, then the builder.
      producibleUnits.add(new SetRallyAction());
      producibleUnits.add(new QueueUnitAction(UnitType2.builder));
   }
}
