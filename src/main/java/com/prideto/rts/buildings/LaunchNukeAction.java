/*
 * Describes the launch-nuke command of a NukeLauncher for the action interface. It supplies
 * localized label, tooltip and description text and a cost of zero, and both the shown quantity
 * and whether the command is available come from the launcher's stored nuke count.
 */
package com.prideto.rts.buildings;

import com.prideto.rts.engine.localization.Localization;
import com.prideto.rts.spatial.UnitType2;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.actions.Action;
import com.prideto.rts.spatial.actions.ActionCategory;
import com.prideto.rts.spatial.actions.ActionType;

class LaunchNukeAction extends Action {
	LaunchNukeAction(int id) {
		super(id);
	}

	@Override
	public UnitType getUnit() {
		return getUnitType();
	}

	@Override
	public String getLabel() {
		return Localization.getString("gui.actions.launchNuke", new Object[0]);
	}

	@Override
	public String getTooltip() {
		return Localization.getString("gui.actions.launchNuke", new Object[0]);
	}

	@Override
	public String getDescription() {
		return Localization.getString("gui.actions.launchNuke.description", new Object[0]);
	}

	@Override
	public int getCost() {
		return 0;
	}

	/**
	 * Casts the unit to NukeLauncher, so this only works for launcher units, and reports its
	 * stored nuke count.
	 */
	@Override
	public int getQuantity(Unit unit, boolean queued) {
		return ((NukeLauncher) unit).nukeCount;
	}

	public UnitType2 getUnitType() {
		return null;
	}

	@Override
	public ActionType getActionType() {
		return ActionType.targetGround;
	}

	@Override
	public ActionCategory getCategory() {
		return ActionCategory.action;
	}

	@Override
	public boolean requiresTarget() {
		return false;
	}

	/**
	 * Available while at least one nuke is stored: a count of 0 gives false, and 1 or more gives
	 * true.
	 */
	@Override
	public boolean canAfford(Unit unit, boolean queued) {
		return ((NukeLauncher) unit).nukeCount > 0;
	}
}
