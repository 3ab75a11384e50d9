/*
 * Offers an anti-nuke build as a popup action that goes into the queueUnit category, so choosing
 * it queues work on the unit rather than acting at once. It needs no target, costs 3000, and
 * progresses at 0.0007 per step. Its label and tooltip are localized strings, and affordability is
 * left wholly to PopupAction.
 */
package com.prideto.rts.buildings;

import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.UnitType2;
import com.prideto.rts.spatial.actions.ActionCategory;
import com.prideto.rts.spatial.actions.PopupAction;
import com.prideto.rts.engine.localization.Localization;

strictfp class BuildAntiNukeAbility extends PopupAction {
   BuildAntiNukeAbility(int id) {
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
      return Localization.getString("gui.actions.buildAntiNuke.description");
   }

   @Override
   public String getTooltip() {
      return Localization.getString("gui.actions.buildAntiNuke");
   }

   @Override
   public int getCost() {
      return 3000;
   }

   @Override
   public float getSpeed() {
      // Slower than nothing but faster than the T2 factory upgrade, which progresses at 0.0005.
      return 0.0007F;
   }

   @Override
   public boolean canAfford(Unit unit, boolean flag) {
      // Adds no rule of its own; the cost check is whatever PopupAction applies to 3000.
      return super.canAfford(unit, flag);
   }

   public UnitType2 getUnitType() {
      return null;
   }

   @Override
   public ActionCategory getCategory() {
      return ActionCategory.queueUnit;
   }
}
