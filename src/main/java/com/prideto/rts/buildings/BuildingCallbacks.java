package com.prideto.rts.buildings;

import com.prideto.rts.spatial.UnitType;

public strictfp interface BuildingCallbacks {
   /**
    * Called by the production queue with each item that finishes.
    */
   void onQueueItemDone(SavedState item);

   boolean isActive();

   int getCostFor(UnitType unitType);

   boolean isBuildable();

   /**
    * LandFactoryUpgrade treats any result above 0 as blocking the upgrade.
    */
   int findSlot(String actionId, boolean allowPartial);
}
