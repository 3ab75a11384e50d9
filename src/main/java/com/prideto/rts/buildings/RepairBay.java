/*
 * A stationary repair structure. While built, alive and idle it adds delta to repairTimer, and
 * each time the total passes 40 it scans all units for the most damaged friendly one within 230
 * and starts repairing it. Arm animation uses two parallel arrays of six PointF, created in the
 * constructor and handed to BuilderUnit.updateArms and drawArms through getArmPoints and
 * getArmTargets. It has no weapons: its firing getters return 0 and fireAt throws. One static list
 * of reclaim and repair actions serves every instance, and drawOverlay draws the reach as a ring.
 */
package com.prideto.rts.buildings;

import android.graphics.PointF;
import android.graphics.Rect;

import com.prideto.rts.R;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.MathUtil;
import com.prideto.rts.engine.graphics.Sprite;
import com.prideto.rts.network.DataReader;
import com.prideto.rts.network.NetOutputStream;
import com.prideto.rts.pool.ShadowRenderer;
import com.prideto.rts.sound.Sounds;
import com.prideto.rts.combat.FrameSplitter;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitBuilder;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.UnitType2;
import com.prideto.rts.spatial.actions.ReclaimAction;
import com.prideto.rts.spatial.actions.RepairAction;
import com.prideto.rts.tank.BuilderUnit;

import java.io.IOException;
import java.util.ArrayList;

public class RepairBay extends BuildingUnit implements UnitBuilder {
   static Sprite repairBay = null;
   /**
    * The array is indexed by team colour index, and its last entry is shown when the bay has no
    * team.
    */
   static Sprite[] repairFrames = new Sprite[8];
   static Sprite deadRepairBay = null;
   float repairTimer;
   /**
    * getActions returns this same list object for every repair bay, so any change to it affects
    * all of them.
    */
   static ArrayList repairActions = new ArrayList();
   Rect frameRect = new Rect();
   Rect bounds = new Rect();
   PointF[] attachPoints = new PointF[6];
   /**
    * effectPoints is sized from attachPoints in the constructor, so the two arrays always have the
    * same length.
    */
   PointF[] effectPoints;

   static {
      repairActions.add(new ReclaimAction());
      repairActions.add(new RepairAction());
   }

   @Override
   public strictfp UnitType getType() {
      return this.getUnitType();
   }

   @Override
   public strictfp void writeState(NetOutputStream out) throws IOException {
      super.writeState(out);
   }

   @Override
   public strictfp void readState(DataReader reader) throws IOException {
      super.readState(reader);
   }

   public strictfp UnitType2 getUnitType() {
      return UnitType2.repairbay;
   }

   public static strictfp void loadSprites() {
      Game game = Game.getInstance();
      repairBay = game.renderer.loadSprite(R.drawable.repair_bay);
      deadRepairBay = game.renderer.loadSprite(R.drawable.repair_bay_dead);
      repairFrames = FrameSplitter.split(repairBay);
   }

   @Override
   public strictfp boolean onBuildAttempt() {
      Game game = Game.getInstance();
      // On destruction it spawns sparks, switches to the wreck sprite, stops colliding and plays
      // the explosion at volume 0.8, returning false.
      game.effects.spawnSparks(this.posX, this.posY, this.rotation);
      this.sprite = deadRepairBay;
      this.setFrame(0);
      this.collidable = false;
      game.sounds.playSoundAt(Sounds.buildingExplodeSound, 0.8F, this.posX, this.posY);
      return false;
   }

   @Override
   public strictfp Sprite getSprite() {
      return this.dead ? deadRepairBay : (this.team == null ? repairFrames[repairFrames.length - 1] : repairFrames[this.team.getColorIndex()]);
   }

   @Override
   public strictfp Sprite getShadowSprite() {
      return null;
   }

   public RepairBay(boolean flag) {
      super(flag);
      // This must come before the loop below, which fills both arrays by the same index.
      this.effectPoints = new PointF[this.attachPoints.length];
      this.sprite = repairBay;
      // setFromSize reads the static repairBay sprite, so loadSprites must have run before any bay
      // is built.
      this.setFromSize(repairBay);
      this.radius = 30.0F;
      this.selectionRadius = this.radius;
      this.maxHealth = 1000.0F;
      this.health = this.maxHealth;
      this.selectionRect.set(-1, -1, 1, 1);
      this.footprintRect.set(-1, -1, 1, 2);

      for(int i = 0; i < this.attachPoints.length; ++i) {
         this.attachPoints[i] = new PointF();
         this.effectPoints[i] = new PointF();
      }

   }

   @Override
   public strictfp int getReachBonus() {
      // The same 230 serves as the scan radius in update and as the drawn range ring.
      return 230;
   }

   @Override
   public strictfp float getRepairRate(Unit unit) {
      return 0.2F;
   }

   @Override
   public strictfp boolean canRepair(Unit unit) {
      return true;
   }

   @Override
   public strictfp void update(float delta) {
      super.update(delta);
      if (this.isBuilt() && !this.dead) {
         // The range is squared once so the scan can compare squared distances, here 230 * 230 =
         // 52900.
         float rangeSquared = this.getReachBonus() * this.getReachBonus();
         if (this.isIdle()) {
            // repairTimer keeps the fraction of delta, so short frames add up too.
            this.repairTimer += delta;
            // every 40 ticks pick the most damaged friendly unit in range
            if (this.repairTimer > 40) {
               // The timer resets to 0 in place of subtracting 40, so a total of 41.5 starts the
               // next count from 0 and not from 1.5.
               this.repairTimer = 0;
               Unit target = null;
               // This takes a snapshot of every unit, and count bounds the loop.
               Unit[] units = Unit.allUnits.toArray();
               int count = Unit.allUnits.size();
               // -1 means no candidate yet, so the first match always wins and later units replace
               // it only with strictly lower health, which keeps the earlier unit on a tie.
               float lowestHealth = -1.0F;

               for(int i = 0; i < count; ++i) {
                  Unit candidate = units[i];
                  // A unit qualifies when it is alive, on the same team, below full health, not
                  // the bay itself, repairable and strictly inside the range.
                  if (!candidate.dead && candidate.team == this.team && candidate.health < candidate.maxHealth && candidate != this && this.canRepair(candidate) && MathUtil.distanceSq(this.posX, this.posY, candidate.posX, candidate.posY) < rangeSquared && (lowestHealth == -1.0F || lowestHealth > candidate.health)) {
                     lowestHealth = candidate.health;
                     target = candidate;
                  }
               }

               if (target != null) {
                  this.startRepair(target);
               }
            }
         }

         if (!this.dead) {
            // Arms update on every tick the bay is built and alive, whether or not a new target
            // was picked.
            BuilderUnit.updateArms(delta, this);
         }
      }

   }

   @Override
   public strictfp boolean draw(float delta) {
      boolean drawn = super.draw(delta);
      if (!this.dead) {
         // The arms are drawn after the body, and only while the bay is alive.
         BuilderUnit.drawArms(delta, this);
      }

      return drawn;
   }

   @Override
   public strictfp boolean hasWeapons() {
      return false;
   }

   @Override
   public strictfp void fireAt(Unit target, int index) {
      throw new RuntimeException("Unit cannot shoot");
   }

   @Override
   public strictfp float getMaxRange() {
      return 0.0F;
   }

   @Override
   public strictfp float getShootDelay(int index) {
      return 0.0F;
   }

   @Override
   public strictfp float getTurretTurnSpeed(int index) {
      return 0.0F;
   }

   @Override
   public strictfp PointF getMuzzlePosition(int index) {
      // The muzzle sits 33 above the turret position, and the result is written into tempPoint,
      // which the next call overwrites.
      PointF attachPoint = this.getTurretPosition(index);
      float x = attachPoint.x + 0.0F;
      float y = attachPoint.y - 33.0F;
      tempPoint.set(x, y);
      return tempPoint;
   }

   @Override
   public strictfp ArrayList getActions() {
      return repairActions;
   }

   @Override
   public strictfp PointF[] getArmPoints() {
      return this.attachPoints;
   }

   @Override
   public strictfp PointF[] getArmTargets() {
      return this.effectPoints;
   }

   @Override
   public strictfp void drawOverlay(float delta) {
      super.drawOverlay(delta);
      ShadowRenderer.drawRangeRing(this, this.getReachBonus());
   }
}
