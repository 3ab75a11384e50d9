/*
 * Defines a pooled projectile entity that flies toward a unit, a ground point or a parent
 * projectile, and deals direct, beam or splash damage. Each update() picks an aim point, moves
 * along the ground and in height, tests for a hit and then runs an explosion and fade phase. On a
 * hit it spawns particles and sounds; once the fade ends it applies full splash damage and removes
 * itself. Every instance is registered in activeProjectiles from construction until destroy().
 * writeState and readState keep all flight and explosion state in one field order, so a saved or
 * synced shot resumes mid-flight.
 */
package com.prideto.rts.combat;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.prideto.rts.R;
import com.prideto.rts.spatial.CombatUnit;
import com.prideto.rts.spatial.MovementType;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.buildings.BuildingUnit;
import com.prideto.rts.engine.Entity;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.MathUtil;
import com.prideto.rts.engine.PositionedEntity;
import com.prideto.rts.effects.Particle;
import com.prideto.rts.effects.ParticleType;
import com.prideto.rts.effects.Quality;
import com.prideto.rts.engine.graphics.Sprite;
import com.prideto.rts.network.DataReader;
import com.prideto.rts.network.NetOutputStream;
import com.prideto.rts.engine.pool.ProjectileList;
import com.prideto.rts.pool.ShadowRenderer;
import com.prideto.rts.sound.Sounds;

import java.io.IOException;
import java.util.ArrayList;

public class Projectile extends PositionedEntity {
   /**
    * Registry of every live projectile; the constructor adds to it and destroy() removes from it.
    */
   public static ProjectileList activeProjectiles;
   static Sprite projectileImage;
   static Sprite projectileLargeImage;
   /**
    * Scratch rectangles shared by all instances; they are allocated once in the static block.
    */
   static Rect scratchRect;
   static RectF scratchRectF;
   public static Paint fillPaint;
   public static Paint shadowPaint;
   public static Paint targetLinePaint;
   public static Paint linkPaint;
   public static Paint lightningPaint;
   /**
    * Unit credited with damage and used for team checks; null means an ownerless shot in
    * dealDamage and splashDamage.
    */
   public Unit owner;
   public float damage;
   public float splashDamage;
   public float splashRadius;
   public int color;
   public float speed;
   /**
    * Top speed the shot accelerates toward; any value of zero or less turns acceleration off.
    */
   public float speedCap = -1.0F;
   public float acceleration = 0.1F;
   public int size = 2;
   /**
    * Unit being chased; it may be replaced each update while homing.
    */
   public Unit target;
   /**
    * Flight direction in degrees for ground-targeted shots with no other aim point; homing also
    * looks ahead along it.
    */
   public float heading;
   public float seekRange;
   /**
    * Time left before the shot removes itself, counted down every update.
    */
   public float lifetime;
   public boolean seeksTargets;
   public boolean canSeek;
   public boolean targetsHover;
   public boolean followsTarget;
   public boolean isLaser;
   public boolean isArmed;
   /**
    * When set, the shot climbs to maxAltitude before cruising and drops onto the target near the
    * end of its flight.
    */
   public boolean arcs;
   /**
    * Arcing shots do not move sideways until they pass this height, so they rise straight up
    * first.
    */
   public float minAltitude = 40.0F;
   public float maxAltitude = 60.0F;
   public boolean reachedMax = false;
   public float climbSpeed = 2.0F;
   /**
    * Frame in the projectile sprite sheet; -1 draws a plain coloured circle instead.
    */
   public short spriteIndex = -1;
   /**
    * Frame drawn at ground level as a shadow under the sprite; -1 skips it.
    */
   public short secondarySpriteIndex = -1;
   /**
    * 1 selects the large 60x60 sheet; any other value uses the 20x20 sheet.
    */
   public short imageType = 0;
   public boolean visible = true;
   public boolean isIncendiary;
   public boolean playsSound = true;
   public boolean isGroundTarget;
   /**
    * Countdown between trail or spark particles, reset to a random 1 to 3 after each spawn.
    */
   public float effectTimer;
   public boolean destroyed;
   /**
    * Smoothed drawing angle that eases toward the flight direction instead of snapping to it.
    */
   public float lastHeading = 0.0F;
   public boolean homing;
   public float homingRange;
   public float homingOffset;
   /**
    * When set, the shot leaves a particle trail while in flight.
    */
   public boolean targetRadius;
   /**
    * Set when the fade after an explosion has ended and the final splash has been applied.
    */
   public boolean finished = false;
   /**
    * Time left in the post-explosion fade; splash damage grows over it when splashPending is set.
    */
   public float fadeTimer = 0.0F;
   public float fadeDuration = 0.0F;
   /**
    * Offset from the target centre where a beam lands, swept over time by update().
    */
   public float beamOffsetX;
   public float beamOffsetY;
   public boolean isBeam;
   /**
    * Age at which getProgress reaches 1; beam strength and alpha scale with it.
    */
   public float maxAge;
   public float age;
   public boolean headingSet;
   public boolean isLightning;
   public float lightningTimer;
   /**
    * Perpendicular offsets of the lightning bolt's 20 joints, allocated on the first draw.
    */
   public float[] lightningOffsets;
   public boolean splashPending;
   public boolean hasSecondaryTarget;
   public float secondaryX;
   public float secondaryY;
   /** Laser defences do not shoot it down. */
   public boolean laserProof;
   public boolean isNuclear;
   /**
    * Projectile this shot homes on when it has no unit target; both are destroyed when they meet.
    */
   public Projectile parent;
   /**
    * Point where the hit happened; splash damage is measured from here, not from the current
    * position.
    */
   float explosionX;
   float explosionY;
   float explosionZ;
   /**
    * Units already hit by splash, so growing splash rings never damage the same unit twice.
    */
   public ArrayList<Unit> hitUnits = new ArrayList<>();
   /**
    * Set on a hit, which stops further collision tests; beams clear it again so they keep hitting.
    */
   private boolean exploded;

   @Override
   public strictfp void destroy() {
      activeProjectiles.remove(this);
      super.destroy();
   }

   /**
    * Every new shot joins activeProjectiles, so shots made by any path are updated and drawn.
    */
   public Projectile() {
      activeProjectiles.add(this);
   }

   /**
    * Only raises a flag; the shot is removed at the start of its next update.
    */
   public strictfp void markDestroyed() {
      this.destroyed = true;
   }

   /**
    * Fraction of maxAge already lived, capped at 1; for example age 30 with maxAge 60 gives 0.5,
    * and maxAge 0 gives 1.
    */
   public strictfp float getProgress() {
      if (this.age < this.maxAge) {
         return this.age / this.maxAge;
      } else {
         return 1.0F;
      }
   }

   @Override
   public strictfp void writeState(NetOutputStream stream) throws IOException {
      stream.writeFloat(this.lifetime);
      stream.writeEntity(this.owner);
      stream.writeEntity(this.target);
      stream.writeFloat(this.speed);
      stream.writeInt(this.size);
      stream.writeBoolean(this.followsTarget);
      stream.writeBoolean(this.isLaser);
      stream.writeBoolean(this.visible);
      stream.writeBoolean(this.isArmed);
      stream.writeFloat(this.damage);
      stream.writeFloat(this.splashDamage);
      stream.writeFloat(this.splashRadius);
      stream.writeInt(this.color);
      stream.writeBoolean(this.arcs);
      stream.writeFloat(this.minAltitude);
      stream.writeFloat(this.maxAltitude);
      stream.writeBoolean(this.reachedMax);
      stream.writeFloat(this.climbSpeed);
      stream.writeBoolean(this.targetRadius);
      stream.writeFloat(this.effectTimer);
      stream.writeBoolean(this.isIncendiary);
      stream.writeBoolean(this.playsSound);
      stream.writeBoolean(this.exploded);
      stream.writeBoolean(this.destroyed);
      stream.writeBoolean(this.isLightning);
      stream.writeShort(this.spriteIndex);
      stream.writeFloat(this.speedCap);
      stream.writeFloat(this.acceleration);
      stream.writeBoolean(this.seeksTargets);
      stream.writeBoolean(this.targetsHover);
      stream.writeFloat(this.heading);
      stream.writeFloat(this.seekRange);
      stream.writeBoolean(this.canSeek);
      stream.writeBoolean(this.isGroundTarget);
      stream.writeBoolean(this.homing);
      stream.writeFloat(this.homingRange);
      stream.writeFloat(this.homingOffset);
      stream.writeBoolean(this.isBeam);
      stream.writeFloat(this.maxAge);
      stream.writeFloat(this.age);
      stream.writeFloat(this.beamOffsetX);
      stream.writeFloat(this.beamOffsetY);
      stream.writeBoolean(this.hasSecondaryTarget);
      stream.writeFloat(this.secondaryX);
      stream.writeFloat(this.secondaryY);
      stream.writeBoolean(this.laserProof);
      stream.writeBoolean(this.isNuclear);
      stream.writeEntity(this.parent);
      stream.writeFloat(this.explosionX);
      stream.writeFloat(this.explosionY);
      stream.writeFloat(this.explosionZ);
      stream.writeBoolean(this.finished);
      stream.writeFloat(this.fadeTimer);
      stream.writeFloat(this.fadeDuration);
      stream.writeBoolean(this.headingSet);
      stream.writeShort(this.imageType);
      stream.writeBoolean(this.splashPending);
      stream.writeEntityList(this.hitUnits);
      stream.writeShort(this.secondarySpriteIndex);
      super.writeState(stream);
   }

   @Override
   public strictfp void readState(DataReader reader) throws IOException {
      this.lifetime = reader.readFloat();
      this.owner = reader.readUnit();
      this.target = reader.readUnit();
      this.speed = reader.readFloat();
      this.size = reader.readInt();
      this.followsTarget = reader.readBoolean();
      this.isLaser = reader.readBoolean();
      this.visible = reader.readBoolean();
      this.isArmed = reader.readBoolean();
      this.damage = reader.readFloat();
      this.splashDamage = reader.readFloat();
      this.splashRadius = reader.readFloat();
      this.color = reader.readInt();
      this.arcs = reader.readBoolean();
      this.minAltitude = reader.readFloat();
      this.maxAltitude = reader.readFloat();
      this.reachedMax = reader.readBoolean();
      this.climbSpeed = reader.readFloat();
      this.targetRadius = reader.readBoolean();
      this.effectTimer = reader.readFloat();
      this.isIncendiary = reader.readBoolean();
      this.playsSound = reader.readBoolean();
      this.exploded = reader.readBoolean();
      // Later fields only exist in newer save versions
      if (reader.getVersion() >= 7) {
         this.destroyed = reader.readBoolean();
      }

      if (reader.getVersion() >= 13) {
         this.isLightning = reader.readBoolean();
         this.spriteIndex = reader.readShort();
      }

      if (reader.getVersion() >= 16) {
         this.speedCap = reader.readFloat();
         this.acceleration = reader.readFloat();
      }

      if (reader.getVersion() >= 17) {
         this.seeksTargets = reader.readBoolean();
         this.targetsHover = reader.readBoolean();
         this.heading = reader.readFloat();
         this.seekRange = reader.readFloat();
         this.canSeek = reader.readBoolean();
         this.isGroundTarget = reader.readBoolean();
      }

      if (reader.getVersion() >= 18) {
         this.homing = reader.readBoolean();
         this.homingRange = reader.readFloat();
         this.homingOffset = reader.readFloat();
      }

      if (reader.getVersion() >= 28) {
         this.isBeam = reader.readBoolean();
         this.maxAge = reader.readFloat();
         this.age = reader.readFloat();
         this.beamOffsetX = reader.readFloat();
         this.beamOffsetY = reader.readFloat();
      }

      if (reader.getVersion() >= 29) {
         this.hasSecondaryTarget = reader.readBoolean();
         this.secondaryX = reader.readFloat();
         this.secondaryY = reader.readFloat();
         this.laserProof = reader.readBoolean();
         this.isNuclear = reader.readBoolean();
         this.parent = (Projectile)reader.readEntity(Projectile.class);
         this.explosionX = reader.readFloat();
         this.explosionY = reader.readFloat();
         this.explosionZ = reader.readFloat();
         this.finished = reader.readBoolean();
         this.fadeTimer = reader.readFloat();
         this.fadeDuration = reader.readFloat();
         this.headingSet = reader.readBoolean();
         this.imageType = reader.readShort();
         this.splashPending = reader.readBoolean();
         reader.readEntityList(this.hitUnits, Unit.class);
         this.secondarySpriteIndex = reader.readShort();
      }

      super.readState(reader);
   }

   /**
    * Must run once the renderer exists and before any sprite-based draw; until then both sheets
    * are null.
    */
   public static strictfp void loadImages() {
      Game game = Game.getInstance();
      projectileImage = game.renderer.loadSprite(R.drawable.projectiles);
      projectileLargeImage = game.renderer.loadSprite(R.drawable.projectiles_large);
   }

   /**
    * Sets position and a default dark red colour; callers fill in speed, damage and targeting
    * afterwards.
    */
   public static strictfp Projectile create(Unit owner, float posX, float posY) {
      Projectile projectile = new Projectile();
      projectile.owner = owner;
      projectile.posX = posX;
      projectile.posY = posY;
      projectile.color = Color.argb(255, 100, 30, 30);
      return projectile;
   }

   /**
    * Same as create, but starting at the given height instead of ground level.
    */
   public static strictfp Projectile createAt(Unit owner, float posX, float posY, float z) {
      Projectile projectile = create(owner, posX, posY);
      projectile.posZ = z;
      return projectile;
   }

   /**
    * A null or already dead target is ignored. A null source (an ownerless shot) deals the damage
    * with no one credited in damageDealt.
    */
   public static strictfp void dealDamage(Unit source, Unit target, float damage, Projectile projectile) {
      Game game = Game.getInstance();
      if (target != null && !target.dead) {
         float actualDamage = target.adjustDamage(source, damage, projectile);
         game.combat.applyDamage(source, target, actualDamage);
         if (source != null) {
            source.damageDealt += actualDamage;
         }
         if (target.dead) {
            ++target.timesKilled;
         }

         // Knock the target back away from the projectile
         if (projectile != null && !target.dead) {
            float mass = target.getMass();
            if (mass != -1.0F) {
               float angle = MathUtil.angleTo(projectile.posX, projectile.posY, target.posX, target.posY);
               float force = 100.0F / mass;
               target.pushX += MathUtil.cos(angle) * force;
               target.pushY += MathUtil.sin(angle) * force;
            }

         }
      }
   }

   @Override
   public strictfp void update(float dt) {
      Game game = Game.getInstance();
      if (this.destroyed) {
         this.destroy();
         return;
      }

      // A shot aimed at a unit has nothing to do once it has no target, so it is removed.
      if (this.target == null && !this.isGroundTarget) {
         this.destroy();
      } else {
         if (this.homing) {
            // Homing looks homingOffset ahead along the heading and takes the nearest enemy whose
            // centre is inside a square of half-width homingRange around that point. If no unit
            // qualifies, the current target is kept.
            float seekX = this.posX + MathUtil.cos(this.heading) * this.homingOffset;
            float seekY = this.posY + MathUtil.sin(this.heading) * this.homingOffset;
            float range = this.homingRange;
            float shortestDis = -1.0F;
            Unit[] units = Unit.allUnits.getArray();
            int count = Unit.allUnits.size();

            for(int curr = 0; curr < count; ++curr) {
               Unit unit = units[curr];
               // Only units on a different team pass; a CombatUnit owner may still refuse a unit
               // through canAttack.
               if (this.owner.team != unit.team && unit.posX + range > seekX && unit.posX - range < seekX && unit.posY + range > seekY && unit.posY - range < seekY) {
                  boolean canAttack = true;
                  if (this.owner instanceof CombatUnit) {
                     canAttack = ((CombatUnit)this.owner).canAttack(unit);
                  }

                  if (canAttack) {
                     float dis = MathUtil.distanceSq(seekX, seekY, unit.posX, unit.posY);
                     if (shortestDis == -1.0F || dis < shortestDis) {
                        this.target = unit;
                        shortestDis = dis;
                     }
                  }
               }
            }
         }

         if (this.isBeam && this.target != null) {
            // Two sine waves of age at different rates sweep the beam end in a loop within 70% of
            // the target's radius, so the beam appears to wander over the target.
            this.beamOffsetX = MathUtil.sin(this.age * 1.0F % 360.0F) * this.target.radius * 0.7F;
            this.beamOffsetY = MathUtil.sin(this.age * 1.5F % 360.0F) * this.target.radius * 0.7F;
            float sparkX = this.beamOffsetX + this.target.posX;
            float sparkY = this.beamOffsetY + this.target.posY;
            if (effectsEnabled) {
               this.effectTimer += dt;
               // A spark spawns when the timer passes 8, then the timer restarts at 1 to 3, so
               // sparks come roughly every 5 to 7 time units.
               if (this.effectTimer > 8.0F) {
                  this.effectTimer = MathUtil.randomFloat(1.0F, 3.0F);
                  Particle particle = game.effects.spawnParticle(sparkX, sparkY, this.target.rotation, ParticleType.custom, false, Quality.low);
                  if (particle != null) {
                     particle.animType = 0;
                     particle.frameIndex = 0;
                     particle.layer = 2;
                     particle.fadingOut = true;
                     particle.maxAlpha = 0.5F;
                     particle.maxLife = 60.0F;
                     particle.life = 60.0F;
                     particle.scaleFrom = 0.7F;
                     particle.scaleTo = 0.3F;
                     particle.castsShadow = false;
                     particle.velY = -0.7F;
                  }
               }
            }
         }

         boolean targetIsAir;
         boolean targetIsStatic;
         float targetRadius;
         float zDis;
         float dis;
         float targetZ;
         float degrees;
         // For a unit target the aim point is its centre, and its rotation value is read as its
         // height. A building is treated as static, and a unit with rotation above 10 as airborne;
         // both change the hit radius below.
         if (!this.isGroundTarget) {
            float targetX = this.target.posX;
            float targetY = this.target.posY;
            targetZ = this.target.rotation;
            degrees = MathUtil.angleTo(this.posX, this.posY, targetX, targetY);
            dis = MathUtil.distanceSq(this.posX, this.posY, targetX, targetY);
            zDis = targetZ - this.posZ;
            targetRadius = this.target.radius;
            targetIsStatic = this.target instanceof BuildingUnit;
            targetIsAir = this.target.rotation > 10.0F;
         } else {
            // Ground-targeted shots default to flying along heading with a squared distance of
            // 999, about 31.6 units, so they never count as arrived. Each later check overrides
            // the aim point, so target beats parent, which beats the secondary point.
            dis = 999.0F;
            zDis = 0.0F;
            degrees = this.heading;
            targetZ = 0.0F;
            if (this.hasSecondaryTarget) {
               targetZ = 0.0F;
               degrees = MathUtil.angleTo(this.posX, this.posY, this.secondaryX, this.secondaryY);
               dis = MathUtil.distanceSq(this.posX, this.posY, this.secondaryX, this.secondaryY);
               zDis = 0.0F - this.posZ;
            }

            if (this.parent != null) {
               float targetX = this.parent.posX;
               float targetY = this.parent.posY;
               targetZ = this.parent.posZ;
               degrees = MathUtil.angleTo(this.posX, this.posY, targetX, targetY);
               dis = MathUtil.distanceSq(this.posX, this.posY, targetX, targetY);
               zDis = targetZ - this.posZ;
            }

            if (this.target != null) {
               float targetX = this.target.posX;
               float targetY = this.target.posY;
               targetZ = this.target.rotation;
               degrees = MathUtil.angleTo(this.posX, this.posY, targetX, targetY);
               dis = MathUtil.distanceSq(this.posX, this.posY, targetX, targetY);
               zDis = this.target.rotation - this.posZ;
               targetRadius = this.target.radius;
               targetIsStatic = this.target instanceof BuildingUnit;
               targetIsAir = this.target.rotation > 10.0F;
            } else {
               targetIsAir = false;
               targetIsStatic = false;
               // With no unit target, a 5-unit radius is assumed for hit tests.
               targetRadius = 5.0F;
            }
         }

         // dis is the squared distance to the aim point
         boolean moved = false;
         boolean descending;
         // Shots that follow the target do not move; they hit at once in the collision step.
         if (!this.followsTarget) {
            if (!this.arcs || this.minAltitude < this.posZ || this.reachedMax) {
               // The ground step is speed * dt, cut to the remaining distance so the shot lands
               // exactly on the aim point. For example speed 4, dt 1 and dis 9 give a step of 3,
               // not 4.
               float step = this.speed * dt;
               if (dis < step * step) {
                  step = MathUtil.sqrt(dis);
               }

               this.posX += MathUtil.cos(degrees) * step;
               this.posY += step * MathUtil.sin(degrees);
               moved = true;
            }

            if (this.arcs) {
               if (!this.reachedMax) {
                  // While climbing, the shot rises by climbSpeed * dt toward maxAltitude; below
                  // minAltitude the drawn heading is -90 so it points up.
                  this.posZ = MathUtil.approach(this.posZ, this.maxAltitude, this.climbSpeed * dt);
                  if (this.posZ < this.minAltitude) {
                     degrees = -90.0F;
                  }

                  if (this.posZ >= this.maxAltitude) {
                     this.reachedMax = true;
                  }

                  descending = false;
               } else if (dis < 400.0F) {
                  this.posZ = MathUtil.approach(this.posZ, targetZ, this.climbSpeed * dt);
                  if (MathUtil.abs(this.posZ - targetZ) > 0.5F) {
                     degrees = 90.0F;
                     descending = true;
                  } else {
                     descending = false;
                  }
               } else {
                  descending = false;
               }
            } else {
               float maxStep = this.speed * dt;
               moved = true;
               // Height changes in step with ground travel: the step is |zDis| divided by ground
               // distance, times speed * dt. For example zDis 10, a ground distance of 20 and
               // speed * dt 4 give 2 per step. Very close in, the full speed * dt is used.
               float stepZ = dis > 0.1 ? MathUtil.clamp(MathUtil.abs(zDis) / MathUtil.sqrt(dis) * this.speed * dt, this.speed * dt) : maxStep;
               this.posZ += MathUtil.clamp(zDis, stepZ);
               descending = false;
            }
         } else {
            descending = false;
         }

         // Speed ramps toward speedCap by acceleration * dt only on frames when the shot moved.
         if (moved && this.speedCap > 0.0F) {
            this.speed = MathUtil.approach(this.speed, this.speedCap, this.acceleration * dt);
         }

         if (this.targetRadius && effectsEnabled) {
            this.effectTimer += dt;
            if (this.effectTimer > 6.0F) {
               this.effectTimer = MathUtil.randomFloat(1.0F, 3.0F);
               Particle particle = game.effects.spawnParticle(this.posX, this.posY, this.posZ, ParticleType.custom, false, Quality.low);
               if (particle != null) {
                  // Above ground the trail is a rising puff that grows from 0.7 to 1.3 scale, or
                  // 0.5 to 2.1 for a nuclear shot. While descending it casts no shadow; below
                  // ground a different animation is used.
                  if (this.posZ >= 0.0F) {
                     particle.animType = 0;
                     particle.frameIndex = 0;
                     particle.layer = 2;
                     particle.fadingOut = true;
                     particle.maxAlpha = 0.5F;
                     particle.life = 80.0F;
                     particle.maxLife = particle.life;
                     particle.castsShadow = true;
                     if (descending) {
                        particle.castsShadow = false;
                     }

                     particle.velY = 0.1F;
                     particle.fadingIn = true;
                     particle.fadeDuration = 5.0F;
                     particle.scaleFrom = 0.7F;
                     particle.scaleTo = 1.3F;
                     if (this.isNuclear) {
                        particle.scaleFrom = 0.5F;
                        particle.scaleTo = 2.1F;
                     }
                  } else {
                     particle.animType = 9;
                     particle.frameIndex = 1;
                     particle.layer = 1;
                     particle.fadingOut = true;
                     particle.maxAlpha = 0.5F;
                     particle.maxLife = 60.0F;
                     particle.life = 60.0F;
                     particle.velY = 0.1F;
                  }
               }
            }
         }

         if (!this.exploded) {
            boolean collides = false;
            Unit hitUnit = null;
            // The hit radius starts at 6. Buildings use 80% of their radius but never less than 6,
            // so radius 20 gives 16. Air targets use 110% of their radius.
            float collideRadius = 6.0F;
            if (targetIsStatic) {
               collideRadius = 0.8F * targetRadius;
               if (collideRadius < 6.0F) {
                  collideRadius = 6.0F;
               }
            }

            if (targetIsAir) {
               collideRadius = 1.1F * targetRadius;
            }

            // Both the ground distance and the height gap must be small; the height gap must be
            // under 3.
            if (dis < collideRadius * collideRadius && Math.abs(zDis) < 3.0F) {
               collides = true;
               hitUnit = this.target;
            }

            // Following shots always hit the current target this step.
            if (this.followsTarget) {
               collides = true;
               hitUnit = this.target;
            }

            if (this.seeksTargets) {
               // The square box is widened by 50 so large units pass the pre-filter. Only enemies
               // of the owner are hit. If several units are in range, the last one in the list
               // wins, not the nearest.

               float range = this.seekRange + 50.0F;
               Unit[] units = Unit.allUnits.getArray();
               int count = Unit.allUnits.size();

               for(int curr = 0; curr < count; ++curr) {
                  Unit unit = units[curr];
                  if (unit.posX + range > this.posX && unit.posX - range < this.posX && unit.posY + range > this.posY && unit.posY - range < this.posY && unit.canBeTargeted() && !unit.isHidden() && unit.carrier == null && (this.owner == null || unit != this.owner && this.owner.team.isEnemy(unit.team))) {
                     float unitDis = MathUtil.distanceSq(this.posX, this.posY, unit.posX, unit.posY);
                     float hitRange = this.seekRange + unit.radius;
                     if (unitDis < hitRange * hitRange) {
                        collides = true;
                        hitUnit = unit;
                     }
                  }
               }
            }

            boolean onHoverTile = false;
            // Hover-targeting shots burst on any tile that hover movement can cross. They then
            // deal no direct damage, only splash.
            if (this.targetsHover) {
               game.map.worldToTile(this.posX, this.posY);
               int tileX = game.map.resultX;
               int tileY = game.map.resultY;
               if (!game.pathGrid.isBlocked(MovementType.HOVER, tileX, tileY)) {
                  collides = true;
                  onHoverTile = true;
               }
            }

            if (collides) {
               // The hit point is fixed here and splash damage is centred on it for the rest of
               // the fade.
               this.exploded = true;
               this.explosionX = this.posX;
               this.explosionY = this.posY;
               this.explosionZ = this.posZ;
               if (this.followsTarget) {
                  this.explosionX = this.target.posX;
                  this.explosionY = this.target.posY;
                  this.explosionZ = this.target.rotation;
               }

               // Plain shots vanish on impact, while laser and lightning shots stay drawn until
               // the fade ends.
               if (!this.isLaser && !this.isLightning) {
                  this.visible = false;
               }

               if (!onHoverTile && hitUnit != null) {
                  if (this.isBeam) {
                     // Beams keep going and deal damage per frame
                     this.exploded = false;
                     // Beam damage is spread per frame and scaled by progress. For example damage
                     // 120, dt 1 and progress 0.5 deal 120 / 60 * 1 * 0.5 = 1 this frame.
                     float beamDamage = this.damage / 60.0F * dt * this.getProgress();
                     dealDamage(this.owner, hitUnit, beamDamage, this);
                  } else {
                     dealDamage(this.owner, hitUnit, this.damage, this);
                  }
               }

               // A shot chasing a parent projectile destroys both on contact.
               if (this.parent != null) {
                  this.parent.destroy();
                  this.destroy();
               }

               if (!this.isBeam) {
                  boolean groundHit = true;
                  // A target with rotation above 10 gets an air-burst ring; ground hits get smoke
                  // or a flash instead.
                  if (this.target != null && this.target.rotation > 10.0F) {
                     groundHit = false;
                     Particle particle = game.effects.spawnRing(this.explosionX, this.explosionY, this.explosionZ, -1127220);
                     if (particle != null) {
                        particle.life = 10.0F;
                        particle.scaleTo = 0.5F;
                        if (this.isIncendiary) {
                           particle.life = 25.0F;
                           particle.scaleTo = 1.0F;
                        }

                        particle.layer = 2;
                        particle.maxLife = particle.life;
                     }
                  }

                  if (groundHit) {
                     if (this.isIncendiary) {
                        game.effects.spawnSmoke(this.explosionX, this.explosionY, this.explosionZ);
                        if (this.playsSound && !this.isNuclear) {
                           game.sounds.playSoundAt(Sounds.missileHitSound, 0.5F, this.explosionX, this.explosionY);
                        }
                     } else {
                        Particle particle = game.effects.spawnParticle(this.explosionX, this.explosionY, this.explosionZ, ParticleType.custom, false, Quality.high);
                        if (particle != null) {
                           particle.frameIndex = 0;
                           particle.life = 15.0F;
                           particle.maxLife = particle.life;
                           particle.fadingOut = true;
                           particle.maxAlpha = 1.0F;
                        }
                     }

                     // A nuclear hit plays a louder sound and spawns five rings: two short shock
                     // rings and three long-lived white or pale rings. The forced effect level is
                     // set before each ring.
                     if (this.isNuclear) {
                        game.sounds.playSoundAt(Sounds.nukeExplodeSound, 1.6F, this.explosionX, this.explosionY);
                        game.effects.setForcedLevel(Quality.critical);
                        Particle effect = game.effects.spawnRing(this.explosionX, this.explosionY, this.explosionZ, -1127220);
                        if (effect != null) {
                           effect.scaleFrom = 3.0F;
                           effect.scaleTo = 4.0F;
                           effect.layer = 2;
                           effect.life = 10.0F;
                           effect.maxLife = effect.life;
                           effect.velZ = 0.0F;
                        }

                        game.effects.setForcedLevel(Quality.critical);
                        effect = game.effects.spawnRing(this.explosionX, this.explosionY, this.explosionZ, -1127220);
                        if (effect != null) {
                           effect.scaleFrom = 0.4F;
                           effect.scaleTo = 10.0F;
                           effect.layer = 2;
                           effect.life = 50.0F;
                           effect.maxLife = effect.life;
                           effect.velZ = 0.0F;
                        }

                        game.effects.setForcedLevel(Quality.critical);
                        effect = game.effects.spawnRing(this.explosionX, this.explosionY, this.posZ, Color.argb(255, 255, 255, 255));
                        if (effect != null) {
                           effect.scaleFrom = 3.0F;
                           effect.scaleTo = 6.0F;
                           effect.maxAlpha = 0.9F;
                           effect.life = 290.0F;
                           effect.maxLife = effect.life;
                        }

                        game.effects.setForcedLevel(Quality.critical);
                        effect = game.effects.spawnRing(this.explosionX, this.explosionY, this.posZ, Color.argb(255, 255, 255, 255));
                        if (effect != null) {
                           effect.scaleFrom = 2.0F;
                           effect.scaleTo = 6.0F;
                           effect.maxAlpha = 0.5F;
                           effect.life = 370.0F;
                           effect.maxLife = effect.life;
                           effect.velZ = 10.0F;
                        }

                        game.effects.setForcedLevel(Quality.critical);
                        effect = game.effects.spawnRing(this.explosionX, this.explosionY, this.posZ, Color.argb(255, 206, 255, 239));
                        if (effect != null) {
                           effect.scaleFrom = 4.0F;
                           effect.scaleTo = 1.0F;
                           effect.maxAlpha = 0.9F;
                           effect.life = 320.0F;
                           effect.maxLife = effect.life;
                        }

                        // The large nuclear effect is spawned only where the explosion point is
                        // not covered.
                        if (!ShadowRenderer.isCovered(this.explosionX, this.explosionY)) {
                           Effects.spawn(this.explosionX, this.explosionY, EffectType.nuke);
                        }
                     }
                  }
               }
            }
         }

         // During the fade, splashPending shots spread damage outward as the fraction of fade
         // elapsed grows from 0 to 1. At the end of the fade, splash is applied at full radius;
         // hitUnits stops repeats.
         if (this.exploded && !this.finished) {
            this.fadeTimer = MathUtil.countDown(this.fadeTimer, dt);
            if (this.splashPending && this.splashDamage > 0.0F && this.splashRadius > 0.0F) {
               this.splashDamage(1.0F - this.fadeTimer / this.fadeDuration);
            }

            if (this.fadeTimer == 0.0F) {
               this.finished = true;
               if (this.splashDamage > 0.0F && this.splashRadius > 0.0F) {
                  this.splashDamage(1.0F);
               }

               // Laser and lightning shots stay after the fade, and only their lifetime removes
               // them.
               if (!this.isLaser && !this.isLightning) {
                  this.destroy();
               }
            }
         }

         this.age += dt;
         this.lifetime = MathUtil.countDown(this.lifetime, dt);
         if (this.lifetime == 0.0F) {
            this.destroy();
         }

         // On the first update the drawn heading snaps to the flight direction, then turns toward
         // it by at most 12 * dt per update.
         if (!this.headingSet) {
            this.lastHeading = degrees;
            this.headingSet = true;
         }

         this.lastHeading += MathUtil.angleDelta(this.lastHeading, degrees, 12.0F * dt);
      }
   }

   /**
    * Damages enemies of the owner within splashRadius * progress of the hit point, each at most
    * once per shot. The damage multiplier is 1 minus distance over full radius plus 0.1, capped at
    * 1. For radius 50, a unit 25 away takes 0.6 of splashDamage and one at the centre takes all of
    * it.
    */
   public strictfp void splashDamage(float progress) {
      float maxRadius = this.splashRadius * progress;
      for (Entity entity : Entity.all) {
         if (entity instanceof Unit) {
            Unit unit = (Unit)entity;
            if (this.explosionX + maxRadius > unit.posX && this.explosionX - maxRadius < unit.posX && this.explosionY + maxRadius > unit.posY && this.explosionY - maxRadius < unit.posY) {
               float dis = MathUtil.distance(this.explosionX, this.explosionY, unit.posX, unit.posY);
               // A null owner hits every unit in range, whatever its team.
               if (!(dis > maxRadius) && !this.hitUnits.contains(unit) && (this.owner == null || this.owner.team.isEnemy(unit.team))) {
                  float mul = (float)(1.0F - dis / this.splashRadius + 0.1);
                  if (mul > 1.0F) {
                     mul = 1.0F;
                  }

                  float damage = mul * this.splashDamage;
                  dealDamage(this.owner, unit, damage, this);
                  this.hitUnits.add(unit);
               }
            }
         }
      }
   }

   public strictfp boolean isSelectable(float porportionSelected) {
      // Projectiles can never be selected by the player.
      return false;
   }

   @Override
   public strictfp boolean isInView(Game game) {
      // Lasers and beams count as in view if either end is visible, so a beam into the fog from a
      // hidden shooter is still drawn.
      return game.map.isVisibleAt(this.posX, this.posY, 0.0F) || (this.isLaser || this.isBeam) && this.target != null && game.map.isVisibleAt(this.target.posX, this.target.posY, 0.0F);
   }

   public strictfp void drawBack(float porportionSelected) {
   }

   public strictfp void drawFront(float porportionSelected) {
   }

   @Override
   public strictfp void drawOverlay(float porportionSelected) {
   }

   @Override
   public strictfp boolean draw(float porportionSelected) {
      boolean drawnAnything = false;
      if (!this.visible) {
         return false;
      } else {
         drawnAnything = true;
         Game game = Game.getInstance();
         float dx = this.posX - game.cameraX;
         float dy = this.posY - game.cameraY;
         if (this.isBeam) {
            // Beam alpha rises from 10 to 70 with progress; a thick and a thin line plus two rings
            // mark the landing point.
            linkPaint.setAlpha((int)(this.getProgress() * 60.0F + 10.0F));
            float targetX = this.target.posX - game.cameraX + this.beamOffsetX;
            float targetY = this.target.posY - this.target.rotation - game.cameraY + this.beamOffsetY;
            linkPaint.setStrokeWidth(6.0F);
            game.renderer.drawLine(this.posX - game.cameraX, this.posY - game.cameraY - this.posZ, targetX, targetY, linkPaint);
            linkPaint.setStrokeWidth(3.0F);
            game.renderer.drawLine(this.posX - game.cameraX, this.posY - game.cameraY - this.posZ, targetX, targetY, linkPaint);
            game.renderer.drawCircle(targetX, targetY, 8.0F, linkPaint);
            game.renderer.drawCircle(targetX, targetY, 5.0F, linkPaint);
         } else if (this.isLaser) {
            game.renderer.drawLine(this.posX - game.cameraX, this.posY - game.cameraY - this.posZ, this.target.posX - game.cameraX, this.target.posY - this.target.rotation - game.cameraY, targetLinePaint);
         } else if (this.isLightning) {
            // porportionSelected is spent as the bolt's redraw timer; every 8 units the 20 joint
            // offsets are re-rolled within ±10.
            this.lightningTimer = MathUtil.countDown(this.lightningTimer, porportionSelected);
            if (this.lightningOffsets == null) {
               this.lightningOffsets = new float[20];
               this.lightningTimer = 0.0F;
            }

            // Re-randomize the bolt shape periodically
            if (this.lightningTimer == 0.0F) {
               this.lightningTimer = 8.0F;

               for(int i = 0; i < this.lightningOffsets.length; ++i) {
                  this.lightningOffsets[i] = MathUtil.randomFloat(-10.0F, 10.0F);
               }
            }

            float x1 = this.posX - game.cameraX;
            float y1 = this.posY - game.cameraY - this.posZ;
            float x2 = this.target.posX - game.cameraX;
            float y2 = this.target.posY - this.target.rotation - game.cameraY;
            // The line is cut into 20 equal steps; each joint is pushed sideways by its offset,
            // perpendicular to the bolt.
            float fwd = MathUtil.distance(x1, y1, x2, y2) / (float)this.lightningOffsets.length;
            float dir = MathUtil.angleTo(x1, y1, x2, y2);
            float lastX = x1;
            float lastY = y1;

            for(int i = 0; i < this.lightningOffsets.length; ++i) {
               float midX = MathUtil.cos(dir) * (float)i * fwd + x1;
               float midY = y1 + MathUtil.sin(dir) * (float)i * fwd;
               float nextX = MathUtil.cos(90.0F + dir) * this.lightningOffsets[i] + midX;
               float nextY = midY + MathUtil.sin(90.0F + dir) * this.lightningOffsets[i];
               game.renderer.drawLine(lastX, lastY, nextX, nextY, lightningPaint);
               lastX = nextX;
               lastY = nextY;
            }
         } else if (this.spriteIndex != -1) {
            // Sprites use the small sheet with 20x20 frames unless imageType selects the large
            // 60x60 sheet.
            Sprite image = projectileImage;
            int frameHeight = 20;
            int frameWidth;
            if (this.imageType == 1) {
               image = projectileLargeImage;
               frameWidth = 60;
               frameHeight = 60;
            } else {
               frameWidth = 20;
            }

            if (this.secondarySpriteIndex != -1) {
               // The secondary frame is drawn at height 0 with the shadow paint, under the shot.
               ShadowRenderer.drawSprite(image, dx, dy, 0.0F, this.lastHeading, this.size, shadowPaint, frameWidth, frameHeight, this.secondarySpriteIndex);
            }

            ShadowRenderer.drawSprite(image, dx, dy, this.posZ, this.lastHeading, this.size, (Paint)null, frameWidth, frameHeight, this.spriteIndex);
         } else {
            fillPaint.setColor(this.color);
            // Plain shots draw a ground shadow only when airborne, then a coloured circle lifted
            // by their height.
            if (this.posZ > 0.0F) {
               game.renderer.drawCircle(dx, dy, (float)this.size, shadowPaint);
            }

            game.renderer.drawCircle(dx, dy - this.posZ, (float)this.size, fillPaint);
         }

         return drawnAnything;
      }
   }

   static {
      // Shared paints are built once for all projectiles: a translucent black shadow, a faint red
      // laser line, a blue beam link and a pale lightning stroke.
      activeProjectiles = new ProjectileList();
      projectileImage = null;
      projectileLargeImage = null;
      scratchRect = new Rect();
      scratchRectF = new RectF();
      fillPaint = new Paint();
      shadowPaint = new Paint();
      targetLinePaint = new Paint();
      linkPaint = new Paint();
      lightningPaint = new Paint();
      shadowPaint.setColor(-16777216);
      shadowPaint.setAlpha(108);
      targetLinePaint.setARGB(80, 255, 0, 0);
      targetLinePaint.setAntiAlias(true);
      targetLinePaint.setStrokeWidth(2.0F);
      linkPaint.setARGB(80, 128, 166, 255);
      linkPaint.setAntiAlias(true);
      linkPaint.setStrokeWidth(5.0F);
      lightningPaint.setARGB(150, 224, 239, 255);
      lightningPaint.setAntiAlias(true);
      lightningPaint.setStrokeWidth(2.0F);
   }
}
