/*
 * Keeps group membership consistent in both directions: the group's units list and each unit's
 * group field pointing back. addUnit detaches a unit from its previous group before linking it
 * here. removeUnit, removeDeadUnits and clearUnits clear a unit's group field only while it still
 * names this group, so a unit claimed elsewhere keeps its new owner. stuckUnits is a second list
 * that removeUnit, removeDeadUnits and removeFromWorld also clean.
 */
package com.prideto.rts.ai;

import com.prideto.rts.spatial.CombatUnit;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class UnitGroup extends Entity {
    ArrayList<CombatUnit> units = new ArrayList<>();
    ArrayList<CombatUnit> stuckUnits = new ArrayList<>();

    public UnitGroup(GameWorld gameWorld) {
        super(gameWorld);
    }

    /**
     * Linear scan of the world's entities; returns true as soon as any TransporterGroup has this
     * group as its targetGroup.
     */
    public boolean hasAttachedOrder() {
        Iterator<Entity> it = this.world.entityList.iterator();
        while (true) {
            if (!it.hasNext()) {
                return false;
            }
            Entity next = it.next();
            if (!(next instanceof TransporterGroup)) {
                continue;
            } else if (((TransporterGroup) next).targetGroup == this) {
                return true;
            }
        }
    }

    public void removeDeadUnits() {
        Iterator<CombatUnit> it = this.units.iterator();
        while (it.hasNext()) {
            CombatUnit next = it.next();
            if (next == null || next.removed) {
                if (next != null && next.group == this) {
                    next.group = null;
                }
                if (next != null) {
                    this.stuckUnits.remove(next);
                }
                it.remove();
            }
        }
    }

    /**
     * Filters stuckUnits only, so a carried unit leaves stuckUnits but stays in units.
     */
    public void pruneStuckUnits() {
        Iterator<CombatUnit> it = this.stuckUnits.iterator();
        while (it.hasNext()) {
            CombatUnit next = it.next();
            if (next == null || next.removed || next.carrier != null) {
                it.remove();
            }
        }
    }

    @Override
    public void removeFromWorld() {
        clearUnits();
        this.stuckUnits.clear();
        super.removeFromWorld();
    }

    protected void addUnit(CombatUnit combatUnit) {
        if (combatUnit.group != null) {
            combatUnit.group.removeUnit(combatUnit);
        }
        this.units.add(combatUnit);
        combatUnit.group = this;
    }

    public void removeUnit(CombatUnit combatUnit) {
        this.units.remove(combatUnit);
        this.stuckUnits.remove(combatUnit);
        if (combatUnit.group == this) {
            combatUnit.group = null;
        }
    }

    /**
     * stuckUnits is left unchanged here; removeFromWorld clears it separately.
     */
    public void clearUnits() {
        Iterator<CombatUnit> it = this.units.iterator();
        while (it.hasNext()) {
            CombatUnit next = it.next();
            if (next != null && next.group == this) {
                next.group = null;
            }
        }
        this.units.clear();
    }

    public abstract void update(float deltaTime);
}
