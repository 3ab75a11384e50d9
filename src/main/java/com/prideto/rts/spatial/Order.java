package com.prideto.rts.spatial;

import com.prideto.rts.engine.OrderLink;
import com.prideto.rts.game.map.GameMap;
import com.prideto.rts.network.DataReader;
import com.prideto.rts.network.NetOutputStream;

import java.io.IOException;

/**
 * One queued order of a unit: a move to a point, or work on a target unit, or a building to
 * place on a tile.
 */
public class Order {
	public OrderType type;
	public Unit target;
	public UnitType buildType;
	public float x;
	public float y;
	public int tileX;
	public int tileY;
	public OrderLink link;
	private long targetId = -1L;

	public void reset() {
		this.type = null;
		this.target = null;
		this.buildType = null;
		this.x = 0.0F;
		this.y = 0.0F;
		this.tileX = 0;
		this.tileY = 0;
		this.link = null;
		this.targetId = -1L;
	}

	/** The target's position, or the order's point (the centre of its tile for a build). */
	public float getTargetX() {
		if (this.target != null) {
			return this.target.posX;
		}
		return this.type == OrderType.build ? this.tileX * GameMap.TILE_SIZE + GameMap.TILE_SIZE / 2 : this.x;
	}

	public float getTargetY() {
		if (this.target != null) {
			return this.target.posY;
		}
		return this.type == OrderType.build ? this.tileY * GameMap.TILE_SIZE + GameMap.TILE_SIZE / 2 : this.y;
	}

	public void setMove(float x, float y) {
		this.type = OrderType.move;
		this.x = x;
		this.y = y;
	}

	public void setAttack(Unit target) {
		this.type = OrderType.attack;
		this.target = target;
	}

	public void copyFrom(Order other) {
		this.type = other.type;
		this.target = other.target;
		this.buildType = other.buildType;
		this.x = other.x;
		this.y = other.y;
		this.tileX = other.tileX;
		this.tileY = other.tileY;
		this.link = other.link;
	}

	public void writeTo(NetOutputStream out) throws IOException {
		out.writeEnum(this.type);
		out.writeEntity(this.target);
		out.writeEnumValue(this.buildType);
		out.writeFloat(this.x);
		out.writeFloat(this.y);
		out.writeInt(this.tileX);
		out.writeInt(this.tileY);
	}

	/** The target is only looked up by restoreLink, once every unit has been read. */
	public void readFrom(DataReader in) throws IOException {
		this.type = in.readEnum(OrderType.class);
		this.targetId = in.readLong();
		int typeIndex = in.readInt();
		if (typeIndex == -2) {
			this.buildType = UnitType2.findByName(in.readUTF());
		} else {
			this.buildType = typeIndex < 0 ? null : UnitType2.values()[typeIndex];
		}

		this.x = in.readFloat();
		this.y = in.readFloat();
		this.tileX = in.readInt();
		this.tileY = in.readInt();
		this.target = null;
	}

	public void restoreLink() {
		this.target = com.prideto.rts.engine.Entity.findById(this.targetId, false);
	}
}
