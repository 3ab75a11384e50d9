/*
 * Reports how much anti-nuke ammo a launcher holds, as an action with no label, no cost, no target
 * and no action type or category. The tooltip is a localized string. getQuantity reads the
 * launcher's ammo, and canAfford accepts only while that count is nonzero.
 */
package com.prideto.rts.buildings;

import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.UnitType2;
import com.prideto.rts.spatial.actions.Action;
import com.prideto.rts.spatial.actions.ActionCategory;
import com.prideto.rts.spatial.actions.ActionType;
import com.prideto.rts.engine.localization.Localization;

strictfp class AntiNukeAbility extends Action {
   AntiNukeAbility(int id) {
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
      return "";
   }

   @Override
   public String getTooltip() {
      return Localization.getString("gui.actions.antiNukeCount");
   }

   @Override
   public int getCost() {
      return 0;
   }

   @Override
   public boolean canAfford(Unit unit, boolean flag) {
      // Availability follows ammo alone: a launcher with 0 ammo cannot afford it, and any other
      // count, negative included, can.
      return this.getQuantity(unit, false) != 0;
   }

   public UnitType2 getUnitType() {
      return null;
   }

   @Override
   public ActionType getActionType() {
      return ActionType.none;
   }

   @Override
   public ActionCategory getCategory() {
      return ActionCategory.none;
   }

   @Override
   public int getQuantity(Unit unit, boolean flag) {
      // Only works for AntiNukeLauncher units; any other unit makes this cast throw a
      // ClassCastException.
      AntiNukeLauncher launcher = (AntiNukeLauncher)unit;
      return launcher.ammo;
   }
}
