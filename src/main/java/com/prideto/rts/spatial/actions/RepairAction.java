/*
 * Fixed command with id "c_3" that costs nothing and has no unit type; its texts come from the
 * gui.actions.repairTarget localization keys.
 */
package com.prideto.rts.spatial.actions;

import com.prideto.rts.spatial.UnitType2;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.engine.localization.Localization;

public class RepairAction extends Action {

    public RepairAction() {
        super("c_3");
    }

    @Override
    public String getLabel() {
        return Localization.getString("gui.actions.repairTarget");
    }

    @Override
    public String getTooltip() {
        return Localization.getString("gui.actions.repairTarget");
    }

    /**
     * 0 means canAfford asks the team for nothing.
     */
    @Override
    public int getCost() {
        return 0;
    }

    /**
     * -1 keeps getLabelFor to the tooltip alone.
     */
    @Override
    public int getQuantity(Unit unit, boolean stockOnly) {
        return -1;
    }

    @Override
    public UnitType getUnit() {
        return getDefaultUnit();
    }

    /**
     * No unit type, so getUnit returns null.
     */
    public UnitType2 getDefaultUnit() {
        return null;
    }

    @Override
    public ActionType getActionType() {
        return ActionType.repairTarget;
    }

    /**
     * Overridden so the description is one localized string rather than the tooltip, cost and
     * label form.
     */
    @Override
    public String getDescription() {
        return Localization.getString("gui.actions.repairTarget.description");
    }

    @Override
    public ActionCategory getCategory() {
        return ActionCategory.action;
    }

    @Override
    public boolean requiresTarget() {
        return false;
    }

}
