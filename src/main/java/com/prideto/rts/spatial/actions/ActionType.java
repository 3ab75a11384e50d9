package com.prideto.rts.spatial.actions;

/** What a click on a button starts. */
public enum ActionType {
	none, placeBuilding, popupQueue, reclaimTarget, repairTarget, setRally, targetGround
}
