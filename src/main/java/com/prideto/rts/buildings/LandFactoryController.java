/*
 * Adds nothing to TurretController; LandFactory.createBehavior creates one per factory.
 */
package com.prideto.rts.buildings;

import com.prideto.rts.spatial.CombatUnit;

public strictfp class LandFactoryController extends TurretController {
   public LandFactoryController(CombatUnit parent) {
      super(parent);
   }
}
