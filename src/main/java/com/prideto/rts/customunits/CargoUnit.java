/*
 * Defines a unit whose stats, turrets, projectiles, animation frame ranges and cargo capacity all
 * come from a CustomUnit definition held in `type`. Carried units live in `cargo`. They enter
 * through load or production (onQueueItemDone), and update releases them one step at a time while
 * unloading. The `rotation` field serves as the unit's height: air units hover toward
 * `targetHeight` or land at 2, and wrecks fall, then stop on land or sink over water. fireAt turns
 * a TurretSlot and its ProjectileDef into a configured Projectile. writeState and readState must
 * keep the same field order, with the base class state last.
 */
package com.prideto.rts.customunits;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.MathUtil;
import com.prideto.rts.engine.graphics.Sprite;
import com.prideto.rts.game.map.MapTile;
import com.prideto.rts.network.DataReader;
import com.prideto.rts.network.NetOutputStream;
import com.prideto.rts.pool.ShadowRenderer;
import com.prideto.rts.sound.Sounds;
import com.prideto.rts.combat.Effects;
import com.prideto.rts.combat.Projectile;
import com.prideto.rts.spatial.BaseUnit;
import com.prideto.rts.spatial.BasicUnit;
import com.prideto.rts.spatial.Combatant;
import com.prideto.rts.spatial.MovementType;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitSize;
import com.prideto.rts.spatial.UnitStatus;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.actions.Action;
import com.prideto.rts.buildings.BuildingCallbacks;
import com.prideto.rts.buildings.SavedState;
import com.prideto.rts.buildings.TurretController;
import com.prideto.rts.tank.Hovercraft;

import java.io.IOException;
import java.util.ArrayList;

public final strictfp class CargoUnit extends BaseUnit implements BuildingCallbacks, Combatant {
    /**
     * Rotor phase in degrees. Air units advance it by 2 per tick unit and wrap it past 360, and
     * its sine drives the hover height drift.
     */
    float rotorAngle;
    /**
     * Countdown to the next unload step. Both startLoading and each completed step set it to 30.
     */
    float loadTimer;
    /**
     * True while the unit is releasing cargo. isUnloading reports it, canLoad refuses new
     * passengers while it is set, and update clears it once the cargo list is empty.
     */
    boolean loading;
    /**
     * Flips after every produced unit and is passed to attachUnit, so consecutive units alternate
     * sides.
     */
    boolean alternateSide;
    /**
     * Accumulates time toward the next credit payout. Only the excess over generationDelay is
     * removed, so the leftover carries into the next period.
     */
    float reloadTimer;
    /**
     * Fall or sink speed of a wreck, accelerated each tick and subtracted from the height.
     */
    float verticalSpeed;
    /**
     * Time since the unit last moved; landing waits until it exceeds 3.
     */
    float idleTime;
    public CustomUnit type;
    /**
     * Units carried inside, each with its `carrier` set to this unit. Unloading pops from the end,
     * so the last unit added leaves first.
     */
    ArrayList cargo = new ArrayList();
    Rect bounds = new Rect();
    TurretController turrets = new TurretController(this);
    boolean animationPlaying;
    int frame;
    float frameTime;
    /**
     * Stays null until the grounded wreck first tests its tile, so the water lookup runs once
     * rather than every tick.
     */
    Boolean airborneCache;
    /**
     * Set on the first grounded tick of a wreck, so the impact check and speed reset happen only
     * once.
     */
    boolean crashed = false;

    @Override
    public void writeState(NetOutputStream stream) throws IOException {
        // A sub-version of this class's block. readState reads `alternateSide`, `reloadTimer` and
        // the last two floats only when this number is at least 1, 2 and 3 respectively, so the
        // write order below must match those checks.
        stream.writeInt(3);
        stream.writeFloat(this.rotorAngle);
        stream.writeFloat(this.loadTimer);
        stream.writeBoolean(this.loading);
        stream.writeInt(this.cargo.size());
        for (Unit unit : (ArrayList<Unit>) this.cargo) {
            stream.writeEntity(unit);
        }

        stream.writeBoolean(this.alternateSide);
        stream.writeFloat(this.reloadTimer);
        stream.writeFloat(this.verticalSpeed);
        stream.writeFloat(this.idleTime);
        // Base state is written after this class's fields, and readState reads it in the same
        // position.
        super.writeState(stream);
    }

    @Override
    public void readState(DataReader reader) throws IOException {
        // Streams below format version 32 carry no block for this class; all its fields keep their
        // current values and only the base state is read.
        if (reader.getVersion() >= 32) {
            int num = reader.readInt();
            this.rotorAngle = reader.readFloat();
            this.loadTimer = reader.readFloat();
            this.loading = reader.readBoolean();
            // Cleared first so the list mirrors the stream instead of appending to whatever is
            // already carried.
            this.cargo.clear();
            int size = reader.readInt();

            for (int i = 0; i < size; ++i) {
                Unit unit = reader.readUnit();
                // Entities that resolve to null are dropped. For example, a stored size of 3 with
                // one unresolved unit leaves 2 in cargo.
                if (unit != null) {
                    this.cargo.add(unit);
                }
            }

            // Fields are gated by the sub-version. For example, num 2 reads `alternateSide` and
            // `reloadTimer` but leaves `verticalSpeed` and `idleTime` unchanged.
            if (num >= 1) {
                this.alternateSide = reader.readBoolean();
            }

            if (num >= 2) {
                this.reloadTimer = reader.readFloat();
            }

            if (num >= 3) {
                this.verticalSpeed = reader.readFloat();
                this.idleTime = reader.readFloat();
            }
        }

        super.readState(reader);
    }

    /**
     * Copies size, radii, health and sprite from the definition. The draw layer is chosen as 5 if
     * flying, 3 for units with cargo capacity and 2 otherwise; buildings with a back image are
     * then forced to 3.
     */
    public CargoUnit(boolean createSim, CustomUnit type) {
        super(createSim);
        this.type = type;
        this.setFromScaledSize(type.image, type.totalFrames);
        this.radius = type.radius;
        this.selectionRadius = type.displayRadius;
        this.health = this.maxHealth = type.maxHp;
        this.sprite = type.image;
        // Buildings face -90 degrees and are marked stationary.
        if (type.isBuilding) {
            this.dir = -90.0F;
            this.stationary = true;
        }

        if (this.isFlying()) {
            this.setDrawLayer(5);
        } else if (this.hasCargoCapacity()) {
            this.setDrawLayer(3);
        } else {
            this.setDrawLayer(2);
        }

        if (type.isBuilding && type.imageBack != null) {
            this.setDrawLayer(3);
        }

        // Melee units start in the out-of-range fire mode.
        if (type.isMelee) {
            this.fireMode = UnitStatus.outOfRange;
        }

    }

    @Override
    public UnitType getType() {
        return this.getUnitType();
    }

    public boolean hasCargoCapacity() {
        return this.type.maxTransportingUnits > 0;
    }

    @Override
    public int getCargoCount() {
        return this.cargo.size();
    }

    @Override
    public boolean isUnloading() {
        return this.loading;
    }

    @Override
    public boolean canLoad(Unit unit) {
        // Checks run in this order: no capacity, unloading in progress, full, the unit itself, and
        // finally ShadowRenderer.canBoard. For example, with a capacity of 4 and 4 units aboard
        // the result is false before the candidate is even examined.
        if (this.type.maxTransportingUnits == 0) {
            return false;
        } else if (this.loading) {
            return false;
        } else if (this.cargo.size() >= this.type.maxTransportingUnits) {
            return false;
        } else {
            return unit != this && ShadowRenderer.canBoard(unit);
        }
    }

    @Override
    public boolean load(Unit unit) {
        if (!this.canLoad(unit)) {
            return false;
        } else {
            this.addCargo(unit);
            return true;
        }
    }

    /**
     * Does no capacity or state check of its own; load goes through canLoad first, while
     * onQueueItemDone calls this directly.
     */
    public void addCargo(Unit unit) {
        unit.carrier = this;
        this.cargo.add(unit);
    }

    public void startLoading() {
        // Units with zero capacity ignore the request. Otherwise the first unit leaves when the
        // 30-tick countdown in update reaches zero.
        if (this.type.maxTransportingUnits != 0) {
            this.loading = true;
            this.loadTimer = 30.0F;
        }
    }

    public void stopLoading() {
        if (this.type.maxTransportingUnits != 0) {
            this.loading = false;
        }
    }

    @Override
    public int getLoadedCount() {
        // Returns -1 rather than 0 so a unit with no capacity is distinguishable from an empty
        // transport.
        return this.type.maxTransportingUnits == 0 ? -1 : this.cargo.size();
    }

    @Override
    public int getCargoCapacity() {
        return this.type.maxTransportingUnits == 0 ? -1 : this.type.maxTransportingUnits;
    }

    /**
     * Places every carried unit 9 units behind the carrier along its facing and clears the list.
     * With `dir` 0 each unit lands at (posX - 9, posY). Passing true also sets each unit's health
     * to -1, so the cargo dies with the carrier.
     */
    public void unloadAll(boolean minTime) {
        for (Unit unit : (ArrayList<Unit>) this.cargo) {
            unit.carrier = null;
            unit.posX = this.posX + MathUtil.cos(this.dir) * -9.0F;
            unit.posY = this.posY + MathUtil.sin(this.dir) * -9.0F;
            if (minTime) {
                unit.health = -1.0F;
            }
        }

        this.cargo.clear();
    }

    @Override
    public void cleanUp() {
        // Cleanup passes true, so carried units die rather than survive the removal.
        this.unloadAll(true);
        super.cleanUp();
    }

    public CustomUnit getUnitType() {
        return this.type;
    }

    public boolean isAttachable() {
        return !this.type.isBuilding;
    }

    @Override
    public MovementType getMovementType() {
        // Buildings always report NONE, whatever movement type the definition names.
        return this.type.isBuilding ? MovementType.NONE : this.type.movementType;
    }

    @Override
    public boolean isFlying() {
        // Requires both air movement and a height of at least 4, so an air unit landed at height 2
        // counts as not flying.
        return this.getMovementType() == MovementType.AIR && this.rotation >= 4.0F;
    }

    public boolean isAirUnit() {
        return this.getMovementType() == MovementType.AIR;
    }

    /**
     * Whether the unit is over water, where it can neither land nor unload, and where its wreck
     * sinks.
     */
    public boolean isAirborne() {
        Game game = Game.getInstance();
        // worldToTile stores its result in `resultX`/`resultY` on the map, which are read
        // immediately afterward. A null tile, such as a point off the map, counts as not water.
        game.map.worldToTile(this.posX, this.posY);
        MapTile tile = game.map.getTile(game.map.resultX, game.map.resultY);
        return tile != null && tile.water;
    }

    @Override
    public String getUnloadCommand() {
        return Hovercraft.unloadAction.getId();
    }

    @Override
    public Sprite getIcon() {
        // A unit with no team gets no idle image.
        return this.team == null ? null : this.type.collisionTypes[this.team.getColorIndex()];
    }

    @Override
    public Sprite getSprite() {
        // Dead units use the wreck image; live units use the frame sheet for their team colour and
        // therefore need a team.
        return this.dead ? this.type.imageWreck : this.type.frames[this.team.getColorIndex()];
    }

    @Override
    public Sprite getShadowSprite() {
        return this.type.imageShadow;
    }

    public boolean isDebugView() {
        return Game.getInstance().settings.showUnitDebug && !this.dead;
    }

    @Override
    public float getShadowOffsetX() {
        return this.type.shadowOffsetX;
    }

    @Override
    public float getShadowOffsetY() {
        return this.type.shadowOffsetY;
    }

    @Override
    public Sprite getTurretSprite(int turret) {
        TurretSlot tur = this.type.turrets[turret];
        // A recoil of -1 hides the turret image for that slot.
        return tur.recoil == -1 ? null : this.type.imageTurret;
    }

    @Override
    public boolean die() {
        Game game = Game.getInstance();
        this.setDrawLayer(0);
        this.collidable = false;
        this.unloadAll(true);
        if (this.type.isBio) {
            game.sounds.playSoundAt(Sounds.bugDieSound, 0.8F, this.posX, this.posY);
            if (!this.isFlying()) {
                Effects.onUnitKilled(this, 1);
            }

            if (this.type.dieOnAttack) {
                this.explode(UnitSize.large);
            }
        } else {
            this.explode(UnitSize.small);
        }

        boolean result = true;
        if (this.type.imageWreck != null) {
            this.sprite = this.type.imageWreck;
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public void update(float dt) {
        // Base update runs first. A dead unit returns early once it reaches the ground, so the
        // rest of the method applies only to live units or wrecks still falling.
        super.update(dt);
        if (this.dead) {
            // Falling wreck: drop to the ground, then sink if it came down over water
            if (this.rotation > 0.0F) {
                // Gravity adds 0.07 per tick to the fall speed while the height is above 0.
                this.verticalSpeed += 0.07F * dt;
                this.rotation -= this.verticalSpeed * dt;
            } else {
                if (!this.crashed) {
                    this.crashed = true;
                    // Landing faster than 0.6 triggers a small explosion. The speed is then zeroed
                    // so any later sinking starts from rest.
                    if (this.verticalSpeed > 0.6D) {
                        this.explode(UnitSize.small);
                    }
                    this.verticalSpeed = 0.0F;
                } else {
                    if (this.airborneCache == null) {
                        this.airborneCache = this.isAirborne();
                    }

                    // Over water the wreck sinks with a much smaller acceleration, 0.002, until
                    // its height reaches -10. On land it is pinned to height 0.
                    if (this.airborneCache) {
                        if (this.rotation > -10.0F) {
                            this.verticalSpeed += 0.002F * dt;
                            this.rotation -= this.verticalSpeed * dt;
                        }
                    } else {
                        this.rotation = 0.0F;
                    }
                }

                return;
            }
        }

        // Self-build progress is clamped at 1. With a `selfBuildRate` of 0.01 and dt 1, completion
        // takes 100 ticks.
        if (this.type.selfBuildRate != 0.0F && !this.dead && this.buildProgress < 1.0F) {
            this.buildProgress += this.type.selfBuildRate * dt;
            if (this.buildProgress > 1.0F) {
                this.buildProgress = 1.0F;
            }
        }

        // Everything below runs only for a live unit that is fully built.
        if (!this.dead && this.isBuilt()) {
            if (this.type.selfRegenRate != 0.0F && this.health < this.maxHealth) {
                this.health += this.type.selfRegenRate * dt;
                if (this.health > this.maxHealth) {
                    this.health = this.maxHealth;
                }
            }

            if (this.isBuilt()) {
                this.turrets.update(dt);
            }

            // Credit generation example: with a `generationDelay` of 60 and dt 1, the timer first
            // exceeds 60 at 61 and falls back to 1. The next payout comes at 121, so credits
            // arrive every 60 ticks.
            if (this.type.generationCredits != 0) {
                this.reloadTimer += dt;
                if (this.reloadTimer > (float) this.type.generationDelay) {
                    this.reloadTimer -= (float) this.type.generationDelay;
                    this.team.credits += this.type.generationCredits;
                }
            }

            // The attack animation plays once from its start to its end frame. When it passes the
            // end frame it stops, and the moving or idle branch below takes over in the same tick.
            // An end of -1 means there is no attack animation.
            if (this.animationPlaying) {
                if (this.type.animationAttackEnd != -1) {
                    this.frameTime += dt;
                    if (this.frameTime > this.type.animationAttackSpeed) {
                        ++this.frame;
                        this.frameTime = 0.0F;
                    }

                    if (this.frame < this.type.animationAttackStart) {
                        this.frame = this.type.animationAttackStart;
                    }

                    if (this.frame > this.type.animationAttackEnd) {
                        this.animationPlaying = false;
                    }
                } else {
                    this.animationPlaying = false;
                }
            }

            // Moving and idle animations loop. With start 2 and end 4 the frames run 2, 3, 4, 2. A
            // frame below the start, left over from another animation, jumps straight to the
            // start.
            if (!this.animationPlaying) {
                if (this.isMoving()) {
                    if (this.type.animationMovingEnd != -1) {
                        this.frameTime += dt;
                        if (this.frameTime > this.type.animationMovingSpeed) {
                            ++this.frame;
                            this.frameTime = 0.0F;
                        }

                        if (this.frame < this.type.animationMovingStart) {
                            this.frame = this.type.animationMovingStart;
                        }

                        if (this.frame > this.type.animationMovingEnd) {
                            this.frame = this.type.animationMovingStart;
                        }
                    }
                } else if (this.type.animationIdleEnd != -1) {
                    this.frameTime += dt;
                    if (this.frameTime > this.type.animationIdleSpeed) {
                        ++this.frame;
                        this.frameTime = 0.0F;
                    }

                    if (this.frame < this.type.animationIdleStart) {
                        this.frame = this.type.animationIdleStart;
                    }

                    if (this.frame > this.type.animationIdleEnd) {
                        this.frame = this.type.animationIdleStart;
                    }
                }
            }

            // Unloading advances only over land and while stopped. Every 30 ticks it pops the last
            // carried unit, and the side is chosen by whether the count before removal is even. A
            // unit that attachUnit rejects is put back at the end and retried on the next step.
            // Unloading stops once the list is empty.
            if (this.type.maxTransportingUnits > 0 && this.loading && !this.isAirborne() && !this.isMoving()) {
                this.loadTimer = MathUtil.countDown(this.loadTimer, dt);
                if (this.loadTimer == 0.0F) {
                    this.loadTimer = 30.0F;
                    if (this.cargo.size() == 0) {
                        this.loading = false;
                    } else {
                        boolean ud = this.cargo.size() % 2 == 0;
                        Unit unit = (Unit) this.cargo.remove(this.cargo.size() - 1);
                        if (!Hovercraft.attachUnit(this, unit, ud)) {
                            this.cargo.add(unit);
                        }

                        if (this.cargo.size() == 0) {
                            this.loading = false;
                        }
                    }
                }
            }

            if (!this.isMoving()) {
                this.idleTime += dt;
            } else {
                this.idleTime = 0.0F;
            }

            // Reads the definition's movement type directly rather than through getMovementType.
            if (this.type.movementType == MovementType.AIR) {
                boolean overWater = this.isAirborne();
                this.rotorAngle += 2.0F * dt;
                if (this.rotorAngle > 360.0F) {
                    this.rotorAngle -= 360.0F;
                }

                boolean prev = this.isFlying();
                // Lands toward height 2 only when allowed, stopped, over land and idle for more
                // than 3. Otherwise the unit approaches `targetHeight` plus a sine drift. In both
                // branches the approach rate is 0.2 + 0.02 × |height - 2|, so at height 22 it is
                // 0.6 per tick and near 2 it is 0.2.
                if (this.type.landOnGround && !this.isMoving() && !overWater && this.idleTime > 3.0F) {
                    float target = 0.2F + 0.4F * (MathUtil.abs(this.rotation - 2.0F) * 0.05F);
                    this.rotation = MathUtil.approach(this.rotation, 2.0F, target * dt);
                } else {
                    float target1 = this.type.targetHeight + MathUtil.sin(this.rotorAngle) * this.type.targetHeightDrift;
                    float speed = 0.2F + 0.4F * (MathUtil.abs(this.rotation - 2.0F) * 0.05F);
                    this.rotation = MathUtil.approach(this.rotation, target1, speed * dt);
                }

                // The draw layer is recomputed only when the flying state flips, using the same
                // choice of 5, 3 or 2 as the constructor.
                if (prev != this.isFlying()) {
                    this.drawLayerChanged = true;
                    if (this.isFlying()) {
                        this.setDrawLayer(5);
                    } else if (this.hasCargoCapacity()) {
                        this.setDrawLayer(3);
                    } else {
                        this.setDrawLayer(2);
                    }
                }

            }
        }
    }

    /**
     * Picks the condition by the target's state: `onSuccess` for flying targets, `onOther` for
     * underwater targets, and `onFail` for all others. A slot with no condition for that case may
     * fire.
     */
    public final boolean canFire(TurretSlot slot, Unit target) {
        boolean ok = true;
        if (target.isFlying()) {
            if (slot.onSuccess != null) {
                ok = slot.onSuccess.evaluate(this);
            }
        } else if (target.isUnderwater()) {
            if (slot.onOther != null) {
                ok = slot.onOther.evaluate(this);
            }
        } else if (slot.onFail != null) {
            ok = slot.onFail.evaluate(this);
        }

        return ok;
    }

    @Override
    public void fireAt(Unit unit, int i) {
        TurretSlot slot = this.type.turrets[i];
        // A disabled slot, or a failed condition, fires nothing and changes no state.
        if (slot.enabled && this.canFire(slot, unit)) {
            // Reset linked turrets that wait on this one
            for (int otherIndex = 0; otherIndex < this.type.turrets.length; ++otherIndex) {
                TurretSlot other = this.type.turrets[otherIndex];
                // `projectileIndex` names a linked turret by index plus 1. The cooldown of each
                // turret pointing at this one is reset when it is below 9000 minus half this
                // turret's shoot delay; for example, a delay of 40 gives a threshold of 8980.
                if (other != null && otherIndex != i && other.projectileIndex != null && other.projectileIndex == i + 1) {
                    float threshold = 9000.0F - this.getShootDelay(i) * 0.5F;
                    if (this.turretCooldown[otherIndex] < threshold) {
                        this.turretCooldown[otherIndex] = 0.0F;
                    }
                }
            }

            // Firing restarts the attack animation from its first frame.
            if (this.type.animationAttackEnd != -1) {
                this.animationPlaying = true;
                this.frame = this.type.animationAttackStart;
            }

            // `projectileType` indexes the definition's projectiles array; TurretSlot defaults it
            // to 1.
            ProjectileDef projectileDef = this.type.projectiles[slot.projectileType];
            PointF position = this.getMuzzlePosition(i);
            Projectile projectile = Projectile.createAt(this, position.x, position.y, this.rotation);
            projectile.target = unit;
            projectile.damage = projectileDef.directDamage;
            projectile.lifetime = projectileDef.life;
            projectile.speed = projectileDef.range;
            projectile.color = projectileDef.color;
            projectile.spriteIndex = projectileDef.frame;
            projectile.size = projectileDef.drawSize;
            projectile.followsTarget = projectileDef.homing;
            projectile.arcs = projectileDef.piercing;
            projectile.targetRadius = projectileDef.splash;
            projectile.isIncendiary = projectileDef.ground;
            // The three optional ProjectileDef values are copied only when not -1, so unset ones
            // keep the projectile's own values.
            if (projectileDef.speed != -1.0F) {
                projectile.minAltitude = projectileDef.speed;
            }

            if (projectileDef.lifetime != -1.0F) {
                projectile.maxAltitude = projectileDef.lifetime;
            }

            if (projectileDef.turnRate != -1.0F) {
                projectile.speedCap = projectileDef.turnRate;
            }

            Game game = Game.getInstance();
            // Muzzle effects: `shootLight` spawns a ring with that value, and a `soundName` of
            // "small" or "large" (in any case) selects a flash effect. Any other name adds no
            // flash, and `effect` plays a sound at `scale`.
            if (slot.shootLight != null) {
                game.effects.spawnRing(position.x, position.y, this.rotation, slot.shootLight.intValue());
            }

            if (slot.soundName != null) {
                if ("small".equalsIgnoreCase(slot.soundName)) {
                    game.effects.spawnEffect(position.x, position.y, this.rotation, this.turretDir[i]);
                } else if ("large".equalsIgnoreCase(slot.soundName)) {
                    game.effects.spawnFlashBright(position.x, position.y, this.rotation, this.turretDir[i], 0);
                }
            }

            if (slot.effect != null) {
                game.sounds.playSoundAt(slot.effect, slot.scale, position.x, position.y);
            }

            // Units marked `dieOnAttack` deal damage equal to their own health to themselves after
            // firing.
            if (this.type.dieOnAttack) {
                game.combat.applyDamage(this, this, this.health);
            }

        }
    }

    @Override
    public float getMaxRange() {
        return this.type.maxAttackRange;
    }

    @Override
    public int getReachBonus() {
        // A `nanoRange` of -1 falls back to the base value.
        return this.type.nanoRange == -1 ? super.getReachBonus() : this.type.nanoRange;
    }

    public float getSightRange() {
        return this.type.nanoFactorySpeed;
    }

    @Override
    public float getMaxSpeed() {
        return this.type.moveSpeed;
    }

    @Override
    public float getTurnSpeed() {
        return this.type.maxTurnSpeed;
    }

    @Override
    public float getTurretTurnSpeed(int turret) {
        TurretSlot slot = this.type.turrets[turret];
        // A per-turret turn speed overrides the unit-wide one when set.
        return slot.turnSpeed != null ? slot.turnSpeed.floatValue() : this.type.turretTurnSpeed;
    }

    @Override
    public float getTurnAcceleration() {
        return this.type.turnAcceleration;
    }

    @Override
    public float getDrawScale() {
        return this.type.imageScale;
    }

    @Override
    public float getTurretDrawScale(int i) {
        return this.type.turretImageScale;
    }

    @Override
    public float getAcceleration() {
        return this.type.moveAccelerationSpeed;
    }

    @Override
    public float getDeceleration() {
        return this.type.moveDecelerationSpeed;
    }

    @Override
    public boolean canStrafe() {
        return this.type.moveSlidingMode;
    }

    public boolean isDetector() {
        return this.type.moveIgnoringBody;
    }

    @Override
    public boolean hasWeapons() {
        return this.type.canAttack;
    }

    @Override
    public boolean canAttackLand() {
        return this.type.canAttackLandUnits.evaluate(this);
    }

    @Override
    public boolean canAttackFlying() {
        return this.type.canAttackFlyingUnits.evaluate(this);
    }

    @Override
    public boolean canAttackUnderwater() {
        return this.type.canAttackUnderwaterUnits.evaluate(this);
    }

    @Override
    public boolean aimsWithBody() {
        return this.type.isFixedFiring;
    }

    @Override
    public float getBarrelLength(int turret) {
        TurretSlot slot = this.type.turrets[turret];
        // A per-turret size overrides `turretSize` when set.
        return slot.size != null ? slot.size : this.type.turretSize;
    }

    @Override
    public float getTurretIdleDir(int turret) {
        TurretSlot slot = this.type.turrets[turret];
        float result = this.dir + slot.angle;
        return result;
    }

    @Override
    public float getShootDelay(int turret) {
        TurretSlot slot = this.type.turrets[turret];
        // A negative `reloadTime`, which is the TurretSlot default of -1, falls back to the unit's
        // `shootDelay`.
        return slot.reloadTime >= 0.0F ? slot.reloadTime : this.type.shootDelay;
    }

    @Override
    public float getWarmupTime(int turret) {
        TurretSlot slot = this.type.turrets[turret];
        return slot.delay;
    }

    @Override
    public int getCollisionDivider(Unit unit) {
        return this.type.softCollisionOnAll;
    }

    @Override
    public boolean isTransport() {
        return this.type.isBio;
    }

    @Override
    public float getMass() {
        return this.type.mass;
    }

    @Override
    public Rect getSpriteRect(boolean absolute) {
        // Only live units asking for a relative rect get the current animation frame; absolute
        // requests and wrecks use the base rect.
        return absolute ? super.getSpriteRect(absolute) : (this.dead ? super.getSpriteRect(absolute) : super.getSpriteRect(absolute, this.frame));
    }

    @Override
    public int getTurretCount() {
        return this.type.turrets.length;
    }

    @Override
    public int getLinkedTurret(int turret) {
        return this.type.turrets[turret].bodyIndex;
    }

    @Override
    public PointF getTurretPosition(int turret) {
        return this.getTurretPosition(turret, false);
    }

    /**
     * A slot with `parentIndex` -1 sits on the body; otherwise it sits on its parent turret and
     * turns with that turret's direction. The parent must itself sit on the body, because the
     * recursive call passes shallow = true and throws if it meets another parent. The offsets are
     * rotated by the angle, with `offsetY` along the facing and `offsetX` sideways: at angle 0,
     * offsetX 3 and offsetY 5 give (x + 5, y + 3). The returned point is the shared `tempPoint`,
     * so callers must copy it before the next call.
     */
    public PointF getTurretPosition(int turret, boolean shallow) {
        TurretSlot slot = this.type.turrets[turret];
        float angle;
        float y;
        float x;
        if (slot.parentIndex == -1) {
            x = this.posX;
            y = this.posY;
            angle = this.dir;
        } else {
            if (shallow) {
                throw new RuntimeException("Turret can be attached to turret that is not attached to body");
            }

            this.tempPoint = this.getTurretPosition(slot.parentIndex, true);
            x = this.tempPoint.x;
            y = this.tempPoint.y;
            angle = this.turretDir[slot.parentIndex];
        }

        if (slot.offsetX != 0.0F || slot.offsetY != 0.0F) {
            x += MathUtil.cos(angle) * slot.offsetY - MathUtil.sin(angle) * slot.offsetX;
            y += MathUtil.sin(angle) * slot.offsetY + MathUtil.cos(angle) * slot.offsetX;
        }

        this.tempPoint.set(x, y);
        return this.tempPoint;
    }

    @Override
    public ArrayList getActions() {
        return this.type.getLayerList(this.team.getTechLevel());
    }

    public String describeTurret(UnitType type) {
        return this.turrets.getLabel(type);
    }

    @Override
    public void setBuildable(Action action, boolean force) {
        // The unload and cancel-unload actions toggle unloading directly instead of being queued.
        if (action == Hovercraft.unloadAction) {
            this.startLoading();
        } else if (action == Hovercraft.cancelUnloadAction) {
            this.stopLoading();
        } else {
            this.turrets.addAction(action, force);
            super.setBuildable(action, force);
        }
    }

    public void onCommandRelease(Action action, boolean nexus) {
        this.turrets.removeAction(action, nexus);
    }

    public void onCommandSet(Action enumeration) {
        this.turrets.clearAction(enumeration);
    }

    @Override
    public void onQueueItemDone(SavedState type) {
        // The produced unit is placed at the exit offset. A non-building carrier tries to attach
        // it, and stores it as cargo when the carrier is flying or attaching failed, provided it
        // has capacity. The side flips only when a unit was actually spawned.
        Unit unit = this.turrets.spawnUnit(type, 20.0F, this.alternateSide);
        if (unit != null) {
            unit.posX = this.posX + this.type.exitX;
            unit.posY = this.posY + this.type.exitY;
            if (!this.type.isBuilding) {
                boolean success = Hovercraft.attachUnit(this, unit, this.alternateSide);
                if ((this.isFlying() || !success) && this.hasCargoCapacity()) {
                    this.addCargo(unit);
                }
            }

            this.alternateSide = !this.alternateSide;
        }

    }

    @Override
    public int getCostFor(UnitType type) {
        return this.turrets.getCostFor(type);
    }

    @Override
    public int findSlot(String building, boolean adding) {
        return this.turrets.findSlot(building, adding);
    }

    @Override
    public boolean isBuildable() {
        return this.turrets.isIdle();
    }

    @Override
    public float getReloadProgress() {
        // Shows production progress while a build is running. Otherwise it shows the long-range
        // turret's reload: with a delay of 100 and a cooldown of 25, the result is 0.75. When
        // neither applies it uses the base value.
        return this.isBuilt() && !this.turrets.isIdle() ? this.turrets.progress : (this.type.longRangeTurretIndex != -1 && this.turretCooldown[this.type.longRangeTurretIndex] != 0.0F ? 1.0F - this.turretCooldown[this.type.longRangeTurretIndex] / this.getShootDelay(this.type.longRangeTurretIndex) : super.getReloadProgress());
    }

    @Override
    public void drawOverlay(float dt) {
        super.drawOverlay(dt);
        // The range ring is drawn only for armed units whose range exceeds 180.
        if (this.type.maxAttackRange > 180.0F && this.type.canAttack) {
            ShadowRenderer.drawRangeRing(this, this.getMaxRange());
        }
    }

    @Override
    public boolean draw(float time) {
        // After the body and turrets, the back image is drawn on top. Its rect is shifted into
        // screen space by the camera and drawn only if it intersects the view. The result reports
        // whether the unit was drawn.
        if (this.shouldDraw()) {
            super.draw(time);
            ShadowRenderer.drawTurrets(this);
            if (this.type.imageBack != null) {
                Game game = Game.getInstance();
                this.drawRect.set(this.posX - (float) this.halfWidth, this.posY - (float) this.halfHeight, this.posX + (float) this.halfWidth, this.posY + (float) this.halfHeight);
                this.drawRect.offset(-Game.getInstance().cameraX, -Game.getInstance().cameraY);
                if (RectF.intersects(game.viewRect, this.drawRect)) {
                    this.spriteRect.set(0, 0, this.width, this.height);
                    game.renderer.drawSprite(this.type.imageBack, this.spriteRect, this.drawRect, this.getDrawPaint());
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public Paint getDrawPaint() {
        return super.getDrawPaint();
    }

    @Override
    public boolean isMelee() {
        return this.type.isMelee;
    }

    @Override
    public boolean isBuilding() {
        return this.type.isBuilding;
    }

    @Override
    public boolean canRepair(Unit unit) {
        return unit.isBuilding() ? this.type.canRepairBuildings : this.type.canRepairUnits;
    }

    @Override
    public void onBuildStarted(Unit unit) {
        // Units marked `dieOnConstruct` are destroyed as soon as a build starts.
        if (this.type.dieOnConstruct) {
            this.destroy();
        }

    }

    public int getCargoCost(Unit unit) {
        // Returns 17 only for resource-pool buildings when the unit's reach bonus is below 20, and
        // 0 in every other case.
        return this.type.placeOnlyOnResPool && this.type.isBuilding && ((BasicUnit) unit).getReachBonus() < 20 ? 17 : 0;
    }

    public boolean canSelect() {
        return this.type.useAsBuilder;
    }
}
