/*
 * Condition that ignores the unit and returns the fixed value given at construction.
 */
package com.prideto.rts.customunits;

public final class ConstantCondition extends LogicCondition {
    boolean value;

    ConstantCondition(boolean value) {
        this.value = value;
    }

    @Override
    public boolean evaluate(CargoUnit unit) {
        return this.value;
    }
}
