/*
 * Callback for spatial queries: begin runs once per query, then visit for each accepted unit.
 */
package com.prideto.rts.spatial;

public abstract class EntityVisitor {
    public abstract int getExcludedTeam(CombatUnit owner);

    public abstract void visit(CombatUnit owner, float elapsed, Unit u);

    public void begin() {
    }
}
