/*
 * Abstract base with placeholder values: cost and quantity -1, no category, type or target, and no
 * unit unless getDefaultUnit is overridden. Subclasses supply the label and tooltip.
 */
package com.prideto.rts.spatial.actions;

import com.prideto.rts.spatial.UnitType2;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType;

public abstract class NoAction extends Action {

    public NoAction(int id) {
        super(id);
    }

    @Override
    public int getQuantity(Unit unit, boolean stockOnly) {
        return -1;
    }

    @Override
    public int getCost() {
        return -1;
    }

    @Override
    public UnitType getUnit() {
        return getDefaultUnit();
    }

    /**
     * getUnit returns this, so overriding it is how a subclass gets a non-null unit.
     */
    public UnitType2 getDefaultUnit() {
        return null;
    }

    @Override
    public ActionCategory getCategory() {
        return ActionCategory.none;
    }

    @Override
    public boolean requiresTarget() {
        return false;
    }

    @Override
    public ActionType getActionType() {
        return ActionType.none;
    }

}
