package com.prideto.rts.spatial;

/** Pushes the units that the moving owner overlaps apart from it. */
public class UnitCollisionVisitor extends EntityVisitor {
	@Override
	public int getExcludedTeam(CombatUnit owner) {
		return -2;
	}

	@Override
	public void visit(CombatUnit owner, float elapsed, Unit u) {
		CombatUnit.collide(owner, u, elapsed);
	}
}
