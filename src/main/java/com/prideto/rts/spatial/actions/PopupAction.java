/*
 * Actions shown in a popup queue. Their quantity comes from the unit's findSlot for this action's
 * id.
 */
package com.prideto.rts.spatial.actions;

import com.prideto.rts.spatial.Unit;
import com.prideto.rts.buildings.BuildingCallbacks;

public abstract class PopupAction extends Action {

    public PopupAction(int id) {
        super(id);
    }

    public PopupAction(String id) {
        super(id);
    }

    @Override
    public int getQuantity(Unit u, boolean includeGlobal) {
        // The unit must be a BuildingCallbacks, or this cast throws ClassCastException.
        BuildingCallbacks bcb = (BuildingCallbacks) u;
        return bcb.findSlot(this.getId(), includeGlobal);
    }

    /**
     * Default speed for popup actions that do not override it.
     */
    public float getSpeed() {
        return 0.01f;
    }

    @Override
    public boolean isPopup() {
        return true;
    }

    @Override
    public ActionType getActionType() {
        return ActionType.popupQueue;
    }
}
