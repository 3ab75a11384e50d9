/*
 * Button that stops a dropship's unloading; Dropship.setBuildable turns it into stopUnloading.
 */
package com.prideto.rts.unit.air;

import com.prideto.rts.engine.localization.Localization;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.actions.NoAction;

strictfp class StopUnloadAction extends NoAction {
    StopUnloadAction(int id) {
        super(id);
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
    public boolean canAfford(Unit u, boolean target) {
        Dropship d = (Dropship) u;
        return d.unloading;
    }
}
