package com.prideto.rts.engine.pathfinding;

/** A tile of a found path. */
public class PathStep {
	public final int x;
	public final int y;

	public PathStep(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
