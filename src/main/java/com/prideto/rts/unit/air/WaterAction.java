package com.prideto.rts.unit.air;

import com.prideto.rts.engine.localization.Localization;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.actions.NoAction;

/**
 * The amphibious jet's button that lands it to rest under water; offered while it flies.
 */
strictfp class WaterAction extends NoAction {
	WaterAction(int id) {
		super(id);
	}

	@Override
	public String getLabel() {
		return "-Land on water";
	}

	@Override
	public String getTooltip() {
		return Localization.getString("gui.actions.water");
	}

	@Override
	public boolean canAfford(Unit unit, boolean includeShared) {
		return ((AmphibiousJet) unit).airborne;
	}
}
