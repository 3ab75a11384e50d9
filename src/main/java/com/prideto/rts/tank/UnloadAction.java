/*
 * Defines the unload-all command, which Hovercraft.setBuildable turns into a timed unload; its
 * quantity is the unit's loaded count.
 */
package com.prideto.rts.tank;

import com.prideto.rts.spatial.CombatUnit;
import com.prideto.rts.spatial.Combatant;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.actions.NoAction;
import com.prideto.rts.engine.localization.Localization;

public strictfp class UnloadAction extends NoAction {
    public UnloadAction(int uniqueId) {
        super(uniqueId);
    }

    @Override
    public String getLabel() {
        return "-Unload all units";
    }

    @Override
    public String getTooltip() {
        return Localization.getString("gui.actions.unload", new Object[0]);
    }

    @Override
    public int getQuantity(Unit unit, boolean networkAction) {
        return ((Combatant) unit).getLoadedCount();
    }

    @Override
    public boolean canAfford(Unit unit, boolean networkAction) {
        // Allowed only when the unit is not already unloading, is standing still and carries at
        // least one unit. The casts require the unit to be both a Combatant and a CombatUnit.
        return ((Combatant) unit).isUnloading() ? false : (((CombatUnit) unit).isMoving() ? false : ((Combatant) unit).getLoadedCount() > 0);
    }
}
