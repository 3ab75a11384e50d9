/*
 * Button that starts a dropship's unload; Dropship.setBuildable turns it into startUnloading.
 */
package com.prideto.rts.unit.air;

import com.prideto.rts.engine.localization.Localization;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.actions.NoAction;

strictfp class UnloadAction extends NoAction {
    UnloadAction(int id) {
        super(id);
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
    public int getQuantity(Unit u, boolean target) {
        Dropship d = (Dropship) u;
        return d.cargo.size();
    }

    @Override
    public boolean canAfford(Unit u, boolean target) {
        Dropship d = (Dropship) u;

        if (d.unloading) {
            return false;
        }
        if (d.movedThisFrame) {
            return false;
        }

        return d.cargo.size() > 0;
    }
}
