/*
 * Accepts a unit type when its prototype is not dead and is a CombatUnit, and
 * ShadowRenderer.canBoard approves it; canBoard only sees combat prototypes because the instanceof
 * test runs first.
 */
package com.prideto.rts.ai;

import com.prideto.rts.pool.ShadowRenderer;
import com.prideto.rts.spatial.CombatUnit;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType;

class TransportableUnitFilter extends UnitFilter {
    final GameWorld world;

    TransportableUnitFilter(GameWorld gameWorld, GameWorld outerWorld, String name) {
        super(gameWorld, name);
        this.world = outerWorld;
    }

    @Override
    public boolean accepts(UnitType unitType) {
        Unit unit = Unit.getPrototype(unitType);
        return !unit.dead && (unit instanceof CombatUnit) && ShadowRenderer.canBoard(unit);
    }
}
