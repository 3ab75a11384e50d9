/*
 * Popup upgrade action that LandFactory holds as one shared static instance with id 110. It needs
 * no target, costs 1500 and sits in the upgrade category. It refuses when the factory is already
 * upgraded or when findSlot returns a positive value for its id; otherwise it defers to
 * PopupAction's affordability check.
 */
package com.prideto.rts.buildings;

import com.prideto.rts.engine.localization.Localization;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.UnitType2;
import com.prideto.rts.spatial.actions.ActionCategory;
import com.prideto.rts.spatial.actions.PopupAction;
import com.prideto.rts.spatial.Unit;

strictfp class LandFactoryUpgrade extends PopupAction {
   LandFactoryUpgrade(int id) {
      super(id);
   }

   @Override
   public strictfp UnitType getUnit() {
      return this.getResultUnitType();
   }

   @Override
   public strictfp boolean requiresTarget() {
      return false;
   }

   @Override
   public strictfp String getLabel() {
      return Localization.getString("units.landFactory.upgrade.description", new Object[0]);
   }

   @Override
   public strictfp String getTooltip() {
      return Localization.getString("units.landFactory.upgrade.name", new Object[0]);
   }

   @Override
   public strictfp int getCost() {
      return 1500;
   }

   @Override
   public strictfp float getSpeed() {
      return 5.0E-4F;
   }

   @Override
   public strictfp boolean canAfford(Unit owner, boolean actualMode) {
      LandFactory factory = (LandFactory)owner;
      // The cast assumes the owner is a LandFactory; any other Unit throws ClassCastException.
      return factory.upgraded ? false : (factory.findSlot(this.getId(), actualMode) > 0 ? false : super.canAfford(owner, actualMode));
   }

   public strictfp UnitType2 getResultUnitType() {
      return null;
   }

   @Override
   public strictfp ActionCategory getCategory() {
      return ActionCategory.upgrade;
   }
}
