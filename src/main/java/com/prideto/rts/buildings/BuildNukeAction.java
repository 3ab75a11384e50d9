/*
 * A popup action in the queueUnit category that costs 9000, advances at speed 0.0003 and needs no
 * target. Its getUnit goes through getTargetType, which returns null, so it names no unit type,
 * and canAfford only defers to the parent.
 */
package com.prideto.rts.buildings;

import com.prideto.rts.engine.localization.Localization;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.UnitType2;
import com.prideto.rts.spatial.actions.ActionCategory;
import com.prideto.rts.spatial.actions.PopupAction;

class BuildNukeAction extends PopupAction {
   BuildNukeAction(int id) {
      super(id);
   }

   @Override
   public UnitType getUnit() {
      return this.getTargetType();
   }

   @Override
   public boolean requiresTarget() {
      return false;
   }

   @Override
   public String getLabel() {
      // The label uses the ".description" key, while the tooltip uses the plain key.
      return Localization.getString("gui.actions.buildNuke.description");
   }

   @Override
   public String getTooltip() {
      return Localization.getString("gui.actions.buildNuke");
   }

   @Override
   public int getCost() {
      return 9000;
   }

   @Override
   public float getSpeed() {
      return 0.0003F;
   }

   @Override
   public boolean canAfford(Unit unit, boolean flag) {
      return super.canAfford(unit, flag);
   }

   public UnitType2 getTargetType() {
      return null;
   }

   @Override
   public ActionCategory getCategory() {
      return ActionCategory.queueUnit;
   }
}
