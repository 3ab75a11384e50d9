/*
 * Accepts unit types whose prototype, cast to CombatUnit, can move and whose movement type is not
 * WATER; the cast requires every prototype checked here to be a CombatUnit.
 */
package com.prideto.rts.ai;

import com.prideto.rts.spatial.CombatUnit;
import com.prideto.rts.spatial.MovementType;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType;

class GroundUnitFilter extends UnitFilter {
    final GameWorld world;

    GroundUnitFilter(GameWorld gameWorld, GameWorld outerWorld, String name) {
        super(gameWorld, name);
        this.world = outerWorld;
    }

    @Override
    public boolean accepts(UnitType unitType) {
        return ((CombatUnit) Unit.getPrototype(unitType)).canMove() && unitType.getMovementType() != MovementType.WATER;
    }
}
