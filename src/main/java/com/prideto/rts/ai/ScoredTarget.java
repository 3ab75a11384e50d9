package com.prideto.rts.ai;

import com.prideto.rts.spatial.UnitType;

/**
 * Holds a unit type, its score and the filter that matched it.
 */
public class ScoredTarget {
    final UnitFilter filter;
    public UnitType tile;
    public float score;

    public ScoredTarget(UnitFilter unitFilter, UnitType unitType, float score) {
        this.filter = unitFilter;
        this.tile = unitType;
        this.score = score;
    }
}
