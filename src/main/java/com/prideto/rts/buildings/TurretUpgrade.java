/*
 * Popup action offering the standard turret's Tech 2 upgrade, costing 800 and progressing at 0.001
 * per step without a target. canAfford returns false once the turret is upgraded or when findSlot
 * reports a positive value for this id. Otherwise PopupAction's own affordability check decides.
 */
package com.prideto.rts.buildings;

import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.UnitType2;
import com.prideto.rts.spatial.actions.ActionCategory;
import com.prideto.rts.spatial.actions.PopupAction;
import com.prideto.rts.engine.localization.Localization;

strictfp class TurretUpgrade extends PopupAction {
	
	TurretUpgrade(int t) {
		super(t);
	}

	@Override
	public UnitType getUnit() {
		return getTargetType();
	}

	public UnitType2 getTargetType() {
		return null;
	}

	@Override
	public boolean requiresTarget() {
		return false;
	}

	@Override
	public String getLabel() {
		return "-Increases HP, attack damage, and range";
	}
	
	@Override
	public String getTooltip() {
		return Localization.getString("gui.actions.upgradeT2");
	}
	
	@Override
	public int getCost() {
		return 800;
	}

	@Override
	public float getSpeed() {
		return 0.001f;
	}

	@Override
	public boolean canAfford(Unit src, boolean checkLimit) {
		// The cast throws ClassCastException for any source that is not a Turret.
		Turret tSrc = (Turret)src;

		if ((tSrc.upgraded)||tSrc.findSlot(getId(),checkLimit)>0) {
			return false;
		} else {
			return super.canAfford(src,checkLimit);
		}
	}

	@Override
	public ActionCategory getCategory() {
		return ActionCategory.upgrade;
	}

}
