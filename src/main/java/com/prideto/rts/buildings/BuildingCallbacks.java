package com.prideto.rts.buildings;

import com.prideto.rts.spatial.UnitType;

public strictfp interface BuildingCallbacks {
   /**
    * Callers pass in the saved state of whatever damaged the building.
    */
   void setDamageSource(SavedState damageState);

   boolean isActive();

   int getCostFor(UnitType unitType);

   boolean isBuildable();

   /**
    * LandFactoryUpgrade treats any result above 0 as blocking the upgrade.
    */
   int findSlot(String actionId, boolean allowPartial);
}
