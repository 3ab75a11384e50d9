/*
 * Queueable upgrade for an ExperimentalFactory that costs 1500, progresses at 0.0005 per step and
 * sits in the upgrade category. The label is a fixed English string, while the tooltip is
 * localized. canAfford refuses once the factory is upgraded or when findSlot for this id is above
 * zero. Otherwise the PopupAction cost check decides.
 */
package com.prideto.rts.buildings;

import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.UnitType2;
import com.prideto.rts.spatial.actions.ActionCategory;
import com.prideto.rts.spatial.actions.PopupAction;
import com.prideto.rts.engine.localization.Localization;

strictfp class UpgradeT2Ability extends PopupAction {
   UpgradeT2Ability(int id) {
      super(id);
   }

   @Override
   public UnitType getUnit() {
      return this.getUnitType();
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
      // Slower than the anti-nuke build's 0.0007.
      return 0.0005F;
   }

   @Override
   public boolean canAfford(Unit unit, boolean flag) {
      // Only valid on ExperimentalFactory units; any other unit makes this cast throw.
      ExperimentalFactory factory = (ExperimentalFactory)unit;
      // Both guards are checked before money: an upgraded factory, or a findSlot result above
      // zero, returns false without consulting the superclass.
      return !factory.upgraded && factory.findSlot(this.getId(), flag) <= 0?super.canAfford(unit, flag):false;
   }

   public UnitType2 getUnitType() {
      return null;
   }

   @Override
   public ActionCategory getCategory() {
      return ActionCategory.upgrade;
   }
}
