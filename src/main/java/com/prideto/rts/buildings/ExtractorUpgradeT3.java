/*
 * Defines the shared action that takes an extractor from tier 2 to tier 3 for 2500 and produces no
 * unit. Extractor applies the new tier when the queued item finishes.
 */
package com.prideto.rts.buildings;

import com.prideto.rts.engine.localization.Localization;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType2;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.actions.ActionCategory;
import com.prideto.rts.spatial.actions.PopupAction;

strictfp class ExtractorUpgradeT3 extends PopupAction {

	ExtractorUpgradeT3(int id) {
		super(id);
	}

	@Override
	public UnitType getUnit() {
		// createBlueprint returns null, so this action yields no unit type.
		return createBlueprint();
	}

	@Override
	public boolean requiresTarget() {
		return false;
	}

	public UnitType2 createBlueprint() {
		return null;
	}

	@Override
	public String getLabel() {
		return Localization.getString("units.extractor.upgrade.descriptionT3");
	}

	@Override
	public String getTooltip() {
		return Localization.getString("gui.actions.upgradeT3");
	}

	@Override
	public ActionCategory getCategory() {
		return ActionCategory.upgrade;
	}

	@Override
	public int getCost() {
		return 2500;
	}

	@Override
	public float getSpeed() {
		// 0.0002, two and a half times smaller than the tier-2 action's 0.0005.
		return 1 / 5000f;
	}

	@Override
	public boolean canAfford(Unit u, boolean dry) {
		Extractor structure = ((Extractor) u);

		// Requires exactly tier 2, so tier 1 and tier 3 extractors are refused even though tier 3
		// still lists this action.
		if (structure.techLevel == 2 && structure.findSlot(getId(), dry) <= 0) {
			return super.canAfford(u, dry);
		} else {
			return false;
		}
	}
}
