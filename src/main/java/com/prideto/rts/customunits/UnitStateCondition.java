/*
 * Tests the unit's height value in bands: below -2 is underwater, between -2 and 5 is ground, and
 * above 5 is flying. Set flags combine with OR before inversion, and exactly -2 or 5 matches no
 * band.
 */
package com.prideto.rts.customunits;

public class UnitStateCondition extends LogicCondition {
    boolean underwater;
    boolean ground;
    boolean flying;

    @Override
    public boolean evaluate(CargoUnit unit) {
        boolean result = false;
        if (this.underwater && unit.rotation < -2.0F) {
            result = true;
        }

        if (this.ground && unit.rotation > -2.0F && unit.rotation < 5.0F) {
            result = true;
        }

        if (this.flying && unit.rotation > 5.0F) {
            result = true;
        }

        if (this.invert) {
            result = !result;
        }

        return result;
    }
}
