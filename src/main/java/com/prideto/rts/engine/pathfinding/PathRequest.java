package com.prideto.rts.engine.pathfinding;

import com.prideto.rts.spatial.MovementType;

import java.util.LinkedList;

/**
 * A request for a path between two tiles. It is answered by the path grid on a later tick;
 * until then getPath() is null.
 */
public class PathRequest {
	public MovementType movementType;
	public short startX;
	public short startY;
	public short goalX;
	public short goalY;
	/** How close to the goal, in tiles, counts as there. */
	public short goalRange;
	/** A straight line when nothing blocks it, instead of a searched path. */
	public boolean direct;
	public int flags;
	LinkedList<PathStep> path;

	public void setStart(MovementType movementType, short x, short y) {
		this.movementType = movementType;
		this.startX = x;
		this.startY = y;
		this.path = null;
	}

	public void setGoal(short x, short y, short range) {
		this.goalX = x;
		this.goalY = y;
		this.goalRange = range;
	}

	/** The tiles from start to goal, the start excluded; null while pending. */
	public LinkedList<PathStep> getPath() {
		return this.path;
	}
}
