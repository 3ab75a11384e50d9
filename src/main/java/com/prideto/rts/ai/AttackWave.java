package com.prideto.rts.ai;

import android.graphics.PointF;

import com.prideto.rts.engine.CommandBatch;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.MathUtil;
import com.prideto.rts.game.map.GameMap;
import com.prideto.rts.network.DataReader;
import com.prideto.rts.network.NetOutputStream;
import com.prideto.rts.pool.ShadowRenderer;
import com.prideto.rts.spatial.CombatUnit;
import com.prideto.rts.spatial.MovementType;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.naval.WaterUnit;
import com.prideto.rts.tank.LandUnit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * AI attack group. It recruits until requiredSize, lets preparationTimer run out, then deploys. It
 * assembles at a chosen point, attacks leaderUnit, and removes itself when an exit rule fires.
 */
public class AttackWave extends UnitGroup {
    float preparationTimer = 1000.0f;
    int waveNumber;
    float searchTimer = 4000.0f;
    float retargetTimer;
    float regroupTimer;
    Base rallyPoint;
    boolean deploying;
    float cooldown = 100.0f;
    int requiredSize;
    float attackElapsed = 0.0f;
    boolean assembling = false;
    boolean targetChosen = false;
    int targetSize;
    boolean stopped = false;
    float retryTimer = 0.0f;
    float assemblyTime = 0.0f;
    boolean naval;
    Unit leaderUnit;
    float elapsedTime;
    boolean defensive;

    public AttackWave(GameWorld gameWorld) {
        super(gameWorld);
        this.preparationTimer = 1000.0f;
    }

    @Override
    public void handle(NetOutputStream out) throws IOException {
        // Field order must mirror readState exactly. The superclass state goes last on both sides.
        out.writeBoolean(this.defensive);
        out.writeInt(this.waveNumber);
        out.writeInt(this.requiredSize);
        out.writeInt(this.units.size());
        Iterator it = this.units.iterator();
        while (it.hasNext()) {
            out.writeEntity((CombatUnit) it.next());
        }
        // Format version of the fields that follow
        out.writeByte(5);
        // Placeholder value; readState reads and discards it from version 1 on.
        out.writeBoolean(false);
        out.writeBoolean(this.stopped);
        out.writeFloat(this.attackElapsed);
        out.writeInt(this.stuckUnits.size());
        Iterator stuckIterator = this.stuckUnits.iterator();
        while (stuckIterator.hasNext()) {
            out.writeEntity((CombatUnit) stuckIterator.next());
        }
        out.writeBoolean(this.naval);
        super.handle(out);
    }

    @Override
    public void readState(DataReader in) throws IOException {
        this.defensive = in.readBoolean();
        this.waveNumber = in.readInt();
        this.requiredSize = in.readInt();
        // Releases the current members before loading, so none keeps a stale group link.
        clearUnits();
        int unitCount = in.readInt();
        for (int i = 0; i < unitCount; i++) {
            CombatUnit combatUnit = in.readUnit();
            // Entries that resolve to null are skipped, so the group can end up smaller than
            // unitCount.
            if (combatUnit != null) {
                addUnit(combatUnit);
            }
        }
        // A field is read only if the stored version includes it. Otherwise the current value
        // stays: a version 3 stream keeps the existing stuckUnits and naval.
        byte version = in.readByte();
        if (version >= 1) {
            in.readBoolean();
        }
        if (version >= 2) {
            this.stopped = in.readBoolean();
        }
        if (version >= 3) {
            this.attackElapsed = in.readFloat();
        }
        if (version >= 4) {
            this.stuckUnits.clear();
            int stuckCount = in.readInt();
            for (int i = 0; i < stuckCount; i++) {
                CombatUnit stuckUnit = in.readUnit();
                if (stuckUnit != null) {
                    this.stuckUnits.add(stuckUnit);
                }
            }
        }
        if (version >= 5) {
            this.naval = in.readBoolean();
        }
        // A land wave must not keep water units
        if (!this.naval) {
            Iterator it = this.units.iterator();
            while (it.hasNext()) {
                CombatUnit combatUnit = (CombatUnit) it.next();
                if (combatUnit instanceof WaterUnit) {
                    if (combatUnit != null && combatUnit.group == this) {
                        combatUnit.group = null;
                    }
                    if (combatUnit != null) {
                        this.stuckUnits.remove(combatUnit);
                    }
                    it.remove();
                }
            }
        }
        super.readState(in);
    }

    public AttackWave(GameWorld gameWorld, boolean defensive) {
        this(gameWorld);
        this.defensive = defensive;
    }

    /**
     * Adds free units while the wave is below requiredSize. The size is checked per unit, so
     * recruiting stops once the wave is full. Naval waves skip LandUnits and land waves skip
     * WaterUnits. A unit that can't reach the target still joins about 5 times in 100.
     */
    public void recruitUnits() {
        for (Unit unit : Unit.allUnits) {
            if (!unit.removed && unit.team == this.world.team && this.requiredSize > this.units.size() && (unit instanceof CombatUnit)) {
                CombatUnit combatUnit = (CombatUnit) unit;
                if (combatUnit.carrier == null && combatUnit.group == null && this.world.isAvailable(combatUnit)
                        && (this.naval ? !(unit instanceof LandUnit) : !(unit instanceof WaterUnit))
                        && (this.world.isReachable(combatUnit, this.posX, this.posY) || MathUtil.randomInt(0, 100) < 5)) {
                    addUnit(combatUnit);
                }
            }
        }
    }

    @Override
    public void update(float deltaTime) {
        Game game = Game.getInstance();
        this.elapsedTime += deltaTime;
        // Removed units are dropped first, so every size check below counts live members only.
        removeDeadUnits();
        // Preparation counts down only while the wave is full; losing a member pauses it.
        if (this.requiredSize <= this.units.size()) {
            this.preparationTimer = MathUtil.countDown(this.preparationTimer, deltaTime);
        }
        this.retargetTimer = MathUtil.countDown(this.retargetTimer, deltaTime);
        this.regroupTimer = MathUtil.countDown(this.regroupTimer, deltaTime);
        // Before deployment, recruiting is retried every 300 while the wave is short.
        if (!this.deploying && this.requiredSize > this.units.size() && this.retargetTimer == 0.0f) {
            this.retargetTimer = 300.0f;
            recruitUnits();
        }
        if (!this.deploying || this.assembling) {
            // Rally resampling happens only before deployment; with no rallyPoint the target stays
            // put.
            if (!this.assembling) {
                this.searchTimer = MathUtil.countDown(this.searchTimer, deltaTime);
                // A sample for which isBlocked is false is retried after 100. Any other sample
                // becomes the target for 4000.
                if (this.searchTimer == 0.0f && this.rallyPoint != null) {
                    PointF randomPoint = this.rallyPoint.randomPoint();
                    if (!isBlocked(randomPoint.x, randomPoint.y)) {
                        this.searchTimer = 100.0f;
                    } else {
                        this.searchTimer = 4000.0f;
                        this.posX = randomPoint.x;
                        this.posY = randomPoint.y;
                    }
                }
            }
            // Every 800, members beyond 28900 by distanceTo that aren't busy are sent back to the
            // target.
            if (this.regroupTimer == 0.0f) {
                this.regroupTimer = 800.0f;
                CommandBatch batch = game.commandBatches.createBatch(this.world.team);
                Iterator it = this.units.iterator();
                while (it.hasNext()) {
                    CombatUnit combatUnit = (CombatUnit) it.next();
                    if (distanceTo(combatUnit) > 28900.0f && combatUnit.isIdle()) {
                        batch.addUnit(combatUnit);
                    }
                }
                batch.setMove(this.posX, this.posY);
            }
        }
        if (!this.deploying) {
            // Deploying and assembling start together once preparation runs out.
            if (this.preparationTimer == 0.0f) {
                this.deploying = true;
                this.assembling = true;
            }
        } else {
            // Replaced whenever it is missing, inactive or removed. While findTargetUnit gives
            // null, the deploy steps wait, but the exit rules below still run.
            if (this.leaderUnit == null || !this.leaderUnit.isActive() || this.leaderUnit.removed) {
                this.leaderUnit = this.world.findTargetUnit();
            }
            if (this.leaderUnit != null) {
                if (this.assembling) {
                    this.assemblyTime += deltaTime;
                    // Assembly ends once no member is beyond 28900, or as soon as any member's
                    // tileX exceeds mapWidth - 1000.
                    if (this.targetChosen) {
                        boolean anyFarAway = false;
                        Iterator it = this.units.iterator();
                        while (it.hasNext()) {
                            if (distanceTo((CombatUnit) it.next()) > 28900.0f) {
                                anyFarAway = true;
                            }
                        }
                        if (!anyFarAway) {
                            this.assembling = false;
                        }
                        Iterator edgeIterator = this.units.iterator();
                        while (edgeIterator.hasNext()) {
                            if (((CombatUnit) edgeIterator.next()).posX > game.map.tilesWide * GameMap.TILE_SIZE - 1000) {
                                this.assembling = false;
                            }
                        }
                    } else {
                        // Without a target, chooseTarget is retried every 20 until a point is
                        // accepted.
                        this.retryTimer = MathUtil.countDown(this.retryTimer, deltaTime);
                        if (this.retryTimer == 0.0f) {
                            this.retryTimer = 20.0f;
                            chooseTarget();
                        }
                    }
                    // Assembly is capped at 17000 in total, whether or not a target was chosen.
                    if (this.assemblyTime > 17000.0f) {
                        this.assembling = false;
                    }
                } else {
                    this.attackElapsed += deltaTime;
                    // Every 800, the whole wave is ordered again to attack leaderUnit.
                    if (this.regroupTimer == 0.0f) {
                        this.regroupTimer = 800.0f;
                        CommandBatch attackBatch = game.commandBatches.createBatch(this.world.team);
                        Iterator it = this.units.iterator();
                        while (it.hasNext()) {
                            attackBatch.addUnit((CombatUnit) it.next());
                        }
                        attackBatch.setAttackTarget(this.leaderUnit);
                    }
                }
            }
        }
        // Exit rules: the wave is empty, or has under 3 units after 1000 of attacking, or has
        // attacked for 11000.
        if (this.deploying) {
            if (this.units.size() == 0) {
                removeFromWorld();
            }
            if (this.attackElapsed > 1000.0f && this.units.size() < 3) {
                removeFromWorld();
            }
            if (this.attackElapsed > 11000.0f) {
                removeFromWorld();
            }
        }
        // A wave that asks for no units and holds none is removed even before deploying.
        if (this.requiredSize == 0 && this.units.size() == 0) {
            removeFromWorld();
        }
    }

    /**
     * Requires a non-null leaderUnit. Samples a point around it and, if accepted, makes it the
     * target. On rejection nothing changes.
     */
    public void chooseTarget() {
        int maxDistance = 620;
        float leaderX = this.leaderUnit.posX;
        float leaderY = this.leaderUnit.posY;
        float angle = MathUtil.angleTo(leaderX, leaderY, this.posX, this.posY);
        float distance = MathUtil.distance(leaderX, leaderY, this.posX, this.posY);
        // About 80 times in 100, the bearing toward the current target is turned by up to 110
        // either way.
        if (MathUtil.randomInt(0, 100) < 80) {
            angle += (float) MathUtil.randomInt(-110, 110);
        }
        // The radius bound is max(620, 0.6 × distance); for example, a distance of 2000 gives
        // 1200.
        int scaledDistance = (int) (distance * 0.6d);
        if (scaledDistance >= 620) {
            maxDistance = scaledDistance;
        }
        float offset = MathUtil.randomInt(50, maxDistance);
        // About 70 in 100 draws under 200 are redrawn from 200 upward.
        if (MathUtil.randomInt(0, 100) < 70 && offset < 200.0f) {
            offset = MathUtil.randomInt(200, maxDistance);
        }
        float candidateX = (MathUtil.cos(angle) * offset) + leaderX;
        float candidateY = leaderY + (offset * MathUtil.sin(angle));
        boolean accepted = isBlocked(candidateX, candidateY);
        boolean hasLandUnits = false;
        Iterator it = this.units.iterator();
        while (it.hasNext()) {
            if (((CombatUnit) it.next()).getMovementType() == MovementType.LAND) {
                hasLandUnits = true;
            }
        }
        // Land units mostly reject points without a land path to the leader
        if (hasLandUnits && !this.world.isPathClear(candidateX, candidateY, this.leaderUnit.posX, this.leaderUnit.posY, MovementType.LAND)
                && MathUtil.randomInt(0, 100) < 98) {
            accepted = false;
        }
        if (accepted) {
            this.posX = candidateX;
            this.posY = candidateY;
            // A zero regroup timer lets the next update issue orders without waiting 800.
            this.regroupTimer = 0.0f;
            this.targetChosen = true;
            // The stuck list is rebuilt for the new target; WATER-layer units are never marked
            // stuck here.
            this.stuckUnits.clear();
            Iterator unitIterator = this.units.iterator();
            while (unitIterator.hasNext()) {
                CombatUnit combatUnit = (CombatUnit) unitIterator.next();
                if (combatUnit.getMovementType() != MovementType.WATER && !this.world.isReachable(combatUnit, this.posX, this.posY)) {
                    this.stuckUnits.add(combatUnit);
                }
            }
            return;
        }
    }

    /**
     * True when the point is not passable on the wave's layer: WATER for naval waves, LAND
     * otherwise.
     */
    public boolean isBlocked(float x, float y) {
        boolean result = false;
        if (this.naval) {
            if (!ShadowRenderer.isBlocked(x, y, MovementType.WATER)) {
                result = true;
            }
            return result;
        } else if (!ShadowRenderer.isBlocked(x, y, MovementType.LAND)) {
            result = true;
            return result;
        } else {
            return result;
        }
    }

    /**
     * Picks an Active base as rallyPoint and a sample inside it as the target. Once a point
     * exists, a later base is taken only when randomBelow(3) returns 0, and then only rallyPoint
     * changes.
     */
    public void pickRallyPoint() {
        PointF pointF = null;
        Iterator it = this.world.entityList.iterator();
        while (it.hasNext()) {
            Entity entity = (Entity) it.next();
            if (entity instanceof Base) {
                Base base = (Base) entity;
                if (base.phase == SpawnPhase.Active) {
                    if (pointF != null && MathUtil.randomInt(3) != 0) {
                        continue;
                    } else {
                        // Up to 10 samples; the first for which isBlocked is true is kept.
                        for (int attempt = 0; attempt < 10; attempt++) {
                            if (pointF == null) {
                                PointF randomPoint = base.randomPoint();
                                if (isBlocked(randomPoint.x, randomPoint.y)) {
                                    pointF = randomPoint;
                                }
                            }
                        }
                        this.rallyPoint = base;
                    }
                }
            }
        }
        // No base gave a point, so a random map point is used. Clearing rallyPoint also stops
        // rally resampling in update.
        if (pointF == null) {
            pointF = this.world.randomMapPoint();
            this.rallyPoint = null;
        }
        this.posX = pointF.x;
        this.posY = pointF.y;
    }
}
