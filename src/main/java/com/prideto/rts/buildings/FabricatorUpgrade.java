/*
 * Defines the shared action that upgrades a fabricator once for 1500 and produces no unit.
 * Fabricator.onQueueItemDone applies the upgrade when the queued item finishes.
 */
package com.prideto.rts.buildings;

import com.prideto.rts.engine.localization.Localization;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType2;
import com.prideto.rts.spatial.actions.ActionCategory;
import com.prideto.rts.spatial.actions.PopupAction;
import com.prideto.rts.spatial.UnitType;

class FabricatorUpgrade extends PopupAction {

    FabricatorUpgrade(int id) {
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
        return Localization.getString("units.fabricator.upgrade.description");
    }

    @Override
    public String getTooltip() {
        return Localization.getString("units.fabricator.upgrade.name");
    }

    @Override
    public ActionCategory getCategory() {
        return ActionCategory.upgrade;
    }

    @Override
    public int getCost() {
        return 1500;
    }

    @Override
    public float getSpeed() {
        // 0.0004, between the extractor tier-2 action's 0.0005 and its tier-3 action's 0.0002.
        return 1 / 2500f;
    }

    @Override
    public boolean canAfford(Unit u, boolean dry) {
        Fabricator structure = ((Fabricator) u);

        // Refused once upgraded, or when findSlot reports above 0 for this id; otherwise the base
        // affordability check decides. The cast throws for any unit that is not a Fabricator.
        if (!structure.upgraded && structure.findSlot(getId(), dry) <= 0) {
            return super.canAfford(u, dry);
        } else {
            return false;
        }
    }
}
