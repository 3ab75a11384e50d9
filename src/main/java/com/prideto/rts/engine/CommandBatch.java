package com.prideto.rts.engine;

import android.graphics.PointF;

import com.prideto.rts.game.Team;
import com.prideto.rts.game.map.GameMap;
import com.prideto.rts.network.DataReader;
import com.prideto.rts.network.NetOutputStream;
import com.prideto.rts.spatial.CombatUnit;
import com.prideto.rts.spatial.Order;
import com.prideto.rts.spatial.OrderType;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.UnitType2;
import com.prideto.rts.spatial.actions.Action;

import java.io.IOException;
import java.util.ArrayList;

/**
 * One order of a team to some of its units, as data: the team, the frame it is carried out on,
 * the units, the kind of order and its target point, unit, type or action. Made by
 * game.commandBatches.createBatch(team); the setter of the order (setMove, setAttackTarget, ...)
 * is called last and hands the batch to its queue, which carries it out when its frame comes.
 * Saved and sent with writeTo, read back with readFrom.
 */
public strictfp class CommandBatch {
	public enum Kind {
		move, attack, repair, guard, reclaim, rally, targetGround, build, queue, loadInto
	}

	final CommandQueue queue;
	public Team team;
	/** The frame (game.tick) on which the order is carried out. */
	public int frame;
	public final ArrayList<CombatUnit> units = new ArrayList<>();
	public Kind kind;
	public float x;
	public float y;
	public Unit target;
	public UnitType buildType;
	public String actionId;
	/** For a queue order: takes one of the action out of the queue instead of adding one. */
	public boolean isCancel;

	CommandBatch(CommandQueue queue, Team team, int frame) {
		this.queue = queue;
		this.team = team;
		this.frame = frame;
	}

	public void addUnit(CombatUnit unit) {
		this.units.add(unit);
	}

	public void setMove(float x, float y) {
		setPoint(Kind.move, x, y);
	}

	public void setAttackTarget(Unit target) {
		setTarget(Kind.attack, target);
	}

	public void setRepairTarget(Unit target) {
		setTarget(Kind.repair, target);
	}

	public void setGuardTarget(Unit target) {
		setTarget(Kind.guard, target);
	}

	/** The units board the transport. */
	public void loadInto(CombatUnit transport) {
		setTarget(Kind.loadInto, transport);
	}

	public void setReclaimTarget(Unit target) {
		setTarget(Kind.reclaim, target);
	}

	public void setRallyPoint(PointF point) {
		setPoint(Kind.rally, point.x, point.y);
	}

	/** Aims the action at a point of the ground (target null) or at a unit. */
	public void setActionTarget(String actionId, PointF point, Unit target) {
		this.actionId = actionId;
		this.target = target;
		setPoint(Kind.targetGround, point.x, point.y);
	}

	/** Builders place a building of the type with its centre at (x, y). */
	public void setBuild(float x, float y, UnitType type) {
		this.buildType = type;
		setPoint(Kind.build, x, y);
	}

	/** Queues (or with isCancel, unqueues) the action on each unit, such as a unit to make. */
	public void setAction(String actionId) {
		this.actionId = actionId;
		this.kind = Kind.queue;
		this.queue.submit(this);
	}

	private void setPoint(Kind kind, float x, float y) {
		this.kind = kind;
		this.x = x;
		this.y = y;
		this.queue.submit(this);
	}

	private void setTarget(Kind kind, Unit target) {
		this.kind = kind;
		this.target = target;
		this.queue.submit(this);
	}

	/** Carries the order out on those of its units that are still the team's and in play. */
	public void apply() {
		for (CombatUnit unit : this.units) {
			if (unit.dead || unit.removed || unit.team != this.team) {
				continue;
			}
			switch (this.kind) {
				case move:
					if (unit.canMove()) {
						unit.clearOrders();
						unit.addMoveOrder(this.x, this.y);
					}
					break;
				case attack:
					if (this.target != null && unit.canAttack(this.target)) {
						unit.clearOrders();
						unit.addAttackOrder(this.target);
					}
					break;
				case repair:
				case reclaim:
					if (this.target != null) {
						unit.clearOrders();
						Order order = unit.addOrder();
						order.type = this.kind == Kind.repair ? OrderType.repair : OrderType.reclaim;
						order.target = this.target;
					}
					break;
				case guard:
					// helps the unit: mends or finishes it when it can, boards it when it carries the unit, else goes to it
					if (this.target != null && this.target != unit) {
						unit.clearOrders();
						if ((this.target.health < this.target.maxHealth || this.target.buildProgress < 1.0F) && unit.canRepair(this.target)) {
							Order order = unit.addOrder();
							order.type = OrderType.repair;
							order.target = this.target;
						} else if (this.target.canLoad(unit)) {
							Order order = unit.addOrder();
							order.type = OrderType.loadInto;
							order.target = this.target;
						} else if (unit.canMove()) {
							unit.addMoveOrder(this.target.posX, this.target.posY);
						}
					}
					break;
				case rally:
					unit.setRallyPoint(new PointF(this.x, this.y));
					break;
				case targetGround: {
					Action action = unit.findAction(this.actionId);
					if (action != null) {
						unit.applyAction(action, false, new PointF(this.x, this.y), this.target);
					}
					break;
				}
				case build: {
					unit.clearOrders();
					Order order = unit.addOrder();
					order.type = OrderType.build;
					order.buildType = this.buildType;
					order.tileX = (int) Math.floor(this.x / GameMap.TILE_SIZE);
					order.tileY = (int) Math.floor(this.y / GameMap.TILE_SIZE);
					break;
				}
				case loadInto:
					if (this.target != null && this.target.canLoad(unit)) {
						unit.clearOrders();
						Order order = unit.addOrder();
						order.type = OrderType.loadInto;
						order.target = this.target;
					}
					break;
				case queue: {
					Action action = unit.findAction(this.actionId);
					if (action != null && this.isCancel) {
						unit.removeAction(action, false);
					} else if (action != null) {
						unit.setBuildable(action, false);
					}
					break;
				}
			}
		}
	}

	public void writeTo(NetOutputStream out) throws IOException {
		out.writeTeam(this.team);
		out.writeInt(this.frame);
		out.writeEnum(this.kind);
		out.writeInt(this.units.size());
		for (CombatUnit unit : this.units) {
			out.writeEntity(unit);
		}
		out.writeFloat(this.x);
		out.writeFloat(this.y);
		out.writeEntity(this.target);
		out.writeEnumValue(this.buildType);
		out.writeString(this.actionId);
		out.writeBoolean(this.isCancel);
	}

	/** Reads a batch written by writeTo; units no longer in play are left out. */
	public void readFrom(DataReader in) throws IOException {
		this.team = Team.getTeam(in.readByte());
		this.frame = in.readInt();
		this.kind = in.readEnum(Kind.class);
		this.units.clear();
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			Unit unit = in.readUnit();
			if (unit instanceof CombatUnit) {
				this.units.add((CombatUnit) unit);
			}
		}
		this.x = in.readFloat();
		this.y = in.readFloat();
		this.target = in.readUnit();
		int typeIndex = in.readInt();
		this.buildType = typeIndex < 0 ? null : UnitType2.values()[typeIndex];
		this.actionId = in.readString();
		this.isCancel = in.readBoolean();
	}
}
