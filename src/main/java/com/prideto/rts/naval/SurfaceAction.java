package com.prideto.rts.naval;

import com.prideto.rts.engine.localization.Localization;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.actions.NoAction;

/**
 * The submarine's button that brings it up to the surface; offered while it is set to dive.
 */
strictfp class SurfaceAction extends NoAction {
	SurfaceAction(int id) {
		super(id);
	}

	@Override
	public String getLabel() {
		return "-Surface";
	}

	@Override
	public String getTooltip() {
		return Localization.getString("gui.actions.surface");
	}

	@Override
	public boolean canAfford(Unit unit, boolean includeShared) {
		return !((AttackSubmarine) unit).surfaced;
	}
}
