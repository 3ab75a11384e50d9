/*
 * A popup action in the upgrade category for supply depots that costs 1000, advances at speed
 * 0.0004 and needs no target. canAfford defers to the parent's check only when the depot is still
 * at state 1 and findSlot for this action's id returns 0 or less, and otherwise it returns false.
 * Like its getTargetType, getUnit returns null.
 */
package com.prideto.rts.buildings;

import com.prideto.rts.engine.localization.Localization;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.UnitType2;
import com.prideto.rts.spatial.actions.ActionCategory;
import com.prideto.rts.spatial.actions.PopupAction;

class SupplyDepotUpgradeAction extends PopupAction {
   SupplyDepotUpgradeAction(int id) {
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
      return Localization.getString("units.supplyDepot.upgrade.description");
   }

   @Override
   public String getTooltip() {
      return Localization.getString("units.supplyDepot.upgrade.name");
   }

   @Override
   public int getCost() {
      return 1000;
   }

   @Override
   public float getSpeed() {
      return 0.0004F;
   }

   @Override
   public boolean canAfford(Unit unit, boolean flag) {
      // The cast needs the unit to be a SupplyDepot, and any other type throws ClassCastException.
      SupplyDepot depot = (SupplyDepot)unit;
      // only a depot that is not yet upgraded and has no upgrade queued
      return depot.upgradeState == 1 && depot.findSlot(this.getId(), flag) <= 0 ? super.canAfford(unit, flag) : false;
   }

   public UnitType2 getTargetType() {
      return null;
   }

   @Override
   public ActionCategory getCategory() {
      return ActionCategory.upgrade;
   }
}
