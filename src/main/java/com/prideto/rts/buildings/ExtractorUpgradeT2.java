/*
 * Defines the shared action that takes an extractor from tier 1 to tier 2 for 1200 and produces no
 * unit. Extractor applies the new tier when the queued item finishes.
 */
package com.prideto.rts.buildings;

import com.prideto.rts.engine.localization.Localization;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType2;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.actions.ActionCategory;
import com.prideto.rts.spatial.actions.PopupAction;

strictfp class ExtractorUpgradeT2 extends PopupAction {

	ExtractorUpgradeT2(int id) {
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
		return Localization.getString("units.extractor.upgrade.description");
	}

	@Override
	public String getTooltip() {
		return Localization.getString("gui.actions.upgradeT2");
	}

	@Override
	public ActionCategory getCategory() {
		return ActionCategory.upgrade;
	}

	@Override
	public int getCost() {
		return 1200;
	}

	@Override
	public float getSpeed() {
		return 1 / 2000f;
	}

	@Override
	public boolean canAfford(Unit u, boolean dry) {
		Extractor structure = ((Extractor) u);

		// Allowed only at tier 1 and when findSlot reports 0 or less for this id; only then does
		// the base affordability check run. The cast throws for any other unit type.
		if (structure.techLevel == 1 && structure.findSlot(getId(), dry) <= 0) {
			return super.canAfford(u, dry);
		} else {
			return false;
		}
	}
}
