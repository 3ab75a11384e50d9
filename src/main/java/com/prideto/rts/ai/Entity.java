/*
 * Base type for AI entities that have a position and a circular range. Each entity takes a serial
 * from the world's counter and is added to the world's entity queue and list when constructed.
 * removeFromWorld takes it out of both and flags it removed. Position and range are written by
 * handle and read back by readState in the same order. They drive the distance tests, random point
 * picking and a retrying search for a building spot.
 */
package com.prideto.rts.ai;

import android.graphics.PointF;

import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.MathUtil;
import com.prideto.rts.engine.PacketHandler;
import com.prideto.rts.network.DataReader;
import com.prideto.rts.network.NetOutputStream;
import com.prideto.rts.pool.ShadowRenderer;
import com.prideto.rts.spatial.MovementType;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.UnitType2;
import com.prideto.rts.buildings.BuildingUnit;

import java.io.IOException;

public abstract class Entity extends PacketHandler {

	public boolean removed;
	public float posX;
	public float posY;
	public float range;
	protected final GameWorld world;
	public int serial;

	@Override
	public void handle(NetOutputStream o) throws IOException {
		o.writeFloat(posX);
		o.writeFloat(posY);
		o.writeFloat(range);
	}

	public void readState(DataReader i) throws IOException {
		posX = i.readFloat();
		posY = i.readFloat();
		range = i.readFloat();
	}

	public Entity(GameWorld w) {
		// Pre-increment, so the first entity in a world gets serial 1 and the counter holds the
		// last serial issued.
		this.serial = ++w.entityCount;
		this.world = w;
		world.entityQueue.add(this);
		world.entityList.add(this);
	}

	public Entity(GameWorld w, float x, float y) {
		this(w);
		this.posX = x;
		this.posY = y;
	}

	public void removeFromWorld() {
		world.entityQueue.remove(this);
		world.entityList.remove(this);
		removed = true;
	}

	public boolean containsPoint(float x, float y) {
		// Compares squared distances so no square root is needed; a point exactly on the edge
		// counts as outside.
		return MathUtil.distanceSq(this.posX, this.posY, x, y) < this.range * this.range;
	}

	public boolean isNear(Unit u) {
		return MathUtil.distanceSq(this.posX, this.posY, u.posX, u.posY) < (this.range + u.radius)
			* (this.range + u.radius);
	}

	/**
	 * Same test as isNear with the reach widened by 150, e.g. range 200 and radius 20 accept units
	 * closer than 370.
	 */
	public boolean isNearWithPadding(Unit u) {
		return MathUtil.distanceSq(this.posX, this.posY, u.posX, u.posY) < (this.range + u.radius + 150)
			* (this.range + u.radius + 150);
	}

	/**
	 * Returns the squared distance, so callers compare it against squared thresholds such as 170 *
	 * 170.
	 */
	public float distanceTo(Unit u) {
		return MathUtil.distanceSq(this.posX, this.posY, u.posX, u.posY);
	}

	public float distanceToBase(Base b) {
		float distance = MathUtil.distanceSq(posX, posY, b.posX, b.posY);
		return distance;
	}

	/**
	 * returns a random point within this group's range
	 */
	public PointF randomPoint() {
		PointF p = new PointF();

		float direction = (float) (Math.random() * 360);
		float radius = (float) (Math.random() * this.range);
		p.set((float) (this.posX + Math.cos(Math.toRadians(direction)) * radius), (float) (this.posY + Math.sin(Math
			.toRadians(direction)) * radius));
		return p;
	}

	/**
	 * returns a random point near this group where the given type can be built, or null if none was found
	 */
	public PointF findBuildSpot(UnitType tomake) {
		Game g = Game.getInstance();

		PointF p = new PointF();
		float tryRadius = range;
		MovementType mt;

		// Sea factories search water tiles starting from a fixed 600 radius that grows by 100 per
		// failed attempt, so the six attempts use 600, 700, ... 1100.
		mt = MovementType.LAND;
		if (tomake == UnitType2.seaFactory) {
			tryRadius = 600;
			mt = MovementType.WATER;
		}

		// At most six random attempts; the first spot whose tile is in bounds, has clearance above
		// 5 or exactly 0, and accepts placement is returned, and the single reused PointF is what
		// the caller gets.
		for (int i = 0; i < 6; i++) {
			float direction = (float) (Math.random() * 360);
			float radius = (float) (Math.random() * tryRadius);
			p.set((float) (this.posX + Math.cos(Math.toRadians(direction)) * radius), (float) (this.posY + Math
				.sin(Math.toRadians(direction)) * radius));
			g.map.worldToTile(p.x, p.y);
			int rx = g.map.resultX;
			int ry = g.map.resultY;

			if (g.map.isInBounds(rx, ry)) {
				int movementAway = ShadowRenderer.getClearance(rx, ry, mt);
				if (movementAway > 5 || movementAway == 0) {
					if (BuildingUnit.placeAt(tomake, p.x, p.y)) {
						return p;
					}
				}
			}
			if (tomake == UnitType2.seaFactory) {
				tryRadius += 100;
			}
		}

		return null;
	}
}
