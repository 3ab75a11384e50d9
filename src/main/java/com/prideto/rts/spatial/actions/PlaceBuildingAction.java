/*
 * Offers placement of one building type. Name, description and cost all come from that UnitType,
 * and the action is available only while the type is unlocked.
 */
package com.prideto.rts.spatial.actions;

import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.buildings.BuildingUnit;

public class PlaceBuildingAction extends Action {

    UnitType building;

    public PlaceBuildingAction(UnitType building) {
        // The id is "b_" plus the type's id, so type id 4 gives "b_4"; a null building throws
        // here.
        super("b_" + building.getId());
        this.building = building;
    }

    @Override
    public UnitType getUnit() {
        return building;
    }

    @Override
    public String getLabel() {
        return getUnit().getDescription();
    }

    @Override
    public String getTooltip() {
        return getUnit().getName();

    }

    /**
     * The cost is the unit type's price.
     */
    @Override
    public int getCost() {
        return getUnit().getPrice();
    }

    /**
     * -1 keeps getLabelFor from appending a count.
     */
    @Override
    public int getQuantity(Unit unit, boolean addShared) {
        return -1;
    }

    @Override
    public ActionType getActionType() {
        return ActionType.placeBuilding;
    }

    @Override
    public ActionCategory getCategory() {
        return ActionCategory.building;
    }

    @Override
    public boolean isAvailable() {
        return !getUnit().isLocked();
    }

    /**
     * No target is needed to place a building.
     */
    @Override
    public boolean requiresTarget() {
        return false;
    }

}
