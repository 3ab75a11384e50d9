/*
 * Accepts a unit type exactly when its prototype from Unit.getPrototype has the dead flag set;
 * nothing else is checked.
 */
package com.prideto.rts.ai;

import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType;

class DeadUnitFilter extends UnitFilter {
    final GameWorld world;

    DeadUnitFilter(GameWorld gameWorld, GameWorld outerWorld, String name) {
        super(gameWorld, name);
        this.world = outerWorld;
    }

    @Override
    public boolean accepts(UnitType unitType) {
        return Unit.getPrototype(unitType).dead;
    }
}
