/*
 * Plain holder that pairs a unit type with a float score and the UnitFilter passed with them.
 */
package com.prideto.rts.ai;

import com.prideto.rts.spatial.UnitType;

public class ScoredTarget {
    final UnitFilter filter;
    public UnitType type;
    public float score;

    public ScoredTarget(UnitFilter unitFilter, UnitType unitType, float score) {
        this.filter = unitFilter;
        this.type = unitType;
        this.score = score;
    }
}
