/*
 * Queues production of one unit type. Text, price, build speed and lock state come from the
 * UnitType, and the queueUnit category makes usesSupply true.
 */
package com.prideto.rts.spatial.actions;

import com.prideto.rts.spatial.UnitType;

public strictfp class QueueUnitAction extends PopupAction {

    UnitType unit;

    public QueueUnitAction(UnitType unit) {
        // The id is "u_" plus the unit type's id; a null unit throws here.
        super("u_" + unit.getId());
        this.unit = unit;
    }

    @Override
    public String getLabel() {
        return unit.getDescription();
    }

    /**
     * The tooltip is the unit name. getLabelFor shows it, with the queued count added.
     */
    @Override
    public String getTooltip() {
        return unit.getName();

    }

    @Override
    public int getCost() {
        return unit.getPrice();
    }

    @Override
    public UnitType getUnit() {
        return unit;
    }

    /**
     * Build speed of the unit type, replacing PopupAction's 0.01 default.
     */
    @Override
    public float getSpeed() {
        return unit.getBuildSpeed();
    }

    @Override
    public ActionCategory getCategory() {
        return ActionCategory.queueUnit;
    }

    @Override
    public boolean isAvailable() {
        return !unit.isLocked();
    }

    /**
     * Among these actions, only queued units ask for a target.
     */
    @Override
    public boolean requiresTarget() {
        return true;
    }

}
