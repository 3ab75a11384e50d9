/*
 * Fixed command with id "c_1" that sets a rally point, costs nothing and has no unit type; its
 * texts come from the gui.actions.setRally keys.
 */
package com.prideto.rts.spatial.actions;

import com.prideto.rts.spatial.UnitType2;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.engine.localization.Localization;

public class SetRallyAction extends Action {

    public SetRallyAction() {
        super("c_1");
    }

    @Override
    public String getLabel() {
        return Localization.getString("gui.actions.setRally");
    }

    @Override
    public String getTooltip() {
        return Localization.getString("gui.actions.setRally");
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

    public UnitType2 getDefaultUnit() {
        return null;
    }

    @Override
    public ActionType getActionType() {
        return ActionType.setRally;
    }

    /**
     * Overridden so the description is one localized string rather than the tooltip, cost and
     * label form.
     */
    @Override
    public String getDescription() {
        return Localization.getString("gui.actions.setRally.description");
    }

    /**
     * Uses the rally category, not the action category that reclaim and repair use.
     */
    @Override
    public ActionCategory getCategory() {
        return ActionCategory.rally;
    }

    @Override
    public boolean requiresTarget() {
        return false;
    }

}
