/*
 * Base class for combat units, covering order handling, steering, pathing, aiming, firing,
 * collision and drawing. Each update() call counts down timers and lets updateOrders act on the
 * head of a fixed 30-slot order queue. updateOrders picks a target through updateTurrets and then
 * steers through updateMovement. update() then turns speed or momentum plus any pending push into
 * a new position, which applyMovement checks against blocked tiles. A path is either one straight
 * point written directly, or a PathRequest sent to the PathGrid and picked up by collectPath on a
 * later update into a recycled pool of 120 PathPoint objects. Followers with a leader steer toward
 * the leader's path points plus their own offsets. writeState and readState must keep one field
 * order.
 */
package com.prideto.rts.spatial;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.prideto.rts.engine.Entity;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.MathUtil;
import com.prideto.rts.engine.OrderLink;
import com.prideto.rts.engine.TimingStat;
import com.prideto.rts.engine.effects.GroundEffects;
import com.prideto.rts.effects.Particle;
import com.prideto.rts.effects.ParticleType;
import com.prideto.rts.effects.Quality;
import com.prideto.rts.engine.graphics.SmoothPaint;
import com.prideto.rts.engine.graphics.Sprite;
import com.prideto.rts.network.DataReader;
import com.prideto.rts.engine.network.GameLog;
import com.prideto.rts.network.NetOutputStream;
import com.prideto.rts.engine.pathfinding.PathGrid;
import com.prideto.rts.engine.pathfinding.PathRequest;
import com.prideto.rts.engine.pathfinding.PathStep;
import com.prideto.rts.sound.Sounds;
import com.prideto.rts.combat.Effects;
import com.prideto.rts.game.Team;
import com.prideto.rts.ai.Base;
import com.prideto.rts.ai.UnitGroup;
import com.prideto.rts.game.map.GameMap;
import com.prideto.rts.game.map.MapTile;
import com.prideto.rts.spatial.actions.Action;
import com.prideto.rts.spatial.actions.PlaceBuildingAction;
import com.prideto.rts.spatial.actions.PopupAction;
import com.prideto.rts.buildings.BuildingUnit;

import java.io.IOException;
import java.util.LinkedList;

public abstract class CombatUnit extends BasicUnit {
   static final boolean DEBUG = false;
   static final boolean TRACE = false;
   private static float DEFAULT_RANGE = 500.0F;
   /**
    * Shared visitor passed to unitGrid.queryRadius by updateAllCollisions for every unit that
    * moved; a single static instance serves all units.
    */
   public static EntityVisitor visitor = new UnitCollisionVisitor();
   /**
    * Two shared target searches used by updateTurrets: the counting search runs first, and the
    * nearest search runs only if the counting search reports a nonzero found count.
    */
   public static TargetFinder COUNTING_SEARCH = new TargetFinder(true);
   public static TargetFinder NEAREST_SEARCH = new TargetFinder(false);
   static Paint debugPaint = new Paint();
   /**
    * Shared scratch points returned by getMuzzlePosition, getTurretPosition and
    * getTurretTargetPosition. Each call overwrites the same object, so callers must read or copy
    * the values before the next call of the same method on any unit.
    */
   protected static PointF tmpOut = new PointF();
   protected static PointF tmpPos = new PointF();
   protected static PointF tmpTarget = new PointF();
   static Rect tmpRect = new Rect();
   /**
    * Time spent with movement being corrected against blocked tiles. It grows by dtime on each
    * corrected move and drops to zero on an uncorrected one. updateMovement treats a value above 1
    * as a follower being stuck.
    */
   private float stuckTime;
   /**
    * While nonzero, a follower stops steering at its leader and paths on its own. It only counts
    * down on updates where speed is nonzero, so a stopped unit keeps it.
    */
   private float blockedTime;
   /**
    * Time a follower has waited while its leader had no order. After 300 it widens the arrival
    * radius for move orders. Only clearOrders resets it.
    */
   private float waitTime;
   /**
    * Unit that the turrets aim at and fire on. It is set from an attack order in range, or by the
    * target searches, and it is cleared when isValidTarget rejects it.
    */
   Unit passiveTarget;
   /**
    * Delay before the next independent target search. An attack order in range sets it to 10 so
    * the order's target is kept without an immediate search.
    */
   private float targetRetryTimer;
   private float repairTimer;
   /**
    * True only on updates where a repair or reclaim order is in reach and facing its target.
    * getRepairTarget requires it.
    */
   private boolean waypointActive;
   /**
    * Set each update before steering. When true and no path point exists, the unit drives straight
    * at moveTargetX/Y instead of waiting for a path.
    */
   private boolean pathingDirect;
   /**
    * Recomputed on every updateOrders call. When false, updateMovement skips steering and speed
    * approaches zero.
    */
   private boolean hasMoveTarget;
   private float moveTargetX;
   private float moveTargetY;
   private float lastTargetX;
   private float lastTargetY;
   /**
    * Throttle on new path requests. Each request sets it to 500, it counts down by dtime, and
    * clearPath resets it to zero so the next update may request again.
    */
   private float pathingDelay;
   /**
    * Set when a path was cut short, either by the 120-point pool or by the 60-unit step out of a
    * blocked tile. While set, reaching the last point does not complete a move order.
    */
   private boolean pathTruncated;
   /**
    * Time a follower has spent following without getting close to its target. Above 300 it forces
    * an independent path, and above 10 it does so when the follower is also stuck.
    */
   private float leaderTimer;
   protected Sprite sprite;
   protected Sprite shadowSprite;
   public float stateTime;
   public Unit blocker;
   public int groupId;
   public CombatUnit leader;
   public boolean useDirectRoute;
   public boolean holdPosition;
   public boolean movedThisFrame;
   public UnitGroup group;
   public Base base;
   /**
    * Number of queued orders in the orders array. Slot 0 is the current order, and the count never
    * exceeds 29.
    */
   private int waypointCount = 0;
   /**
    * Preallocated order slots that completeOrder rotates, so Order objects are reused instead of
    * created.
    */
   private Order[] orders = new Order[30];
   public UnitStatus fireMode;
   public boolean stationary;
   /**
    * Offset added to the leader's position or path point to give a follower its own spot.
    * pathOffsetZ is the body angle the follower turns to once it arrives.
    */
   public float pathOffsetX;
   public float pathOffsetY;
   public float pathOffsetZ;
   /**
    * Tick value written to the stream and read by followers. They trust this unit's path points
    * only while game.tick is within 950 of it.
    */
   public int pathTick;
   /**
    * Pool of 120 preallocated path points. Entries from 0 to pathCount-1 are the remaining path,
    * and index 0 is the next point.
    */
   private PathPoint[] pathPoints;
   private int pathCount;
   /**
    * Path length at the moment the path was built. savedPathCount minus pathCount gives how many
    * points have been consumed; followers use this to decide which of the leader's points to use.
    */
   private int savedPathCount;
   protected Paint ghostPaint;
   private PointF tempPoint;
   /**
    * Pending asynchronous path request. It is non-null from moveTo until collectPath receives a
    * result.
    */
   PathRequest pathRequest;
   protected Paint shapePaint;

   /**
    * Allocates every order slot and path point up front, so nothing is allocated for them during
    * play. Anti-aliasing on shapePaint follows the game settings when the unit is created.
    */
   public CombatUnit(boolean plan) {
      super(plan);
      this.fireMode = UnitStatus.onlyInRange;
      this.stationary = false;
      this.pathOffsetX = 0.0F;
      this.pathOffsetY = 0.0F;
      this.pathOffsetZ = 0.0F;
      this.pathTick = 0;
      this.pathPoints = new PathPoint[120];
      this.pathCount = 0;
      this.savedPathCount = 0;
      this.ghostPaint = new Paint();
      this.tempPoint = new PointF();
      this.pathRequest = null;

      int s;
      // Fills all 30 slots, including slots beyond waypointCount, so rotation in completeOrder
      // always moves real objects.
      for(s = 0; s < 30; ++s) {
         this.orders[s] = new Order();
      }

      for(s = 0; s < 120; ++s) {
         this.pathPoints[s] = new PathPoint(this);
      }

      this.shapePaint = new SmoothPaint();
      if (Game.getInstance().settings.antiAlias) {
         this.shapePaint.setAntiAlias(true);
         this.shapePaint.setFilterBitmap(true);
         this.shapePaint.setDither(true);
      }

   }

   /**
    * Serializes the unit. The order of writes must match readState exactly, including the unused
    * order slots and all 120 path points. The superclass state is written last.
    */
   @Override
   public strictfp void writeState(NetOutputStream out) throws IOException {
      out.writeFloat(this.stuckTime);
      out.writeFloat(this.blockedTime);
      out.writeFloat(this.turretCooldown[0]);
      out.writeInt(this.waypointCount);

      for(int x = 0; x < 30; ++x) {
         this.orders[x].writeTo(out);
      }

      out.writeEnum(this.fireMode);
      // A dead passive target is written as null, so the reader never tries to resolve a removed
      // unit.
      Unit trg = this.passiveTarget;
      if (trg != null && trg.dead) {
         out.writeEntity((Unit)null);
      } else {
         out.writeEntity(trg);
      }

      out.writeFloat(this.targetRetryTimer);
      out.writeFloat(this.repairTimer);
      out.writeFloat(this.stateTime);
      out.writeBoolean(this.hasMoveTarget);
      out.writeFloat(this.moveTargetX);
      out.writeFloat(this.moveTargetY);
      out.writeFloat(this.pathingDelay);
      out.writeEntity(this.leader);
      out.writeBoolean(this.useDirectRoute);
      out.writeBoolean(this.holdPosition);
      out.writeBoolean(this.stationary);
      out.writeFloat(this.pathOffsetX);
      out.writeFloat(this.pathOffsetY);
      out.writeFloat(this.pathOffsetZ);
      out.writeInt(this.pathTick);
      out.writeInt(this.groupId);
      // Writes the path point count ahead of the points, so readers of newer streams can check it
      // against their pool size.
      out.writeInt(120);

      for(int i = 0; i < 120; ++i) {
         this.pathPoints[i].writeTo(out);
      }

      out.writeInt(this.pathCount);
      out.writeInt(this.savedPathCount);
      // Data version byte. It tells readState which trailing fields follow (version 3 means all of
      // them).
      out.writeByte(3);
      out.writeFloat(this.lastTargetX);
      out.writeFloat(this.lastTargetY);
      out.writeFloat(this.leaderTimer);
      out.writeFloat(this.waitTime);
      out.writeBoolean(this.pathTruncated);
      super.writeState(out);
   }

   /**
    * Restores state written by writeState, rejecting order or path counts that do not fit the
    * fixed arrays with an IOException. Entity references are resolved only after the superclass
    * state is read.
    */
   @Override
   public strictfp void readState(DataReader is) throws IOException {
      this.stuckTime = is.readFloat();
      this.blockedTime = is.readFloat();
      this.turretCooldown[0] = is.readFloat();
      int orderCount = is.readInt();
      // The order count must be below 30, the same bound addOrder keeps by capping waypointCount
      // at 29.
      if (orderCount < 0 || orderCount >= this.orders.length) {
         throw new IOException("Invalid order count: " + orderCount);
      }

      this.waypointCount = orderCount;

      int s;
      for(s = 0; s < 30; ++s) {
         this.orders[s].readFrom(is);
      }

      this.fireMode = (UnitStatus)is.readEnum(UnitStatus.class);
      // The passive target arrives as an id and is not looked up until after super.readState, once
      // dead is known.
      long trgId = is.readLong();
      this.targetRetryTimer = is.readFloat();
      this.repairTimer = is.readFloat();
      this.stateTime = is.readFloat();
      this.hasMoveTarget = is.readBoolean();
      this.moveTargetX = is.readFloat();
      this.moveTargetY = is.readFloat();
      this.pathingDelay = is.readFloat();
      this.leader = (CombatUnit)is.readUnit();
      this.useDirectRoute = is.readBoolean();
      this.holdPosition = is.readBoolean();
      this.stationary = is.readBoolean();
      this.pathOffsetX = is.readFloat();
      this.pathOffsetY = is.readFloat();
      this.pathOffsetZ = is.readFloat();
      this.pathTick = is.readInt();
      // Streams older than version 18 carry no group id, so groupId keeps its current value.
      if (is.getVersion() >= 18) {
         this.groupId = is.readInt();
      }

      int c;
      // From stream version 21 the point count is stored first and checked against the pool. Older
      // streams hold exactly 60 points with no count.
      if (is.getVersion() >= 21) {
         c = is.readInt();
         if (c < 0 || c > this.pathPoints.length) {
            throw new IOException("Invalid path point count: " + c);
         }

         for(int i = 0; i < c; ++i) {
            this.pathPoints[i].readFrom(is);
         }
      } else {
         for(c = 0; c < 60; ++c) {
            this.pathPoints[c].readFrom(is);
         }
      }

      int activePathCount = is.readInt();
      if (activePathCount < 0 || activePathCount > this.pathPoints.length) {
         throw new IOException("Invalid path count: " + activePathCount);
      }

      this.pathCount = activePathCount;
      this.savedPathCount = is.readInt();
      // Each data version adds fields at the end: 1 adds the last target, 2 the leader and wait
      // timers, 3 the truncation flag. Fields from versions not present keep their current values.
      byte dataVersion = is.readByte();
      if (dataVersion >= 1) {
         this.lastTargetX = is.readFloat();
         this.lastTargetY = is.readFloat();
      }

      if (dataVersion >= 2) {
         this.leaderTimer = is.readFloat();
         this.waitTime = is.readFloat();
      }

      if (dataVersion >= 3) {
         this.pathTruncated = is.readBoolean();
      }

      super.readState(is);
      // Dead units skip resolving the target and the order links. Links are restored only for
      // slots within waypointCount, since the other slots hold stale data.
      if (!this.dead) {
         this.passiveTarget = Entity.findById(trgId, false);

         for(s = 0; s < 30; ++s) {
            if (s < this.waypointCount) {
               this.orders[s].restoreLink();
            }
         }
      }

      // Sprites are fetched again after loading, as in setTeam, because the team may have changed.
      this.refreshSprites();
   }

   /**
    * Changing the team fetches the body and shadow sprites again.
    */
   @Override
   public strictfp void setTeam(Team input) {
      super.setTeam(input);
      this.refreshSprites();
   }

   public strictfp void refreshSprites() {
      this.sprite = this.getSprite();
      this.shadowSprite = this.getShadowSprite();
   }

   public strictfp Sprite getExtraSprite() {
      return null;
   }

   /**
    * Per-update step: counts down timers, returns idle turrets to rest, runs order logic unless
    * disabled, cools weapons, then integrates motion and pending push and hands the new position
    * to applyMovement.
    */
   @Override
   public strictfp void update(float dtime) {
      super.update(dtime);
      Game game = Game.getInstance();
      this.movedThisFrame = false;
      // directMoveTimer counts down to zero. While it is nonzero, applyMovement skips tile
      // blocking and updateMovement steers straight at the move target.
      if (this.directMoveTimer != 0.0F) {
         this.directMoveTimer = MathUtil.countDown(this.directMoveTimer, dtime);
      }

      if (this.isActive() && !this.dead) {
         float nx = this.posX;
         float ny = this.posY;
         int turretAmount = this.getTurretCount();

         // A turret away from its idle direction counts its idle timer down. Once the timer
         // reaches zero it turns back. When turnTurretTo reports no remaining angle, the timer is
         // reset to 20. Aiming code sets it to 70 to delay the return.
         for(int i = 0; i < turretAmount; ++i) {
            float idleDir = this.getTurretIdleDir(i);
            if (this.turretDir[i] != idleDir) {
               this.turretIdleTimer[i] = MathUtil.countDown(this.turretIdleTimer[i], dtime);
               if (this.turretIdleTimer[i] == 0.0F && this.returnsTurretsToIdle() && this.turnTurretTo(dtime, idleDir, i) == 0.0F) {
                  this.turretIdleTimer[i] = 20.0F;
               }
            }
         }

         // A disabled unit skips updateOrders, which also skips target search, aiming, firing and
         // setting speed. Existing speed still moves it.
         if (!this.isDisabled()) {
            this.updateOrders(dtime);
         }

         for(int i = 0; i < turretAmount; ++i) {
            if (this.turretCooldown[i] != 0.0F) {
               this.turretCooldown[i] = MathUtil.countDown(this.turretCooldown[i], dtime);
            }
         }

         // A momentum unit whose velocity is not yet zero keeps moving even when speed is zero.
         boolean momentum = this.usesMomentum();
         boolean drifting = momentum && (this.velocityX != 0.0F || this.velocityY != 0.0F);
         if ((this.speed != 0.0F || drifting) && this.canMove()) {
            float moveDir = this.dir;
            // A strafing unit moves along targetDir, the angle turnBodyTo last aimed at, rather
            // than the way the body faces.
            if (this.canStrafe()) {
               moveDir = this.targetDir;
            }

            // Without momentum, displacement is the facing vector times maxSpeed times the speed
            // factor times dtime. For example, maxSpeed 2, speed 0.5 and dtime 1 moves 1 unit.
            if (!momentum) {
               nx = MathUtil.cos(moveDir) * this.getMaxSpeed() * this.speed * dtime + nx;
               ny = MathUtil.sin(moveDir) * this.getMaxSpeed() * this.speed * dtime + ny;
            } else {
               float maxSpeed = this.getMaxSpeed();
               float acceleration;
               float targetVelX;
               float targetVelY;
               // The target velocity is the full-speed vector while speed is nonzero, or zero
               // (using deceleration) to coast to a stop. Both rates are scaled by 1.41.
               if (this.speed != 0.0F) {
                  acceleration = this.getAcceleration() * 1.41F;
                  targetVelX = MathUtil.cos(moveDir) * maxSpeed * this.speed;
                  targetVelY = MathUtil.sin(moveDir) * maxSpeed * this.speed;
               } else {
                  acceleration = this.getDeceleration() * 1.41F;
                  targetVelX = 0.0F;
                  targetVelY = 0.0F;
               }

               // Velocity snaps to the target once it is within one acceleration step; otherwise
               // it moves toward the target by acceleration times dtime. For example, from (0,0)
               // toward (3,0) with acceleration 1.41 and dtime 1, it goes 1.41, then 2.82, then
               // snaps to 3 because 0.18 squared is below 1.99.
               if (MathUtil.distanceSq(this.velocityX, this.velocityY, targetVelX, targetVelY) < acceleration * acceleration) {
                  this.velocityX = targetVelX;
                  this.velocityY = targetVelY;
               } else {
                  float accelDir = MathUtil.angleTo(this.velocityX, this.velocityY, targetVelX, targetVelY);
                  this.velocityX += MathUtil.cos(accelDir) * acceleration * dtime;
                  this.velocityY = MathUtil.sin(accelDir) * acceleration * dtime + this.velocityY;
               }

               nx += this.velocityX * dtime;
               ny = this.velocityY * dtime + ny;
            }

            this.movedThisFrame = true;
         }

         // Push from collisions is applied once and zeroed, so overlap correction does not build
         // up across updates.
         if (this.pushX != 0.0F || this.pushY != 0.0F) {
            nx += this.pushX;
            ny += this.pushY;
            this.pushX = 0.0F;
            this.pushY = 0.0F;
            this.movedThisFrame = true;
         }

         // Position only changes through applyMovement, so tile blocking and fog reveal apply to
         // every kind of motion.
         if (this.movedThisFrame && this.canMove()) {
            this.applyMovement(dtime, game, nx, ny);
         }
      }
   }

   // Moves to (nx, ny), sliding along blocked tiles; 0.05F converts world units to tiles of 20.
   private strictfp void applyMovement(float dtime, Game game, float nx, float ny) {
      // Positions are converted to tile coordinates here. The tile checks and TileRaycast work in
      // tile units, and the result is scaled back by 20.
      float ox = 0.05F * this.posX;
      float oy = 0.05F * this.posY;
      float nx2 = nx * 0.05F;
      float ny2 = ny * 0.05F;
      PointF out = null;
      int oldTileX = MathUtil.floorToInt(ox);
      int oldTileY = MathUtil.floorToInt(oy);
      int nextX = MathUtil.floorToInt(nx2);
      int nextY = MathUtil.floorToInt(ny2);
      // No correction is needed when the unit stays in its tile, when a direct-move timer is
      // running, or when the destination tile is open.
      if (oldTileX == nextX && oldTileY == nextY || this.directMoveTimer != 0.0F || !game.pathGrid.isBlocked(this.getMovementType(), nextX, nextY)) {
         out = null;
      } else {
         // For a diagonal tile crossing, if both side tiles are blocked the unit is held at its
         // old position. Otherwise each blocked side tile is resolved before the destination tile,
         // so the unit cannot cut a blocked corner.
         if (oldTileX != nextX && oldTileY != nextY) {
            if (game.pathGrid.isBlocked(this.getMovementType(), oldTileX, nextY) && game.pathGrid.isBlocked(this.getMovementType(), nextX, oldTileY)) {
               this.tempPoint.set(ox, oy);
               out = this.tempPoint;
            }

            if (out == null && game.pathGrid.isBlocked(this.getMovementType(), oldTileX, nextY)) {
               out = TileRaycast.resolveBlockedEdge(this.getMovementType(), ox, oy, nx2, ny2, oldTileX, nextY);
            }

            if (out == null && game.pathGrid.isBlocked(this.getMovementType(), nextX, oldTileY)) {
               out = TileRaycast.resolveBlockedEdge(this.getMovementType(), ox, oy, nx2, ny2, nextX, oldTileY);
            }
         }

         if (out == null) {
            out = TileRaycast.resolveBlockedEdge(this.getMovementType(), ox, oy, nx2, ny2, nextX, nextY);
         }
      }

      boolean corrected = false;
      // The correction is skipped when the unit already stands on a blocked tile and the next tile
      // is not impassable, so a unit caught inside a blocked tile can still walk out.
      if (out != null && !(game.pathGrid.isBlocked(this.getMovementType(), oldTileX, oldTileY) && !game.pathGrid.isImpassable(this.getMovementType(), nextX, nextY))) {
         nx = out.x * 20.0F;
         ny = out.y * 20.0F;
         corrected = true;
      }

      // Only corrected moves add to stuckTime; any free move resets it. updateMovement reads it to
      // detect followers pinned against terrain.
      if (corrected) {
         this.stuckTime += dtime;
      } else {
         this.stuckTime = 0.0F;
      }

      int newXTile = MathUtil.floorToInt(0.05F * nx);
      int newYTile = MathUtil.floorToInt(0.05F * ny);
      // Fog is revealed only when the tile changes, not on every small move.
      if (oldTileX != newXTile || oldTileY != newYTile) {
         this.revealFog();
      }

      this.posX = nx;
      this.posY = ny;
   }

   /**
    * Resolves overlaps between all units. It runs in two passes so that blockers set in the second
    * pass, which marks both units of a pair, are not wiped by a later unit's reset.
    */
   public static strictfp void updateAllCollisions(float dtime) {
      Game game = Game.getInstance();
      game.profiler.start(TimingStat.update_do_all_collisions);
      Unit[] eA = Unit.allUnits.getArray();
      int eac = Unit.allUnits.size();

      int pos;
      for(pos = 0; pos < eac; ++pos) {
         if (eA[pos] instanceof CombatUnit) {
            ((CombatUnit)eA[pos]).blocker = null;
         }
      }

      for(pos = 0; pos < eac; ++pos) {
         if (eA[pos] instanceof CombatUnit) {
            CombatUnit combatUnit = (CombatUnit)eA[pos];
            if (combatUnit.movedThisFrame && combatUnit.canMove()) {
               // The query reaches 45 units past the unit's own radius, which gives the visitor
               // room to find any other unit whose radius adds up to an overlap.
               float searchRadius = combatUnit.radius + 45.0F;
               game.unitGrid.queryRadius(combatUnit.posX, combatUnit.posY, searchRadius, combatUnit, dtime, visitor);
            }
         }
      }

      game.profiler.stop(TimingStat.update_do_all_collisions);
   }

   /**
    * Static entry point that forwards to resolveCollision on the moving unit.
    */
   static void collide(CombatUnit unit, Unit other, float dtime) {
      unit.resolveCollision(other, dtime);
   }

   /**
    * Pushes two overlapping units apart by writing into pushX/pushY, which update() applies later.
    * It skips pairs on different layers (flying, underwater), carried units, and pairs where
    * either unit ignores the other.
    */
   private strictfp void resolveCollision(Unit other, float dtime) {
      if (other != this && other.collidable && this.collidable && this.isFlying() == other.isFlying() && this.isUnderwater() == other.isUnderwater()
            && other.carrier == null && this.carrier == null && this.ignoreCollisionUnit != other && other.ignoreCollisionUnit != this) {
         // Distances include any push already pending from earlier pairs in the same pass, so
         // several contacts combine instead of each seeing the old position.
         float currentDistanceSqr = MathUtil.distanceSq(this.posX + this.pushX, this.posY + this.pushY, other.posX + other.pushX, other.posY + other.pushY);
         float colliderRadius = this.radius + other.radius;
         // Either unit's handleCollision can claim the contact. The other unit's hook is asked
         // first, and a true result skips the push.
         if (currentDistanceSqr < colliderRadius * colliderRadius && !other.handleCollision(this, dtime) && !this.handleCollision(other, dtime)) {
            float newAngle = MathUtil.angleTo(this.posX + this.pushX, this.posY + this.pushY, other.posX + other.pushX, other.posY + other.pushY);
            // Overlap depth plus 0.01, so the units end just apart instead of exactly touching. A
            // nonzero divider spreads the correction over time: for example, an overlap of 6 with
            // divider 3 and dtime 1 moves 2 per update.
            float newDistance = colliderRadius - (float)Math.sqrt((double)currentDistanceSqr) + 0.01F;
            int divider = this.getCollisionDivider(other);
            if (divider != 0) {
               newDistance = newDistance / divider * dtime;
            }

            // Only a PushableUnit other is moved, and it takes this unit's mass share. With masses
            // 3 and 1 the other moves 75% of the overlap and this unit 25%. When the other is not
            // pushable, this unit takes the whole overlap.
            float minePush = 0.0F;
            if (other instanceof PushableUnit) {
               minePush = this.getMass() / (this.getMass() + other.getMass());
            }

            // Leader overrides: a follower touching its leader takes 90% of the correction, and a
            // leader touching its own follower pushes the follower 90%.
            if (this.leader == other) {
               minePush = 0.1F;
            }

            if (other instanceof CombatUnit && ((CombatUnit)other).leader == this) {
               minePush = 0.9F;
            }

            float inPush = 1.0F - minePush;
            if (other instanceof PushableUnit) {
               other.pushX += MathUtil.cos(newAngle) * newDistance * minePush;
               other.pushY = minePush * (MathUtil.sin(newAngle) * newDistance) + other.pushY;
            }

            // The angle points from this unit to the other, so subtracting moves this unit away
            // from it.
            this.pushX -= MathUtil.cos(newAngle) * newDistance * inPush;
            this.pushY -= inPush * (newDistance * MathUtil.sin(newAngle));
            // Both units record each other as blocker. updateMovement uses this to skip a path
            // point occupied by the blocker.
            this.blocker = other;
            if (other instanceof CombatUnit) {
               ((CombatUnit)other).blocker = this;
            }

            if (other instanceof CombatUnit) {
               CombatUnit combatUnitOther = (CombatUnit)other;
               // Units of the same group stop moving once they bump into an idle group member.
               if (this.groupId != 0 && this.groupId == combatUnitOther.groupId) {
                  if (this.getCurrentOrder() == null) {
                     Order otherOrder = combatUnitOther.getCurrentOrder();
                     if (otherOrder != null && otherOrder.type == OrderType.move) {
                        combatUnitOther.completeOrder();
                     }
                  }

                  if (combatUnitOther.getCurrentOrder() == null) {
                     Order ownOrder = this.getCurrentOrder();
                     if (ownOrder != null && ownOrder.type == OrderType.move) {
                        this.completeOrder();
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Aims at a point with the body, or with turret 0 when the turret aims separately. It returns
    * the angle still left before this update's turn (0 for units without turrets). Setting the
    * turret idle timer to 70 keeps update() from returning it to rest right away.
    */
   public strictfp float turnTowards(float dtime, float targetX, float targetY) {
      float angle;
      if (this.aimsWithBody()) {
         angle = this.turnBodyTo(dtime, MathUtil.angleTo(this.posX, this.posY, targetX, targetY));
      } else if (this.getTurretCount() < 1) {
         angle = 0.0F;
      } else {
         PointF mp = this.getTurretPosition(0);
         float targetAngle = MathUtil.angleTo(mp.x, mp.y, targetX, targetY);
         this.turretIdleTimer[0] = 70.0F;
         angle = this.turnTurretTo(dtime, targetAngle, 0);
      }

      return angle;
   }

   /**
    * Turns the body toward an angle and returns the signed angle that remained before this
    * update's turn. It also stores the angle in targetDir for strafing units.
    */
   public strictfp float turnBodyTo(float dtime, float targetAngle) {
      this.targetDir = targetAngle;
      float angle;
      if (Math.abs(this.dir - targetAngle) < 0.01F) {
         angle = 0.0F;
      } else {
         angle = MathUtil.angleDelta(this.dir, targetAngle, 360.0F);
         if (Math.abs(angle) < 0.01F) {
            angle = 0.0F;
         } else if (this.getTurnAcceleration() <= 0.0F) {
            this.rotate(MathUtil.angleDelta(this.dir, targetAngle, this.getTurnSpeed() * dtime));
         } else {
            // With turn acceleration, once the remaining angle is smaller than the current
            // velocity divided by acceleration, the target velocity drops to the acceleration
            // value so the turn brakes. For example, velocity 6 and acceleration 2 give a
            // threshold of 3, and at 2 degrees left velocity eases toward 2.
            float turnMod = angle > 0.0F ? 1.0F : -1.0F;
            float threshold = MathUtil.abs(this.turnVelocity) / this.getTurnAcceleration();
            if (MathUtil.abs(angle) < threshold) {
               this.turnVelocity = MathUtil.approach(this.turnVelocity, turnMod * this.getTurnAcceleration(), this.getTurnAcceleration() * dtime);
            } else {
               this.turnVelocity = MathUtil.approach(this.turnVelocity, turnMod * this.getTurnSpeed(), this.getTurnAcceleration() * dtime);
            }

            // The step is clamped to the remaining angle, so the body never overshoots.
            float amountToTurn = this.turnVelocity * dtime;
            this.rotate(MathUtil.abs(amountToTurn) > MathUtil.abs(angle) ? angle : amountToTurn);
         }
      }

      return angle;
   }

   /**
    * Turrets rotate with the body, so their aim relative to the world changes, but their offset
    * from the hull does not.
    */
   public strictfp void rotate(float delta) {
      this.dir += delta;
      int count = this.getTurretCount();

      for(int i = 0; i < count; ++i) {
         this.turretDir[i] += delta;
      }

   }

   /**
    * Per-turret version of turnBodyTo, with the same fixed-rate or braking-acceleration rules. It
    * returns the signed angle needed before this update's turn.
    */
   public strictfp float turnTurretTo(float dtime, float targetAngle, int turret) {
      float angleNeeded = MathUtil.angleDelta(this.turretDir[turret], targetAngle, 360.0F);
      if (angleNeeded != 0.0F) {
         if (this.getTurretTurnAcceleration(turret) <= 0.0F) {
            this.turretDir[turret] += MathUtil.angleDelta(this.turretDir[turret], targetAngle, this.getTurretTurnSpeed(turret) * dtime);
         } else {
            float turnMod = angleNeeded > 0.0F ? 1.0F : -1.0F;
            float threshold = MathUtil.abs(this.turretTurnVelocity[turret]) / this.getTurretTurnAcceleration(turret);
            if (MathUtil.abs(angleNeeded) < threshold) {
               this.turretTurnVelocity[turret] = MathUtil.approach(this.turretTurnVelocity[turret], turnMod * this.getTurretTurnAcceleration(turret), this.getTurretTurnAcceleration(turret) * dtime);
            } else {
               this.turretTurnVelocity[turret] = MathUtil.approach(this.turretTurnVelocity[turret], turnMod * this.getTurretTurnSpeed(turret), this.getTurretTurnAcceleration(turret) * dtime);
            }

            float amountToTurn = this.turretTurnVelocity[turret] * dtime;
            float turnAmount = MathUtil.abs(amountToTurn) > MathUtil.abs(angleNeeded) ? angleNeeded : amountToTurn;
            this.turretDir[turret] = turnAmount + this.turretDir[turret];
         }
      }

      return angleNeeded;
   }

   /**
    * Returns the repair or reclaim target only while the unit is actually working on it.
    * updateTurrets uses this to keep warmup from decaying.
    */
   public strictfp Unit getRepairTarget() {
      if (this.waypointActive) {
         Order currentWaypoint = this.getCurrentOrder();
         if (currentWaypoint != null && (currentWaypoint.type == OrderType.repair || currentWaypoint.type == OrderType.reclaim) && currentWaypoint.target != null && !currentWaypoint.target.dead) {
            return currentWaypoint.target;
         }
      }

      return null;
   }

   public strictfp boolean isReclaiming() {
      Order currentWaypoint = this.getCurrentOrder();
      return currentWaypoint != null && currentWaypoint.type == OrderType.reclaim;
   }

   /**
    * Acts on the current order and sets the move target, arrival range and follow flag for
    * updateMovement. Orders that become invalid are completed here. It then updates turrets and
    * movement on every call, with or without an order.
    */
   public strictfp void updateOrders(float dtime) {
      Game game = Game.getInstance();
      // The collision-ignore unit is rebuilt every update from the pending ignore unit, kept while
      // its timer runs, and from a loadInto order's carrier below.
      this.ignoreCollisionUnit = null;
      if (this.pendingIgnoreUnit != null) {
         this.ignoreTimer = MathUtil.countDown(this.ignoreTimer, dtime);
         this.ignoreCollisionUnit = this.pendingIgnoreUnit;
         if (this.ignoreTimer == 0.0F) {
            this.pendingIgnoreUnit = null;
         }
      }

      this.pathingDelay = MathUtil.countDown(this.pathingDelay, dtime);
      // blockedTime only counts down while the unit is driving, so a halted follower stays on its
      // own path.
      if (this.speed != 0.0F) {
         this.blockedTime = MathUtil.countDown(this.blockedTime, dtime);
      }

      // Each order branch below must assign arrivalRange and workingOnTarget, which updateMovement
      // reads after the chain.
      Order currentWaypoint = this.getCurrentOrder();
      this.pathingDirect = false;
      boolean followLeader = true;
      this.hasMoveTarget = false;
      float arrivalRange;
      boolean workingOnTarget;
      if (currentWaypoint != null) {
         this.stateTime += dtime;
         float targetX = currentWaypoint.getTargetX();
         float targetY = currentWaypoint.getTargetY();
         float targetDir = MathUtil.angleTo(this.posX, this.posY, targetX, targetY);
         MathUtil.angleDelta(this.dir, targetDir, 360.0F);
         // Squared distance to the order's target point. The thresholds below are squared too: 256
         // is 16 units, 48400 is 220, 490000 is 700 and 810000 is 900.
         float targetR2 = MathUtil.distanceSq(this.posX, this.posY, targetX, targetY);
         // An immobile building drops move orders. A move order completes within 16 units of its
         // point. If an earlier check already completed the order, the reset after the chain
         // clears the move target set in the else.
         if (currentWaypoint.type == OrderType.move) {
            if (this instanceof BuildingUnit && !this.canMove()) {
               this.completeOrder();
               currentWaypoint = null;
            }

            if (currentWaypoint != null && targetR2 < 256.0F) {
               this.completeOrder();
               currentWaypoint = null;
            } else {
               this.hasMoveTarget = true;
               this.moveTargetX = targetX;
               this.moveTargetY = targetY;
            }

            followLeader = true;
            arrivalRange = 10.0F;
            workingOnTarget = false;
         } else if (currentWaypoint.type == OrderType.attack) {
            // An attack order ends when its target is gone, or when an immobile building without
            // weapons holds it.
            if (currentWaypoint.target == null || currentWaypoint.target.dead) {
               this.completeOrder();
               currentWaypoint = null;
            }

            if (currentWaypoint != null && this instanceof BuildingUnit && !this.canMove() && !this.hasWeapons()) {
               this.completeOrder();
               currentWaypoint = null;
            }

            if (currentWaypoint != null) {
               // Within 700 units of the target, a follower breaks off to attack on its own when
               // it, or its leader, is within 220 units. A melee follower breaks off when the
               // leader is within 520 units. Any follower breaks off when the leader already has
               // the same passive target.
               if (this.leader != null) {
                  if (targetR2 < 490000.0F) {
                     followLeader = !(targetR2 < 48400.0F);
                     float leaderDist = MathUtil.distanceSq(this.leader.posX, this.leader.posY, targetX, targetY);
                     if (leaderDist < 48400.0F) {
                        followLeader = false;
                     }

                     if (leaderDist < 270400.0F && this.isMelee()) {
                        followLeader = false;
                     }
                  }

                  if (this.leader.passiveTarget == currentWaypoint.target) {
                     followLeader = false;
                  }
               }

               // Within range, the order's target becomes the passive target if the unit can
               // attack it, and the retry timer holds off a separate search. Melee units shorten
               // range by 2, so they keep closing in a little before stopping.
               float range = this.getRangeTo(currentWaypoint.target);
               boolean outOfRange = true;
               if (targetR2 < range * range) {
                  if (this.passiveTarget != currentWaypoint.target) {
                     if (this.canAttack(currentWaypoint.target)) {
                        this.passiveTarget = currentWaypoint.target;
                        this.targetRetryTimer = 10.0F;
                     }
                  } else {
                     this.targetRetryTimer = 10.0F;
                  }

                  if (this.isMelee()) {
                     range -= 2.0F;
                  }

                  if (targetR2 < range * range) {
                     outOfRange = false;
                  }
               }

               // Out of range, the unit chases the target. Capping pathingDelay at 90 makes paths
               // refresh sooner than the usual 500, because the target may move. Within 900 units,
               // units that ignore terrain and melee units head straight in.
               if (outOfRange) {
                  this.hasMoveTarget = true;
                  this.moveTargetX = targetX;
                  this.moveTargetY = targetY;
                  if (this.pathingDelay > 90.0F) {
                     this.pathingDelay = 90.0F;
                  }

                  if (targetR2 < 810000.0F && (this.ignoresTerrain() || this.isMelee())) {
                     this.pathingDirect = true;
                  }
               }
            }

            workingOnTarget = false;
            arrivalRange = 10.0F;
         } else if (currentWaypoint.type == OrderType.build) {
            // Reach is the building type's interaction range plus this unit's bonus. With a reach
            // of 30 or less the approach distance is 9 instead of 30. Units whose rotation is
            // above 4 cannot build short-reach buildings (reach 25 or less) and keep approaching
            // instead.
            int reach = Unit.getPrototype(currentWaypoint.buildType).getInteractionRange(this) + this.getReachBonus();
            int approachRange = 30;
            if (reach <= 30) {
               approachRange = 9;
            }

            boolean tooHigh = reach <= 25 && this.rotation > 4.0F;
            // While building, a follower only keeps following when its leader is also building.
            followLeader = this.leader == null || this.leader.getCurrentOrder() != null && this.leader.getCurrentOrder().type == OrderType.build;
            // The build starts only when the unit is in reach and, for units that turn to work,
            // faces the site within 30 degrees.
            if (!(targetR2 > reach * reach) && !tooHigh) {
               if (!this.turnsToWork() || !(Math.abs(this.turnTowards(dtime, targetX, targetY)) > 30.0F)) {
                  boolean leachBuilding = false;
                  // A building instance of the ordered type is placed at the tile center; +10 is
                  // half a 20-unit tile.
                  CombatUnit building = BuildingUnit.getBuildingOf(currentWaypoint.buildType);
                  building.buildProgress = 0.0F;
                  game.map.tileToWorld(currentWaypoint.tileX, currentWaypoint.tileY);
                  building.posX = game.map.resultX + 10;
                  building.posY = game.map.resultY + 10;
                  building.setTeam(this.team);
                  // A unit that cannot build this type is only logged; the build still goes ahead.
                  if (!this.canBuild(currentWaypoint.buildType)) {
                     GameLog.warn(this.getType().getName() + " can not build:" + currentWaypoint.buildType.getName());
                  }

                  boolean usedConstructSlot;
                  // Placement is paid for only when the site is free. Otherwise a matching site of
                  // the same team is found, and the order turns into a repair of that site, so the
                  // unit helps finish it.
                  if (building.canPlaceHere()) {
                     usedConstructSlot = this.team.tryPay(currentWaypoint.buildType.getPrice());
                  } else {
                     CombatUnit existing = building.findUnfinishedDuplicate();
                     if (existing != null && this.canRepair(existing)) {
                        leachBuilding = true;
                        currentWaypoint.reset();
                        currentWaypoint.type = OrderType.repair;
                        currentWaypoint.target = existing;
                        this.clearPath();
                     }

                     usedConstructSlot = false;
                  }

                  // On payment the site is cleared of wrecks and dead units, marked occupied in
                  // the path grid, and the order becomes a repair of the new building, or
                  // completes if this unit cannot repair it.
                  if (usedConstructSlot) {
                     this.onBuildStarted(building);
                     building.clearFootprint();
                     game.pathGrid.markOccupied(building);
                     if (this.canRepair(building)) {
                        currentWaypoint.reset();
                        currentWaypoint.type = OrderType.repair;
                        currentWaypoint.target = building;
                        this.clearPath();
                     } else {
                        this.completeOrder();
                     }
                  } else {
                     // When nothing was paid, the building instance is destroyed. The order
                     // completes unless it was turned into a repair of an existing site.
                     building.destroy();
                     if (!leachBuilding) {
                        this.completeOrder();
                     }
                  }
               }

               arrivalRange = 10.0F;
               workingOnTarget = false;
            } else {
               this.hasMoveTarget = true;
               this.moveTargetX = targetX;
               this.moveTargetY = targetY;
               arrivalRange = approachRange;
               workingOnTarget = false;
            }
         } else if (currentWaypoint.type == OrderType.repair || currentWaypoint.type == OrderType.reclaim) {
            // Repair and reclaim orders end when the target is gone. Reclaim also ends when the
            // target no longer belongs to this unit's team.
            if (currentWaypoint.target == null || currentWaypoint.target.dead) {
               this.completeOrder();
               currentWaypoint = null;
            }

            if (currentWaypoint != null && currentWaypoint.type == OrderType.reclaim && currentWaypoint.target.team != this.team) {
               this.completeOrder();
               currentWaypoint = null;
            }

            if (currentWaypoint != null) {
               int reach = currentWaypoint.target.getInteractionRange(this) + this.getReachBonus();
               // A follower stops following once its leader is within reach plus 80 units of the
               // target, and works on the target itself.
               if (this.leader != null) {
                  float leaderDist = MathUtil.distanceSq(this.leader.posX, this.leader.posY, targetX, targetY);
                  int followRange = reach + 80;
                  if (leaderDist < followRange * followRange) {
                     followLeader = false;
                  } else {
                     followLeader = true;
                  }
               } else {
                  followLeader = true;
               }

               // Out of reach, an immobile unit gives up and a mobile one approaches to within 30
               // units.
               if (targetR2 > reach * reach) {
                  if (!this.canMove()) {
                     this.completeOrder();
                     workingOnTarget = false;
                     arrivalRange = 10.0F;
                  } else {
                     this.hasMoveTarget = true;
                     this.moveTargetX = targetX;
                     this.moveTargetY = targetY;
                     arrivalRange = 30.0F;
                     workingOnTarget = false;
                  }
               } else {
                  boolean ready;
                  // In reach, a unit that turns to work must face within 30 degrees before
                  // working. It then warms up turret 0 until warmup reaches getWarmupTime(0), and
                  // only after that does work happen.
                  if (!(Math.abs(this.turnsToWork() ? this.turnTowards(dtime, targetX, targetY) : 0.0F) < 30.0F) && this.turnsToWork()) {
                     ready = false;
                     workingOnTarget = false;
                  } else {
                     workingOnTarget = true;
                     if (this.turretWarmup[0] < this.getWarmupTime(0)) {
                        this.turretWarmup[0] += dtime;
                        ready = false;
                     } else {
                        this.turretWarmup[0] = this.getWarmupTime(0);
                        ready = true;
                     }
                  }

                  arrivalRange = 10.0F;
                  if (ready) {
                     // Every 5 time units one particle is spawned, flying from the muzzle toward a
                     // point jittered up to 8 units around the target. The particle is skipped
                     // when spawnParticle returns null.
                     Unit target = currentWaypoint.target;
                     if (currentWaypoint.type != OrderType.reclaim) {
                        this.repairTimer = MathUtil.countDown(this.repairTimer, dtime);
                        if (this.repairTimer == 0.0F) {
                           this.repairTimer = 5.0F;
                           PointF muzzle = this.getMuzzlePosition(0);
                           Particle particle = game.effects.spawnParticle(muzzle.x, muzzle.y, this.rotation, ParticleType.custom, false, Quality.low);
                           if (particle != null) {
                              float tx = (float)(target.posX + (-8.0 + Math.random() * 16.0));
                              float ty = (float)(target.posY + (-8.0 + Math.random() * 16.0));
                              float angle = MathUtil.angleTo(muzzle.x, muzzle.y, tx, ty);
                              particle.velX = MathUtil.cos(angle) * MathUtil.randomFloat(2.0F, 4.0F);
                              particle.velY = MathUtil.sin(angle) * MathUtil.randomFloat(2.0F, 4.0F);
                              particle.frameIndex = 6;
                              particle.life = 20.0F;
                              particle.maxLife = particle.life;
                              particle.fadingOut = true;
                              particle.maxAlpha = 0.8F;
                              particle.scaleTo = 1.0F;
                           }
                        }

                        // An unfinished target first gains build progress at its type's build
                        // speed. Once progress is full, health rises at the repair rate, and the
                        // order completes when health passes the maximum, clamped to it.
                        if (target.buildProgress < 1.0F) {
                           target.buildProgress = target.getType().getBuildSpeed() * dtime + target.buildProgress;
                        } else {
                           target.buildProgress = 1.0F;
                           target.health += this.getRepairRate(target) * dtime;
                           if (target.health > target.maxHealth) {
                              target.health = target.maxHealth;
                              this.completeOrder();
                           }
                        }
                     } else {
                        // Reclaim reverses the particle flow, from target to muzzle.
                        this.repairTimer = MathUtil.countDown(this.repairTimer, dtime);
                        if (this.repairTimer == 0.0F) {
                           this.repairTimer = 5.0F;
                           PointF muzzle = this.getMuzzlePosition(0);
                           Particle particle = game.effects.spawnParticle(target.posX, target.posY, target.rotation, ParticleType.custom, false, Quality.low);
                           if (particle != null) {
                              float tx = (float)(muzzle.x + (-8.0 + Math.random() * 16.0));
                              float ty = (float)(muzzle.y + (-8.0 + Math.random() * 16.0));
                              float angle = MathUtil.angleTo(target.posX, target.posY - target.rotation, tx, ty);
                              particle.velX = MathUtil.cos(angle) * MathUtil.randomFloat(2.0F, 4.0F);
                              particle.velY = MathUtil.sin(angle) * MathUtil.randomFloat(2.0F, 4.0F);
                              particle.frameIndex = 5;
                              particle.life = 20.0F;
                              particle.maxLife = particle.life;
                              particle.fadingOut = true;
                              particle.maxAlpha = 0.8F;
                              particle.scaleTo = 1.0F;
                           }
                        }

                        boolean buildingDestroyedLocal = false;
                        if (target.buildProgress < 1.0F) {
                           // Unfinished targets lose 0.0051 build progress per time unit, so one
                           // at 0.5 progress is gone after about 98 time units. Finished targets
                           // lose health at 5.1 times the repair rate.
                           target.buildProgress = (float)(target.buildProgress - 0.001 * dtime * 5.1F);
                           if (target.buildProgress <= 0.0F) {
                              buildingDestroyedLocal = true;
                           }
                        } else {
                           target.health -= 5.1F * this.getRepairRate(target) * dtime;
                           if (target.health <= 0.0F) {
                              buildingDestroyedLocal = true;
                           }
                        }

                        // The dead check keeps the refund from being paid twice. The team gets 80%
                        // of the price, truncated to int: a price of 333 returns 266.
                        if (buildingDestroyedLocal && !target.dead) {
                           Team ownTeam = this.team;
                           ownTeam.credits = (int)(ownTeam.credits + target.getPrice() * 0.8);
                           target.dead = true;
                           target.deathTick = game.tick;
                           target.destroy();
                           if (target instanceof BuildingUnit) {
                              game.pathGrid.markFreed((BuildingUnit)target);
                           }
                        }
                     }
                  }
               }
            } else {
               workingOnTarget = false;
               followLeader = true;
               arrivalRange = 10.0F;
            }
         } else if (currentWaypoint.type == OrderType.loadInto) {
            // A loadInto order ends when the carrier is gone or refuses this unit. While
            // approaching, collisions with the carrier are ignored, so the unit can drive right up
            // to it.
            if (currentWaypoint.target == null || currentWaypoint.target.dead) {
               this.completeOrder();
               currentWaypoint = null;
            }

            if (currentWaypoint != null && !currentWaypoint.target.canLoad(this)) {
               this.completeOrder();
               currentWaypoint = null;
            }

            if (currentWaypoint != null) {
               this.ignoreCollisionUnit = currentWaypoint.target;

               // Loading happens within 21 units (441 is 21 squared). Within 220 units the unit
               // stops following its leader and heads straight in, if it still has a path point
               // and pathingDelay has not run out.
               if (targetR2 > 441.0F) {
                  this.hasMoveTarget = true;
                  this.moveTargetX = targetX;
                  this.moveTargetY = targetY;
                  arrivalRange = 8.0F;
                  if (targetR2 < 48400.0F) {
                     followLeader = false;
                     if (this.pathingDelay > 0.0F && this.getNextPathPoint() != null) {
                        this.pathingDirect = true;
                     }
                  }

                  if (this.leader != null && !this.leader.isActive()) {
                     followLeader = false;
                  }

                  workingOnTarget = false;
               } else {
                  currentWaypoint.target.load(this);
                  this.completeOrder();
                  followLeader = true;
                  arrivalRange = 10.0F;
                  workingOnTarget = false;
               }
            } else {
               followLeader = true;
               arrivalRange = 10.0F;
               workingOnTarget = false;
            }
         } else {
            followLeader = true;
            arrivalRange = 10.0F;
            workingOnTarget = false;
         }
      } else {
         followLeader = true;
         arrivalRange = 10.0F;
         workingOnTarget = false;
      }

      // waypointActive ends up true only in the repair and reclaim branch, on updates where actual
      // work happens.
      this.waypointActive = workingOnTarget;
      if (currentWaypoint == null) {
         this.hasMoveTarget = false;
      }

      // Turrets update before movement, so an out-of-range fire mode can set a chase move target
      // that updateMovement acts on in the same update.
      this.updateTurrets(game, dtime);
      // A speed factor of 0 is passed as the default; updateMovement raises it only when steering
      // allows driving.
      this.updateMovement(game, dtime, currentWaypoint, 0.0F, arrivalRange, followLeader);
   }

   /**
    * Picks a steering point (a follower's offset spot, the next path point, or the move target
    * directly), turns toward it, and sets the speed factor. Path points are consumed as they are
    * reached, and new path requests are issued when the throttle allows.
    */
   private strictfp void updateMovement(Game game, float dtime, Order currentWaypoint, float speedFactor, float arrivalRange, boolean followLeader) {
      // A pending path request is collected first, so a path that has just arrived is used in this
      // same update.
      if (this.pathRequest != null) {
         this.collectPath(game);
      }

      // A dead or inactive leader is dropped, and the unit falls back to its own path.
      if (this.leader != null && (this.leader.dead || !this.leader.isActive())) {
         this.leader = null;
      }

      boolean slowApproach = false;
      boolean steering;
      if (this.hasMoveTarget) {
         PathPoint next = this.getNextPathPoint();
         float targetX = 0.0F;
         float targetY = 0.0F;
         // Leader following applies only while the unit has an order of its own.
         boolean followBehind = this.getCurrentOrder() == null ? false : followLeader;
         if (this.leader != null && followBehind) {
            // Following too long without closing in forces independent pathing for 25 time units.
            // Being stuck against terrain does the same after 10, or extends a block already
            // running.
            this.leaderTimer += dtime;
            if (this.leaderTimer > 300.0F) {
               this.blockedTime = 25.0F;
            }

            if (this.stuckTime > 1.0F) {
               if (this.blockedTime != 0.0F) {
                  this.blockedTime = 25.0F;
               }

               if (this.leaderTimer > 10.0F) {
                  this.blockedTime = 25.0F;
               }
            }

            // When following normally, the unit's own path is cleared and the target is the
            // leader's position plus this unit's offset.
            if (this.blockedTime == 0.0F) {
               this.clearPath();
               float leaderX = this.leader.posX;
               targetX = this.pathOffsetX + leaderX;
               targetY = this.leader.posY + this.pathOffsetY;
               // The leader's path is only trusted within 950 ticks of the tick value stored in
               // the leader's pathTick. After that, followers aim at the leader's current
               // position plus their offset.
               if (game.tick - this.leader.pathTick < 950) {
                  PathPoint leaderPathPoint = null;
                  // The fourth point of the leader's path is used while the leader has consumed at
                  // most three points of a path longer than three. The first point is used when
                  // the leader has consumed none. Either case slows the follower to 85% so it
                  // falls in behind the leader.
                  if (this.leader.savedPathCount > 3 && this.leader.pathCount + 3 >= this.leader.savedPathCount) {
                     leaderPathPoint = this.leader.getPathPoint(3);
                  }

                  if (leaderPathPoint == null && this.leader.savedPathCount > 0 && this.leader.pathCount >= this.leader.savedPathCount) {
                     leaderPathPoint = this.leader.getPathPoint(0);
                  }

                  if (leaderPathPoint != null) {
                     slowApproach = true;
                     float pointX = leaderPathPoint.x;
                     targetX = this.pathOffsetX + pointX;
                     targetY = leaderPathPoint.y + this.pathOffsetY;
                  }
               }

               // Coming within 50 units (2500 is 50 squared) of the target spot resets the follow
               // timer.
               float leaderDist = MathUtil.distanceSq(this.posX, this.posY, targetX, targetY);
               if (leaderDist < 2500.0F) {
                  this.leaderTimer = 0.0F;
               }

               boolean arrived = false;
               // While the leader has no order, the follower counts its wait. A follower with a
               // move order that has waited over 300 settles within 50 units; otherwise it must be
               // within 16.
               if (this.leader.getCurrentOrder() == null) {
                  this.waitTime += dtime;
                  if (currentWaypoint != null && currentWaypoint.type == OrderType.move && this.waitTime > 300.0F) {
                     if (leaderDist < 2500.0F) {
                        arrived = true;
                     }
                  } else if (leaderDist < 256.0F) {
                     arrived = true;
                  }
               }

               if (!arrived) {
                  steering = true;
               } else if (this.leader.getCurrentOrder() == null && Math.abs(this.turnBodyTo(dtime, this.pathOffsetZ)) < 3.0F && currentWaypoint != null && currentWaypoint.type == OrderType.move) {
                  // Once arrived, and with the leader idle, the follower turns toward pathOffsetZ.
                  // Its move order completes when the turn is within 3 degrees.
                  this.completeOrder();
                  steering = false;
               } else {
                  steering = false;
               }
            } else {
               // While blocked from following, a follower that touches its leader (within both
               // radii plus 10) clears both timers and resumes following.
               float leaderDist = MathUtil.distanceSq(this.posX, this.posY, this.leader.posX, this.leader.posY);
               float currentLeaderHeat = this.radius + this.leader.radius + 10.0F;
               if (leaderDist < currentLeaderHeat * currentLeaderHeat) {
                  this.leaderTimer = 0.0F;
                  this.blockedTime = 0.0F;
               }

               if (next != null) {
                  targetX = next.x;
                  targetY = next.y;
                  slowApproach = false;
                  steering = true;
               } else if (this.pathingDelay == 0.0F && this.pathRequest == null) {
                  // With no path and no request pending, the follower requests its own path to the
                  // leader. pathingDelay 500 limits how often this repeats.
                  this.pathingDelay = 500.0F;
                  this.moveTo(this.leader.posX, this.leader.posY, false);
                  targetX = 0.0F;
                  slowApproach = false;
                  steering = false;
                  targetY = 0.0F;
               } else {
                  steering = false;
               }
            }
         } else if (this.directMoveTimer != 0.0F) {
            // During a direct-move timer the unit drives straight at the move target and ignores
            // paths.
            targetX = this.moveTargetX;
            targetY = this.moveTargetY;
            slowApproach = false;
            steering = true;
         } else {
            // A new path is requested only when there is no path, no pending request, and the
            // throttle has run out.
            if (this.pathRequest == null && next == null && this.pathingDelay == 0.0F) {
               this.pathingDelay = 500.0F;
               this.moveTo(this.moveTargetX, this.moveTargetY, this.useDirectRoute);
            }

            if (next != null) {
               targetX = next.x;
               targetY = next.y;
               slowApproach = false;
               steering = true;
            } else if (this.pathingDirect) {
               targetX = this.moveTargetX;
               targetY = this.moveTargetY;
               slowApproach = false;
               steering = true;
            } else {
               steering = false;
            }
         }

         // Steering: the unit turns toward the point and only drives when the remaining turn is
         // within a facing tolerance. The tolerance depends on distance, turn speed and unit
         // traits.
         if (steering) {
            float targetTurnAngle = MathUtil.angleTo(this.posX, this.posY, targetX, targetY);
            float dist2 = MathUtil.distanceSq(this.posX, this.posY, targetX, targetY);
            float turnAmount = this.turnBodyTo(dtime, targetTurnAngle);
            // Tolerance grows with distance: 20 degrees up to 19 units, 46 up to 60 units, 89
            // beyond.
            float tooBadFacingRange = 20.0F;
            if (dist2 > 361.0F) {
               tooBadFacingRange = 46.0F;
            }

            if (dist2 > 3600.0F) {
               tooBadFacingRange = 89.0F;
            }

            // Slow turners get tighter limits. For example, turn speed 1.2 at 70 units away gives
            // 17 degrees. Turn speed 1.0 at 100 units gives 89 × 0.5 × 0.7 = 31.15 degrees.
            if (this.getTurnSpeed() < 1.4) {
               if (dist2 > 6400.0F) {
                  tooBadFacingRange *= 0.5F;
               } else {
                  tooBadFacingRange = 17.0F;
               }
            }

            if (this.getTurnSpeed() < 1.1) {
               tooBadFacingRange *= 0.7F;
            }

            // Units needing exact facing must be within 1 degree while no point of the current
            // path has been consumed. Strafing units drive in any direction.
            if (this.needsExactFacing() && this.savedPathCount == this.pathCount) {
               tooBadFacingRange = 1.0F;
            }

            if (this.canStrafe()) {
               tooBadFacingRange = 180.0F;
            }

            // With one point left (the final one), the unit stops driving once inside
            // arrivalRange.
            boolean onMapPath = this.pathCount == 1;
            // Speed factor is 1, or 0.85 when trailing a leader's path, or 1.2 for a follower more
            // than 20 units away. It drops to 0 within 3 units, so the unit does not circle the
            // point.
            if ((!onMapPath || dist2 >= arrivalRange * arrivalRange) && Math.abs(turnAmount) < tooBadFacingRange) {
               speedFactor = 1.0F;
               if (slowApproach) {
                  speedFactor = 1.0F - 0.15F;
               } else if (this.leader != null && dist2 > 400.0F) {
                  speedFactor = 1.0F + 0.2F;
               }

               if (dist2 < 9.0F) {
                  speedFactor = 0.0F;
               }
            }

            // Near the final point, fast units with low deceleration halve speed within 18 units
            // and halve again within 13, giving 0.25, so they do not overshoot.
            if (onMapPath && speedFactor != 0.0F) {
               if (dist2 < 324.0F && this.getDeceleration() < 0.13F && this.getMaxSpeed() > 1.0F) {
                  speedFactor *= 0.5F;
               }

               if (dist2 < 169.0F && this.getDeceleration() < 0.15F && this.getMaxSpeed() > 0.9F) {
                  speedFactor *= 0.5F;
               }
            }

            // Intermediate points count as reached within 16 units, the final point within
            // arrivalRange. A point occupied by the unit blocking this one (within 2 units) is
            // skipped too.
            boolean pathComplete = onMapPath ? dist2 < arrivalRange * arrivalRange : dist2 < 256.0F;
            if (this.blocker != null && this.blocker.isNear(targetX, targetY, 2.0F) || pathComplete) {
               this.advancePath();
               if (onMapPath) {
                  this.leaderTimer = 0.0F;
                  this.blockedTime = 0.0F;
               }

               // Reaching the end of a full path finishes a move order for a unit without a
               // leader. A truncated path leaves the order open.
               if (!this.pathTruncated && this.leader == null && onMapPath && currentWaypoint != null && currentWaypoint.type == OrderType.move) {
                  this.completeOrder();
               }
            }
         }
      } else {
         steering = false;
      }

      // Without momentum, speed ramps toward the factor at the acceleration or deceleration rate.
      // With momentum, speed is set directly and update() handles the ramp through velocity.
      if (!this.usesMomentum()) {
         if (this.speed < speedFactor) {
            this.speed = MathUtil.approach(this.speed, speedFactor, this.getAcceleration() * dtime);
         }

         if (this.speed > speedFactor) {
            this.speed = MathUtil.approach(this.speed, speedFactor, this.getDeceleration() * dtime);
         }
      } else {
         this.speed = speedFactor;
      }

      this.movingToTarget = steering;
   }

   public strictfp boolean hasPassiveTarget() {
      return this.passiveTarget != null;
   }

   /**
    * The passive target takes priority; otherwise the current order's target is returned if it is
    * still alive.
    */
   public strictfp Unit getCurrentTarget() {
      if (this.passiveTarget != null && !this.passiveTarget.dead) {
         return this.passiveTarget;
      } else {
         Order currentWaypoint = this.getCurrentOrder();
         return currentWaypoint != null && currentWaypoint.target != null && !currentWaypoint.target.dead ? currentWaypoint.target : null;
      }
   }

   /**
    * Drops an invalid target, searches for a new one on a timer, aims each unaligned turret or the
    * body, and fires turrets that are aimed. It also decays weapon warmup when the unit is neither
    * firing nor repairing.
    */
   private strictfp void updateTurrets(Game game, float dtime) {
      boolean fireTime1 = false;
      if (this.hasWeapons()) {
         if (this.passiveTarget != null && !this.isValidTarget(this.passiveTarget)) {
            this.passiveTarget = null;
         }

         boolean updateTarget = false;
         if (this.passiveTarget != null) {
            updateTarget = !this.isInRange(this.passiveTarget);
         }

         // A search runs when there is no target, or the current target is out of range, and the
         // retry timer has run out.
         this.targetRetryTimer = MathUtil.countDown(this.targetRetryTimer, dtime);
         if ((this.passiveTarget == null || updateTarget) && this.targetRetryTimer == 0.0F) {
            // Position remainders spread searches across updates: a unit at (123, 47) waits 20 + 3
            // + 2 = 25. Negative coordinates give negative remainders and shorter waits.
            this.targetRetryTimer = 20.0F + this.posX % 5.0F + this.posY % 5.0F;
            float engageRange = this.getEngageRange();
            game.unitGrid.queryRadius(this.posX, this.posY, engageRange, this, dtime, COUNTING_SEARCH);
            if (COUNTING_SEARCH.found != 0 && (this.passiveTarget == null || !this.isInRange(this.passiveTarget))) {
               game.unitGrid.queryRadius(this.posX, this.posY, engageRange, this, dtime, NEAREST_SEARCH);
            }
         }

         // Aimed flags are cleared every update and set again only by successful aiming below.
         int turretAmount = this.getTurretCount();

         int i;
         for(i = 0; i < turretAmount; ++i) {
            this.turretAimed[i] = false;
         }

         if (this.passiveTarget != null) {
            float targetDistanceSqr = MathUtil.distanceSq(this.posX, this.posY, this.passiveTarget.posX, this.passiveTarget.posY);
            float maxEngageDistance = this.getRangeTo(this.passiveTarget);
            if (targetDistanceSqr < maxEngageDistance * maxEngageDistance) {
               for(i = 0; i < turretAmount; ++i) {
                  // Turret position and aim point come from separate shared scratch points, so
                  // both stay valid together here.
                  PointF aimPoint = this.getTurretPosition(i);
                  PointF currentAimPoint = this.getTurretTargetPosition(i);
                  float targetAngle = MathUtil.angleTo(aimPoint.x, aimPoint.y, currentAimPoint.x, currentAimPoint.y);
                  // Only unlinked turrets aim themselves; linked turrets copy their partner's
                  // direction in tryFire. A separate turret counts as aimed within 5 degrees. A
                  // body-aiming unit only turns its body to aim when it has no move target.
                  if (this.getLinkedTurret(i) == -1) {
                     if (!this.aimsWithBody()) {
                        this.turretIdleTimer[i] = 70.0F;
                        if (Math.abs(this.turnTurretTo(dtime, targetAngle, i)) < 5.0F) {
                           this.turretAimed[i] = true;
                        }
                     } else if (!this.hasMoveTarget && Math.abs(this.turnBodyTo(dtime, targetAngle)) < 5.0F) {
                        this.turretAimed[i] = true;
                     }
                  }
               }

               // fireTime1 records whether any aimed turret was ready to shoot. That keeps warmup
               // from decaying below.
               for(i = 0; i < turretAmount; ++i) {
                  if (this.isTurretAimed(i) && this.turretCooldown[i] == 0.0F) {
                     fireTime1 = true;
                  }

                  if (this.isTurretAimed(i)) {
                     this.tryFire(dtime, this.passiveTarget, i);
                  }
               }
            } else if (!this.hasMoveTarget && this.fireMode.equals(UnitStatus.outOfRange)) {
               // Under the outOfRange fire mode, an idle unit drives straight at a target beyond
               // weapon range.
               this.pathingDirect = true;
               this.hasMoveTarget = true;
               this.moveTargetX = this.passiveTarget.posX;
               this.moveTargetY = this.passiveTarget.posY;
            }
         }
      }

      // Warm-up is kept while firing or repairing, otherwise it cools down.
      boolean keepWarm = true;
      // With no repair target, warmup is kept only while a turret is ready to fire.
      if (this.getRepairTarget() == null) {
         keepWarm = fireTime1;
      }

      for(int i = 0; i < this.getTurretCount(); ++i) {
         if (!keepWarm && this.turretWarmup[i] != 0.0F) {
            // Warmup decays at getWarmupDecay times dtime; with the default of 4 it falls four
            // times faster than tryFire builds it.
            this.turretWarmup[i] = MathUtil.countDown(this.turretWarmup[i], this.getWarmupDecay(i) * dtime);
         }
      }
   }

   /**
    * Fires one shot from a turret when its cooldown has run out and its warmup is full. It returns
    * true only for that shot. A linked turret first copies its partner's direction.
    */
   public strictfp boolean tryFire(float dtime, Unit targetUnit, int turret) {
      int turretLink = this.getLinkedTurret(turret);
      if (turretLink != -1) {
         this.turretDir[turret] = this.turretDir[turretLink];
      }

      if (this.turretCooldown[turret] == 0.0F) {
         // Warmup builds by dtime while cooldown is zero. Firing restarts the cooldown at the
         // shoot delay and resets warmup to zero, so each shot needs a full warmup. With a warmup
         // time of 0, the shot fires on the first ready update.
         if (this.turretWarmup[turret] < this.getWarmupTime(turret)) {
            this.turretWarmup[turret] += dtime;
         } else {
            this.turretCooldown[turret] = this.getShootDelay(turret);
            this.turretWarmup[turret] = 0.0F;
            this.fireAt(targetUnit, turret);
            return true;
         }
      }

      return false;
   }

   /**
    * Compares squared distances, so range includes the melee radius bonus from getRangeTo.
    */
   public strictfp boolean isInRange(Unit target) {
      float targetDistanceSqr = MathUtil.distanceSq(this.posX, this.posY, target.posX, target.posY);
      float maxEngageDistance = this.getRangeTo(target);
      return targetDistanceSqr < maxEngageDistance * maxEngageDistance;
   }

   public strictfp boolean canAttackUnderwater() {
      return false;
   }

   public strictfp boolean canAttackFlying() {
      return true;
   }

   public strictfp boolean canAttackLand() {
      return true;
   }

   public strictfp boolean canAttackNonBuildings() {
      return true;
   }

   /**
    * Units that only attack buildings reject anything else first. After that the target's layer
    * decides: flying targets, then underwater ones, then land.
    */
   public final strictfp boolean canAttack(Unit dest) {
      if (!this.canAttackNonBuildings() && !dest.isBuilding()) {
         return false;
      } else if (dest.isFlying()) {
         return this.canAttackFlying();
      } else {
         return dest.isUnderwater() ? this.canAttackUnderwater() : this.canAttackLand();
      }
   }

   public strictfp boolean canRepair(Unit unit) {
      return false;
   }

   /**
    * A type counts as buildable when any action places it or opens it as a popup.
    */
   public strictfp boolean canBuild(UnitType unitType) {
      for (Action action : this.getActions()) {
         if (action instanceof PlaceBuildingAction && action.getUnit() == unitType) {
            return true;
         }

         if (action instanceof PopupAction && action.getUnit() == unitType) {
            return true;
         }
      }

      return false;
   }

   /**
    * Only placement actions count here; popup actions do not.
    */
   @Override
   public strictfp boolean canBuildAnything() {
      for (Action action : this.getActions()) {
         if (action instanceof PlaceBuildingAction) {
            return true;
         }
      }

      return false;
   }

   public strictfp void onBuildStarted(Unit unit) {
   }

   /**
    * Targets are never chosen under holdFire or returnFire. A valid target is alive, on an enemy
    * team, not carried, attackable, and, in the onlyInRange or outOfRange modes, within engage
    * range. Every other fire mode rejects the target.
    */
   public strictfp boolean isValidTarget(Unit unit) {
      boolean shouldTarget = false;
      if (this.fireMode != UnitStatus.holdFire && this.fireMode != UnitStatus.returnFire) {
         if (unit.dead) {
            return false;
         } else if (this.team == unit.team) {
            return false;
         } else if (!this.team.isEnemy(unit.team)) {
            return false;
         } else if (unit.carrier != null) {
            return false;
         } else if (!this.canAttack(unit)) {
            return false;
         } else {
            float targetDistanceSqr = MathUtil.distanceSq(this.posX, this.posY, unit.posX, unit.posY);
            if (this.fireMode != UnitStatus.onlyInRange && this.fireMode != UnitStatus.outOfRange) {
               return shouldTarget;
            } else {
               float engageRange = this.getEngageRange();
               if (targetDistanceSqr < engageRange * engageRange) {
                  shouldTarget = true;
               }

               return shouldTarget;
            }
         }
      } else {
         return false;
      }
   }

   /**
    * The outOfRange mode extends the search radius by 250 past weapon range; for example, max
    * range 300 gives 550.
    */
   public strictfp float getEngageRange() {
      float engageRange = this.getMaxRange();
      if (this.fireMode == UnitStatus.outOfRange) {
         engageRange += 250.0F;
      }

      return engageRange;
   }

   /**
    * Resets and returns the next free slot. Once 29 orders are queued, the count stops growing,
    * and each further call resets and returns slot 29 again, replacing the last order.
    */
   public strictfp Order addOrder() {
      Order ret = this.orders[this.waypointCount];
      ret.reset();
      if (this.waypointCount < 29) {
         ++this.waypointCount;
      }

      return ret;
   }

   public strictfp Order addMoveOrder(float x, float y) {
      Order order = this.addOrder();
      order.setMove(x, y);
      return order;
   }

   public strictfp Order addAttackOrder(Unit unit) {
      Order order = this.addOrder();
      order.setAttack(unit);
      return order;
   }

   /** Orders a repair of unit. */
   public strictfp Order startRepair(Unit unit) {
      Order order = this.addOrder();
      order.type = OrderType.repair;
      order.target = unit;
      return order;
   }

   public strictfp Order addOrderCopy(Order order) {
      Order newOrder = this.addOrder();
      newOrder.copyFrom(order);
      return newOrder;
   }

   public strictfp boolean isIdle() {
      return this.getCurrentOrder() == null;
   }

   public strictfp Order getCurrentOrder() {
      return this.waypointCount == 0 ? null : this.orders[0];
   }

   public strictfp boolean isAttacking() {
      Order order = this.getCurrentOrder();
      return order != null && order.type == OrderType.attack;
   }

   /**
    * Removes the current order. The remaining slots shift forward and the used Order object moves
    * to the end for reuse. The path is cleared only when another order follows; with a single
    * order the count simply becomes zero.
    */
   public strictfp void completeOrder() {
      this.stateTime = 0.0F;
      if (this.waypointCount != 0) {
         if (this.waypointCount == 1) {
            this.waypointCount = 0;
         } else {
            Order removed = this.orders[0];

            for(int i = 0; i < 29; ++i) {
               this.orders[i] = this.orders[i + 1];
            }

            this.orders[29] = removed;
            --this.waypointCount;
            this.clearPath();
         }
      }
   }

   /**
    * Drops every order and all leader ties in both directions, so neither this unit nor its
    * followers keep steering toward one another.
    */
   public strictfp void clearOrders() {
      this.stateTime = 0.0F;
      this.waypointCount = 0;
      this.clearPath();
      this.releaseFollowers();
      this.leader = null;
      this.waitTime = 0.0F;
      this.leaderTimer = 0.0F;
   }

   /**
    * Every unit following this one loses its leader. Only the last follower found in the unit list
    * has its current order's link cancelled.
    */
   public strictfp void releaseFollowers() {
      Unit[] units = Unit.allUnits.getArray();
      int count = Unit.allUnits.size();
      CombatUnit lastFollower = null;

      for(int i = 0; i < count; ++i) {
         Unit unit = units[i];
         if (unit instanceof CombatUnit && ((CombatUnit)unit).leader == this) {
            ((CombatUnit)unit).leader = null;
            lastFollower = (CombatUnit)unit;
         }
      }

      if (lastFollower != null) {
         Order current_order = lastFollower.getCurrentOrder();
         if (current_order != null) {
            OrderLink link = current_order.link;
            if (link != null) {
               link.cancel();
            }
         }
      }

   }

   public strictfp PathPoint getNextPathPoint() {
      return this.pathCount == 0 ? null : this.pathPoints[0];
   }

   /**
    * Clearing also zeroes pathingDelay, so the next update may request a new path right away.
    */
   public strictfp void clearPath() {
      this.pathCount = 0;
      this.pathTruncated = false;
      this.savedPathCount = 0;
      this.pathingDelay = 0.0F;
   }

   /**
    * Consumes the next point the same way completeOrder consumes orders, rotating the used object
    * to the end of the pool.
    */
   public strictfp void advancePath() {
      if (this.pathCount != 0) {
         if (this.pathCount == 1) {
            this.pathCount = 0;
         } else {
            PathPoint removed = this.pathPoints[0];

            for(int i = 0; i < 119; ++i) {
               this.pathPoints[i] = this.pathPoints[i + 1];
            }

            this.pathPoints[119] = removed;
            --this.pathCount;
         }
      }
   }

   /**
    * Starts a path to a world point. Units that ignore terrain, or that stand on a blocked but
    * passable tile, get a single straight point at once. All others submit an asynchronous request
    * that collectPath reads on a later update.
    */
   public strictfp void moveTo(float targetX, float targetY, boolean direct) {
      PathGrid pathGrid = Game.getInstance().pathGrid;
      Game game = Game.getInstance();
      GameMap map = game.map;
      this.movingToTarget = true;
      boolean straightPath = this.ignoresTerrain();
      game.map.worldToTile(this.posX, this.posY);
      int curX = game.map.resultX;
      int curY = game.map.resultY;
      boolean onBlockedTile;
      // A unit standing on a blocked but passable tile cannot be given a grid path, so it takes
      // the straight route out.
      if (game.pathGrid.isBlocked(this.getMovementType(), curX, curY) && !game.pathGrid.isImpassable(this.getMovementType(), curX, curY)) {
         onBlockedTile = true;
         straightPath = true;
      } else {
         onBlockedTile = false;
      }

      // The exact target is kept so collectPath can end the path on it instead of on a tile
      // center.
      this.lastTargetX = targetX;
      this.lastTargetY = targetY;
      if (straightPath) {
         this.pathTruncated = false;
         this.pathCount = 0;
         targetX = map.clampX(targetX);
         targetY = map.clampY(targetY);
         if (onBlockedTile) {
            // Stuck inside a blocked tile: move straight out, at most 60 units at a time.
            float angle = MathUtil.angleTo(this.posX, this.posY, targetX, targetY);
            float moveDist = MathUtil.distance(this.posX, this.posY, targetX, targetY);
            // For example, a target 100 units away gives a point 60 units along the same line,
            // with pathTruncated set so the order is not completed there.
            if (moveDist > 60.0F) {
               this.pathTruncated = true;
               moveDist = 60.0F;
            }

            targetX = this.posX + MathUtil.cos(angle) * moveDist;
            targetY = moveDist * MathUtil.sin(angle) + this.posY;
         }

         this.pathPoints[this.pathCount].x = targetX;
         this.pathPoints[this.pathCount].y = targetY;
         ++this.pathCount;
         this.savedPathCount = this.pathCount;
      } else {
         // Any earlier request is replaced. Start and goal are given in tile coordinates.
         this.pathRequest = pathGrid.obtainRequest();
         map.worldToTile(this.posX, this.posY);
         this.pathRequest.setStart(this.getMovementType(), (short)map.resultX, (short)map.resultY);
         map.worldToTile(targetX, targetY);
         this.pathRequest.setGoal((short)map.resultX, (short)map.resultY, (short)0);
         this.pathRequest.direct = direct;
         this.pathRequest.flags = this.getPathingFlags();
         pathGrid.submit(this.pathRequest);
      }

   }

   /**
    * Turns a finished path request into world points and then drops the request. While the path is
    * not ready yet, nothing changes.
    */
   strictfp void collectPath(Game game) {
      if (this.pathRequest != null) {
         GameMap map = game.map;
         LinkedList<PathStep> linkedPathToTarget = this.pathRequest.getPath();
         if (linkedPathToTarget != null) {
            this.pathCount = 0;
            this.pathTruncated = false;

            for (PathStep step : linkedPathToTarget) {
               map.tileToWorld(step.x, step.y);
               int worldX = map.resultX;
               int worldY = map.resultY;
               // Each tile becomes its center point, +10 into a 20-unit tile. Paths longer than
               // 120 tiles are cut off and marked truncated.
               this.pathPoints[this.pathCount].x = worldX + 10;
               this.pathPoints[this.pathCount].y = worldY + 10;
               ++this.pathCount;
               if (this.pathCount >= 120) {
                  this.pathTruncated = true;
                  break;
               }
            }

            boolean movePathEndsAtMarker;
            // When the last tile is the tile holding the exact target, that exact point is
            // appended, so the unit stops where it was sent rather than at the tile center.
            if (linkedPathToTarget.size() != 0) {
               map.worldToTile(this.lastTargetX, this.lastTargetY);
               if (linkedPathToTarget.getLast().x == map.resultX && linkedPathToTarget.getLast().y == map.resultY) {
                  movePathEndsAtMarker = true;
               } else {
                  movePathEndsAtMarker = false;
               }
            } else {
               movePathEndsAtMarker = false;
            }

            if (movePathEndsAtMarker && this.pathCount < 120) {
               this.pathPoints[this.pathCount].x = this.lastTargetX;
               this.pathPoints[this.pathCount].y = this.lastTargetY;
               ++this.pathCount;
            }

            this.pathRequest = null;
            // The first point is skipped when a straight raycast from the current position to the
            // second point hits nothing, so the unit does not step back to the center of its own
            // tile.
            if (this.pathCount >= 2 && TileRaycast.raycast(this.getMovementType(), this.posX, this.posY, this.pathPoints[1].x, this.pathPoints[1].y) == null) {
               this.advancePath();
            }

            this.savedPathCount = this.pathCount;
         }
      }

   }

   /**
    * Sums the raw bits of every remaining point. Point order has no effect on the hash.
    */
   public strictfp long getPathHash() {
      long hash = 0L;

      for(int i = 0; i < this.pathCount; ++i) {
         PathPoint p = this.pathPoints[i];
         hash = hash + Float.floatToRawIntBits(p.x) + Float.floatToRawIntBits(p.y);
      }

      return hash;
   }

   strictfp PathPoint getPathPoint(int steps) {
      return steps >= this.pathCount ? null : this.pathPoints[steps];
   }

   @Override
   public strictfp void postUpdate(float distance) {
      super.postUpdate(distance);
   }

   /**
    * A negative rotation fades the sprite: alpha is (1 + rotation/10) × 180 + 75. So 0 gives 255,
    * -5 gives 165, and -10 gives 75.
    */
   public strictfp Paint getDrawPaint() {
      Paint paint = this.shapePaint;
      if (this.rotation < 0.0F) {
         this.shapePaint.setARGB((int)((1.0F - -this.rotation / 10.0F) * 180.0F + 75.0F), 255, 255, 255);
         paint = this.shapePaint;
      }

      return paint;
   }

   public strictfp float getTurretDrawScale(int i) {
      return 1.0F;
   }

   public strictfp float getDrawScale() {
      return 1.0F;
   }

   /**
    * Draws the shadow and then the body, either as one rotated sprite or through a rotated and
    * scaled canvas. It returns false when shouldDraw refuses. The body is shifted up by rotation
    * in both cases.
    */
   @Override
   public strictfp boolean draw(float distanceSquared) {
      super.draw(distanceSquared);
      Game game = Game.getInstance();
      if (!this.shouldDraw()) {
         return false;
      } else {
         this.drawShadow();
         Paint drawPaint = this.getDrawPaint();
         float markerScale = this.getDrawScale();
         // The simple path uses drawRotated with the draw angle minus 90, while the full path
         // rotates the canvas by the draw angle itself.
         if (this.simpleDraw) {
            float x = this.posX - game.cameraX;
            float y = this.posY - game.cameraY - this.rotation;
            if (markerScale != 1.0F) {
               game.renderer.save();
               game.renderer.scale(markerScale, markerScale, x, y);
            }

            game.renderer.drawRotated(this.sprite, x, y, this.getDrawAngle() - 90.0F, drawPaint);
            if (markerScale != 1.0F) {
               game.renderer.restore();
            }
         } else {
            this.drawRect.set(this.getBounds());
            this.drawRect.offset(0.0F, -this.rotation);
            this.spriteRect.set(this.getSpriteRect(false));
            float xSmall = this.drawRect.centerX();
            float ySmall = this.drawRect.centerY();
            game.renderer.save();
            if (markerScale != 1.0F) {
               game.renderer.scale(markerScale, markerScale, xSmall, ySmall);
            }

            game.renderer.rotate(this.getDrawAngle(), xSmall, ySmall);
            game.renderer.drawSprite(this.sprite, this.spriteRect, this.drawRect, drawPaint);
            game.renderer.restore();
         }

         if (DEBUG && this.selected) {
            Order inext = this.getCurrentOrder();
            if (inext != null) {
               debugPaint.setColor(Color.rgb(0, 255, 0));
               game.renderer.drawLine(this.posX - game.cameraX, this.posY - game.cameraY, inext.getTargetX() - game.cameraX, inext.getTargetY() - game.cameraY, debugPaint);
            }

            String text = "";
            text = text + "activePathCount:" + this.pathCount + "\n";
            text = text + "activeWaypointActive:" + this.waypointActive + "\n";
            text = text + "waypointsCount:" + this.waypointCount + "\n";
            text = text + "pathing_delay:" + this.pathingDelay + "\n";
            text = text + "pathing_direct:" + this.pathingDirect + "\n";
            if (this.passiveTarget != null) {
               text = text + "passivelyAttacking:" + this.passiveTarget.id + "\n";
            }

            if (this.leader != null) {
               text = text + "leader:" + this.leader.id + "\n";
            }

            float startY = this.posY - game.cameraY;

            for (String debugDrawString : text.split("\n")) {
               debugPaint.setColor(Color.rgb(0, 255, 0));
               game.renderer.drawText(debugDrawString, this.posX - game.cameraX, startY, debugPaint);
               startY += -debugPaint.ascent() + debugPaint.descent();
            }
         }

         return true;
      }
   }

   /**
    * Shadows appear only for a positive rotation, the same value draw() subtracts from the screen
    * y.
    */
   public strictfp boolean hasShadow() {
      return this.rotation > 0.0F;
   }

   public strictfp float getShadowOffsetX() {
      return 0.0F;
   }

   public strictfp float getShadowOffsetY() {
      return 0.0F;
   }

   /**
    * Draws the shadow sprite at half alpha (128) over the bounds, moved by the shadow offsets. It
    * returns false when there is no shadow or it lies outside the view.
    */
   public strictfp boolean drawShadow() {
      if (this.shadowSprite != null && this.hasShadow()) {
         Game game = Game.getInstance();
         this.drawRect.set(this.getBounds());
         this.drawRect.offset(this.getShadowOffsetX(), this.getShadowOffsetY());
         if (!RectF.intersects(game.viewRect, this.drawRect)) {
            return false;
         } else {
            float xSmall = this.drawRect.centerX();
            float ySmall = this.drawRect.centerY();
            this.ghostPaint.setARGB(128, 255, 255, 255);
            float markerScale = this.getDrawScale();
            if (markerScale != 1.0F) {
               game.renderer.save();
               game.renderer.scale(markerScale, markerScale, xSmall, ySmall);
            }

            game.renderer.drawRotated(this.shadowSprite, xSmall, ySmall, this.getDrawAngle() - 90.0F, this.ghostPaint);
            if (markerScale != 1.0F) {
               game.renderer.restore();
            }

            return true;
         }
      } else {
         return false;
      }
   }

   @Override
   public strictfp boolean isOnScreen() {
      Game game = Game.getInstance();
      this.drawRect.set(this.getBounds());
      return RectF.intersects(game.viewRect, this.drawRect);
   }

   public strictfp boolean turnsToWork() {
      return true;
   }

   /**
    * Melee range adds both radii, so it counts between edges: max range 5 with radii 10 and 12
    * gives 27.
    */
   public strictfp float getRangeTo(Unit target) {
      float range;
      if (this.isMelee() && target != null) {
         range = this.getMaxRange() + this.radius + target.radius;
      } else {
         range = this.getMaxRange();
      }

      return range;
   }

   public strictfp boolean isMelee() {
      return false;
   }

   /**
    * Default warmup of zero makes tryFire shoot on the first update the cooldown allows.
    */
   public strictfp float getWarmupTime(int i) {
      return 0.0F;
   }

   public strictfp float getWarmupDecay(int i) {
      return 4.0F;
   }

   /**
    * A linked turret uses its partner's aimed flag, because only unlinked turrets set aimed flags
    * in updateTurrets.
    */
   public strictfp boolean isTurretAimed(int i) {
      int linked = this.getLinkedTurret(i);
      return linked == -1 ? this.turretAimed[i] : this.turretAimed[linked];
   }

   public strictfp int getLinkedTurret(int i) {
      return -1;
   }

   /**
    * A value of zero or below selects fixed-rate turning in turnBodyTo; the turret version works
    * the same way.
    */
   public strictfp float getTurnAcceleration() {
      return -1.0F;
   }

   public strictfp float getTurretTurnAcceleration(int i) {
      return -1.0F;
   }

   public strictfp boolean aimsWithBody() {
      return false;
   }

   public strictfp boolean needsExactFacing() {
      return false;
   }

   public strictfp int getPathingFlags() {
      return 0;
   }

   /**
    * The default rate of 99 per unit time makes the speed factor reach its target within one
    * typical update.
    */
   public strictfp float getAcceleration() {
      return 99.0F;
   }

   public strictfp float getDeceleration() {
      return 99.0F;
   }

   public strictfp boolean usesMomentum() {
      return false;
   }

   public strictfp boolean canStrafe() {
      return false;
   }

   public strictfp boolean returnsTurretsToIdle() {
      return true;
   }

   public strictfp boolean isDisabled() {
      return false;
   }

   public strictfp int getTurretCount() {
      return 1;
   }

   public strictfp float getBarrelLength(int i) {
      return 0.0F;
   }

   public strictfp float getTurretIdleDir(int i) {
      return this.dir;
   }

   /**
    * The muzzle is the turret position pushed out by the barrel length along the aim direction:
    * the body's for body-aiming units, the turret's otherwise. The result is the shared tmpOut.
    */
   public strictfp PointF getMuzzlePosition(int i) {
      float barrelLength = this.getBarrelLength(i);
      float aimDir;
      if (this.aimsWithBody()) {
         aimDir = this.dir;
      } else {
         aimDir = this.turretDir[i];
      }

      PointF mp = this.getTurretPosition(i);
      float cx = mp.x + MathUtil.cos(aimDir) * barrelLength;
      float cy = MathUtil.sin(aimDir) * barrelLength + mp.y;
      tmpOut.set(cx, cy);
      return tmpOut;
   }

   public strictfp PointF getTurretPosition(int i) {
      tmpPos.set(this.posX, this.posY);
      return tmpPos;
   }

   public strictfp PointF getTurretTargetPosition(int i) {
      if (this.passiveTarget == null) {
         return null;
      } else {
         tmpTarget.set(this.passiveTarget.posX, this.passiveTarget.posY);
         return tmpTarget;
      }
   }

   /**
    * Large units get the building explosion sound and sparks, others the unit sound and smoke.
    * Every explosion makes a ripple, and ground marks are added unless the unit skips them.
    */
   public strictfp void explode(UnitSize size) {
      Game game = Game.getInstance();
      if (size == UnitSize.large) {
         game.sounds.playSoundAt(Sounds.buildingExplodeSound, 0.8F, this.posX, this.posY);
         game.effects.spawnSparks(this.posX, this.posY, this.rotation);
      } else {
         game.sounds.playSoundAt(Sounds.unitExplodeSound, 0.8F, this.posX, this.posY);
         game.effects.spawnSmoke(this.posX, this.posY, this.rotation);
      }

      game.effects.spawnRipple(this.posX, this.posY, this.rotation, 0);
      if (!this.skipsGroundEffects()) {
         GroundEffects.scorch(this.posX, this.posY);
         GroundEffects.smoke(this.posX, this.posY);
         this.leaveCrater();
      }

   }

   public strictfp void leaveCrater() {
      if (!this.skipsGroundEffects()) {
         Effects.createScorchMark(this.posX, this.posY);
      }

   }

   /**
    * A unit inside a carrier reveals nothing.
    */
   public strictfp void revealFog() {
      Game game = Game.getInstance();
      if (this.carrier == null) {
         game.map.reveal(this.posX, this.posY, 14, this.team);
      }

   }

   public strictfp Rect getFootprint() {
      return tmpRect;
   }

   /**
    * Clears the area a new building will take. Wrecks in it are cleared and dead combat units
    * destroyed. The footprint is in tiles, so it is scaled by 20 into world units around the
    * unit's position and widened by 16 on every side.
    */
   public strictfp void clearFootprint() {
      Game game = Game.getInstance();
      RectF area = new RectF();
      area.set(this.getFootprint());
      area.top = area.top * 20.0F;
      area.bottom = area.bottom * 20.0F;
      area.left = area.left * 20.0F;
      area.right = area.right * 20.0F;
      area.offset(this.posX, this.posY);
      float margin = 16.0F;
      area.top -= margin;
      area.bottom += margin;
      area.left -= margin;
      area.right = margin + area.right;

      for (Entity entity : Entity.all) {
         if (entity instanceof Unit) {
            Unit unit = (Unit)entity;
            if (unit != this && unit.intersects(area)) {
               if (unit instanceof CombatUnit && unit.dead) {
                  unit.destroy();
               }

               if (unit instanceof Wreckage) {
                  ((Wreckage)unit).clear();
               }
            }
         }
      }
   }

   /**
    * Water-only types need a water tile under their center. Other types need every footprint tile
    * to be buildable, and nothing blocking placement may stand too close.
    */
   public strictfp boolean canPlaceHere() {
      Game game = Game.getInstance();
      if (this.getType().isWaterOnly()) {
         game.map.worldToTile(this.posX, this.posY);
         MapTile tile = game.map.getTile(game.map.resultX, game.map.resultY);
         if (tile == null || !tile.water) {
            return false;
         }
      }

      if (this.isPlacementBlocked()) {
         return false;
      }

      if (!this.getType().isWaterOnly()) {
         Rect footprint = this.getFootprint();
         game.map.worldToTile(this.posX, this.posY);
         int tileX = game.map.resultX;
         int tileY = game.map.resultY;

         // Footprint bounds are inclusive: right and bottom tiles are checked as well.
         for(int x = footprint.left + tileX; x <= footprint.right + tileX; ++x) {
            for(int y = footprint.top + tileY; y <= footprint.bottom + tileY; ++y) {
               if (!BuildingUnit.canBuildAt(this.getType(), x, y)) {
                  return false;
               }
            }
         }
      }

      return true;
   }

   /**
    * Placement is blocked when a live unit that blocks placement is closer than both radii
    * combined, with a floor of 20. For example, radii 6 and 8 give 14, which is raised to 20.
    */
   public strictfp boolean isPlacementBlocked() {
      for (Unit unit : Unit.allUnits) {
         if (unit == this || !unit.blocksPlacement() || unit.dead) {
            continue;
         }

         float distSq = MathUtil.distanceSq(this.posX, this.posY, unit.posX, unit.posY);
         float ownRadius = this.radius;
         float minDist = unit.radius + ownRadius;
         if (minDist < 20.0F) {
            minDist = 20.0F;
         }

         if (distSq < minDist * minDist) {
            return true;
         }
      }

      return false;
   }

   /**
    * Returns the first live combat unit of the same team and type at the same site. It does not
    * check build progress itself.
    */
   public strictfp CombatUnit findUnfinishedDuplicate() {
      for (Unit unit : Unit.allUnits) {
         if (unit == this || !(unit instanceof CombatUnit)) {
            continue;
         }

         CombatUnit other = (CombatUnit)unit;
         if (!other.dead && other.team == this.team && other.getType() == this.getType() && this.isSameSite(other)) {
            return other;
         }
      }

      return null;
   }

   /**
    * References are dropped before clearOrders, which also releases any units following this one.
    */
   @Override
   public strictfp void cleanUp() {
      this.leader = null;
      this.passiveTarget = null;
      this.clearOrders();
      super.cleanUp();
   }

   /**
    * Mixes the unit's movement and weapon stats into the sync hash, each scaled by 100 and
    * truncated. So maxSpeed 1.25 adds 125, and a value under 0.01 adds nothing.
    */
   @Override
   public strictfp int getSyncHash() {
      return (((((super.getSyncHash() + 0) * 31 + (int)(this.getMaxSpeed() * 100.0F)) * 31 + (int)(this.getTurnSpeed() * 100.0F)) * 31
            + (int)(this.getMaxRange() * 100.0F)) * 31 + (int)this.getShootDelay(0)) * 31 + (int)(this.getAcceleration() * 100.0F);
   }

   public abstract float getTurnSpeed();

   public abstract float getMaxSpeed();

   public abstract float getShootDelay(int turret);

   public abstract void fireAt(Unit target, int turret);

   public abstract float getTurretTurnSpeed(int turret);

   public abstract Sprite getShadowSprite();

   public abstract Sprite getTurretSprite(int turret);

   /**
    * Checked in update, applyMovement and the collision pass; a unit that cannot move never
    * changes position.
    */
   public abstract boolean canMove();

   public abstract Sprite getSprite();

   /**
    * When false, updateTurrets skips target search, aiming and firing entirely.
    */
   public abstract boolean hasWeapons();

   public abstract float getMaxRange();

   /** A building shown where it would be placed, not yet in play; it lives for one frame. */
   public boolean previewing;
   /** For a preview: whether it may be placed where it stands. */
   public boolean placeable;

   /** Whether the unit's current order is aimed at unit. */
   public strictfp boolean isTargeting(Unit unit) {
      Order order = this.getCurrentOrder();
      return order != null && order.target == unit;
   }
}
