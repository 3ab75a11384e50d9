/*
 * Upgrade action shown for anti-air turrets: it costs 900, progresses at 0.001 per step and needs
 * no target. canAfford refuses when the turret is already upgraded or findSlot reports a positive
 * value for this action's id; otherwise PopupAction's own check decides.
 */
package com.prideto.rts.buildings;

import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.UnitType2;
import com.prideto.rts.spatial.actions.ActionCategory;
import com.prideto.rts.spatial.actions.PopupAction;

strictfp class AntiAirUpgrade extends PopupAction {
	
	AntiAirUpgrade(int t) {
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
		return "-"+"Increases HP, attack damage, and range";
	}
	
	@Override
	public String getTooltip() {
		return "Upgrade";
	}
	
	@Override
	public int getCost() {
		return 900;
	}

	@Override
	public float getSpeed() {
		return 0.001f;
	}

	@Override
	public boolean canAfford(Unit src, boolean checkLimit) {
		// The cast requires the source to be a Turret, or a ClassCastException is thrown.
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
