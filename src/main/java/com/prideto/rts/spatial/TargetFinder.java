package com.prideto.rts.spatial;

import com.prideto.rts.engine.MathUtil;

/**
 * Picks the owner's target among the units near it. The first pass only counts the units that
 * are valid targets; the second, run when the first found some, takes the nearest of them.
 */
public class TargetFinder extends EntityVisitor {
	private final boolean counting;
	/** Valid targets seen in the last query. */
	public int found;
	private float nearest;

	public TargetFinder(boolean counting) {
		this.counting = counting;
	}

	@Override
	public int getExcludedTeam(CombatUnit owner) {
		return owner.team == null ? -2 : owner.team.index;
	}

	@Override
	public void begin() {
		this.found = 0;
		this.nearest = Float.MAX_VALUE;
	}

	@Override
	public void visit(CombatUnit owner, float elapsed, Unit u) {
		if (owner.isValidTarget(u)) {
			this.found++;
			if (!this.counting) {
				float distance = MathUtil.distanceSq(owner.posX, owner.posY, u.posX, u.posY);
				if (distance < this.nearest) {
					this.nearest = distance;
					owner.passiveTarget = u;
				}
			}
		}
	}
}
