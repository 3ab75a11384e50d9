/*
 * Accepts a unit type only when its prototype reports flying and the type's movement type is AIR
 * or HOVER, so flying types with any other movement type are rejected.
 */
package com.prideto.rts.ai;

import com.prideto.rts.spatial.MovementType;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType;

class AirborneUnitFilter extends UnitFilter {
    final GameWorld world;

    AirborneUnitFilter(GameWorld gameWorld, GameWorld outerWorld, String name) {
        super(gameWorld, name);
        this.world = outerWorld;
    }

    @Override
    public boolean accepts(UnitType unitType) {
        return Unit.getPrototype(unitType).isFlying() && (unitType.getMovementType() == MovementType.AIR || unitType.getMovementType() == MovementType.HOVER);
    }
}
