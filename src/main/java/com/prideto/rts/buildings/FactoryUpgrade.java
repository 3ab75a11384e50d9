/*
 * Popup action that upgrades an air factory to build Tech 2 units, costing 1500 and progressing at
 * 0.0005 per step. canAfford casts the source to AirFactory. It allows the purchase only when
 * upgradeState is 1 and findSlot for this id returns zero or less, and then defers to
 * PopupAction's cost check.
 */
package com.prideto.rts.buildings;

import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.UnitType2;
import com.prideto.rts.spatial.actions.ActionCategory;
import com.prideto.rts.spatial.actions.PopupAction;
import com.prideto.rts.engine.localization.Localization;

strictfp class FactoryUpgrade extends PopupAction {
	
	FactoryUpgrade(int t) {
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
		return "-Allows factory to build Tech 2 units";
	}
	
	@Override
	public String getTooltip() {
		return Localization.getString("gui.actions.upgradeT2");
	}
	
	@Override
	public int getCost() {
		return 1500;
	}

	@Override
	public float getSpeed() {
		return 0.0005f;
	}

	@Override
	public boolean canAfford(Unit src, boolean checkLimit) {
		// Any source other than an AirFactory throws ClassCastException here.
		AirFactory tSrc = (AirFactory)src;

		// Both conditions must hold; otherwise false is returned without consulting the base
		// class.
		if ((tSrc.upgradeState==1)&&(tSrc.findSlot(getId(), checkLimit)<=0)) {
			return super.canAfford(src,checkLimit);
		} else {
			return false;
		}
	}

	@Override
	public ActionCategory getCategory() {
		return ActionCategory.upgrade;
	}

}
