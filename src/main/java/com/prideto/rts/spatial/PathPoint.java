/*
 * Keeps one waypoint's coordinates for its owning combat unit; writeTo and readFrom move only x
 * then y as two floats, so both must stay in step, and owner is fixed at construction.
 */
package com.prideto.rts.spatial;

import com.prideto.rts.network.DataReader;
import com.prideto.rts.network.NetOutputStream;

import java.io.IOException;

/** A waypoint of a unit's path, in world units. */
public class PathPoint {
	final CombatUnit owner;
	public float x;
	public float y;

	public PathPoint(CombatUnit owner) {
		this.owner = owner;
	}

	public void writeTo(NetOutputStream out) throws IOException {
		out.writeFloat(this.x);
		out.writeFloat(this.y);
	}

	public void readFrom(DataReader in) throws IOException {
		this.x = in.readFloat();
		this.y = in.readFloat();
	}
}
