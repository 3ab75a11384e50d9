package com.prideto.rts.naval;

import com.prideto.rts.engine.localization.Localization;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.actions.NoAction;

/**
 * The submarine's button that takes it below the surface; offered while it is set to surface.
 */
strictfp class SubmergeAction extends NoAction {
	SubmergeAction(int id) {
		super(id);
	}

	@Override
	public String getLabel() {
		return "-Submerge";
	}

	@Override
	public String getTooltip() {
		return Localization.getString("gui.actions.submerge");
	}

	@Override
	public boolean canAfford(Unit unit, boolean includeShared) {
		return ((AttackSubmarine) unit).surfaced;
	}
}
