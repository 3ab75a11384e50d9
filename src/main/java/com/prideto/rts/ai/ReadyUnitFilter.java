/*
 * Accepts a unit type when its prototype has the dead flag set and the type itself is not locked.
 */
package com.prideto.rts.ai;

import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType;

class ReadyUnitFilter extends UnitFilter {
    final GameWorld world;

    ReadyUnitFilter(GameWorld gameWorld, GameWorld outerWorld, String name) {
        super(gameWorld, name);
        this.world = outerWorld;
    }

    @Override
    public boolean accepts(UnitType unitType) {
        return Unit.getPrototype(unitType).dead && !unitType.isLocked();
    }
}
