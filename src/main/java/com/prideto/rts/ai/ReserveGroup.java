/*
 * Holds units handed over through addToReserve, which records each unit both as a member and as
 * stuck. Each update drops removed units, releases uncarried members whose distanceTo is under
 * 3600, and disbands the group once it is empty or idleTimer passes 5000. idleTimer grows only on
 * ticks when no TransporterGroup targets this group. handle and readState use the same field
 * order, with a version byte gating the later fields.
 */
package com.prideto.rts.ai;

import com.prideto.rts.network.DataReader;
import com.prideto.rts.network.NetOutputStream;
import com.prideto.rts.spatial.CombatUnit;

import java.io.IOException;
import java.util.Iterator;

public class ReserveGroup extends UnitGroup {
    float idleTimer = 0.0f;

    public ReserveGroup(GameWorld gameWorld) {
        super(gameWorld);
    }

    @Override
    public void handle(NetOutputStream out) throws IOException {
        out.writeInt(this.units.size());
        Iterator it = this.units.iterator();
        while (it.hasNext()) {
            out.writeEntity((CombatUnit) it.next());
        }
        // Format version of the fields that follow
        out.writeByte(1);
        out.writeInt(this.stuckUnits.size());
        Iterator stuckIterator = this.stuckUnits.iterator();
        while (stuckIterator.hasNext()) {
            out.writeEntity((CombatUnit) stuckIterator.next());
        }
        out.writeFloat(this.idleTimer);
        super.handle(out);
    }

    @Override
    public void readState(DataReader in) throws IOException {
        clearUnits();
        int unitCount = in.readInt();
        for (int i = 0; i < unitCount; i++) {
            CombatUnit combatUnit = in.readUnit();
            if (combatUnit != null) {
                addUnit(combatUnit);
            }
        }
        // In data written before version 1 the record ends after the members, so stuckUnits and
        // idleTimer keep their current values.
        if (in.readByte() >= 1) {
            this.stuckUnits.clear();
            int stuckCount = in.readInt();
            for (int i = 0; i < stuckCount; i++) {
                CombatUnit stuckUnit = in.readUnit();
                if (stuckUnit != null) {
                    this.stuckUnits.add(stuckUnit);
                }
            }
            this.idleTimer = in.readFloat();
        }
        super.readState(in);
    }

    @Override
    public void update(float deltaTime) {
        removeDeadUnits();
        // While a TransporterGroup order is attached, the idle clock pauses but does not reset.
        if (!hasAttachedOrder()) {
            this.idleTimer += deltaTime;
        }
        Iterator it = this.units.iterator();
        while (it.hasNext()) {
            CombatUnit combatUnit = (CombatUnit) it.next();
            if (distanceTo(combatUnit) < 3600.0f && combatUnit.carrier == null) {
                if (combatUnit.group == this) {
                    combatUnit.group = null;
                }
                it.remove();
            }
        }
        if (this.units.size() == 0 || this.idleTimer > 5000.0f) {
            removeFromWorld();
        }
    }

    public void addToReserve(CombatUnit combatUnit) {
        addUnit(combatUnit);
        this.stuckUnits.add(combatUnit);
    }
}
