package com.prideto.rts.unit.air;

import com.prideto.rts.engine.localization.Localization;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.actions.NoAction;

/**
 * The amphibious jet's button that takes it up to fly; offered while it rests on water.
 */
strictfp class FlyAction extends NoAction {
	FlyAction(int id) {
		super(id);
	}

	@Override
	public String getLabel() {
		return "-Fly";
	}

	@Override
	public String getTooltip() {
		return Localization.getString("gui.actions.fly");
	}

	@Override
	public boolean canAfford(Unit unit, boolean includeShared) {
		return !((AmphibiousJet) unit).airborne;
	}
}
