/*
 * Defines the command that halts an unload in progress. It is offered only while the unit reports
 * that it is unloading, and Hovercraft.setBuildable stops unloading when it is handed this action.
 */
package com.prideto.rts.tank;

import com.prideto.rts.spatial.Combatant;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.actions.NoAction;
import com.prideto.rts.engine.localization.Localization;

public strictfp class CancelUnloadAction extends NoAction {
    public CancelUnloadAction(int uniqueId) {
        super(uniqueId);
    }

    @Override
    public String getLabel() {
        return "-Stop unloading";
    }

    @Override
    public String getTooltip() {
        return Localization.getString("gui.actions.cancel", new Object[0]);
    }

    @Override
    public boolean canAfford(Unit unit, boolean networkAction) {
        // The cast requires the unit to implement Combatant.
        return ((Combatant) unit).isUnloading();
    }

    @Override
    public boolean isEnabled(Unit unit) {
        return this.canAfford(unit, false);
    }
}
