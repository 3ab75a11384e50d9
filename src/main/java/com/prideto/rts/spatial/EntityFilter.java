/*
 * Predicate a spatial query applies to each candidate unit before visiting it.
 */
package com.prideto.rts.spatial;

public abstract class EntityFilter {
    public abstract boolean matches(Unit u);
}
