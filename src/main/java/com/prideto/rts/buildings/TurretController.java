package com.prideto.rts.buildings;

import android.graphics.PointF;

import com.prideto.rts.network.DataReader;
import com.prideto.rts.network.NetOutputStream;
import com.prideto.rts.spatial.CombatUnit;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.actions.Action;
import com.prideto.rts.spatial.actions.PopupAction;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The production queue of a unit that builds others. Queued actions are paid when queued and
 * worked off one at a time at their build speed; a finished one is handed to the unit's
 * onQueueItemDone, which makes what it stands for.
 */
public strictfp class TurretController {
	final CombatUnit parent;
	final ArrayList<SavedState> queue = new ArrayList<>();
	final ArrayList<Action> actions = new ArrayList<>();
	/** Progress of the first queued item, 0 to 1. */
	public float progress;
	public PointF rallyPoint;

	public TurretController(CombatUnit parent) {
		this.parent = parent;
	}

	/** Queues the action's item when the team can pay for it, or always when forced. */
	public void addAction(Action action, boolean force) {
		if (!force && !this.parent.team.tryPay(action.getCost())) {
			return;
		}
		SavedState item = new SavedState();
		item.targetName = action.getId();
		this.queue.add(item);
		this.actions.add(action);
	}

	/** Takes the last queued item of the action off the queue and gives its price back. */
	public void removeAction(Action action, boolean check) {
		for (int i = this.queue.size() - 1; i >= 0; i--) {
			if (this.actions.get(i) == action) {
				if (i == 0) {
					this.progress = 0.0F;
				}
				this.queue.remove(i);
				this.actions.remove(i);
				this.parent.team.credits += action.getCost();
				return;
			}
		}
	}

	/** Takes every queued item of the action off. */
	public void clearAction(Action action) {
		while (findSlot(action.getId(), true) > 0) {
			removeAction(action, false);
		}
	}

	public void update(float dt) {
		if (this.queue.isEmpty()) {
			return;
		}
		Action action = this.actions.get(0);
		this.progress += (action instanceof PopupAction ? ((PopupAction) action).getSpeed() : 1.0F) * dt;
		if (this.progress >= 1.0F) {
			this.progress = 0.0F;
			this.actions.remove(0);
			((BuildingCallbacks) this.parent).onQueueItemDone(this.queue.remove(0));
		}
	}

	/**
	 * Makes the unit of a finished item beside the builder, offset below it, on the builder's
	 * team; it heads for the rally point when one is set. Null when the item is no unit.
	 */
	public Unit spawnUnit(SavedState item, float offset, boolean side) {
		for (Object o : this.parent.getActions()) {
			Action action = (Action) o;
			if (action.matchesId(item.targetName) && action.getUnit() != null) {
				Unit unit = Unit.create(action.getUnit());
				if (unit == null) {
					return null;
				}
				unit.posX = this.parent.posX;
				unit.posY = this.parent.posY + offset;
				unit.setTeam(this.parent.team);
				if (this.rallyPoint != null && unit instanceof CombatUnit) {
					((CombatUnit) unit).addMoveOrder(this.rallyPoint.x, this.rallyPoint.y);
				}
				return unit;
			}
		}
		return null;
	}

	/** How many items of the type are queued. */
	public int getCostFor(UnitType type) {
		int count = 0;
		for (Action action : this.actions) {
			if (action.getUnit() == type) {
				count++;
			}
		}
		return count;
	}

	/** How many items of the action id are queued. */
	public int findSlot(String actionId, boolean allowPartial) {
		int count = 0;
		for (SavedState item : this.queue) {
			if (actionId.equals(item.targetName)) {
				count++;
			}
		}
		return count;
	}

	/** The queued count of the type, for its button; empty when none. */
	public String getLabel(UnitType type) {
		int count = getCostFor(type);
		return count == 0 ? "" : String.valueOf(count);
	}

	public boolean isIdle() {
		return this.queue.isEmpty();
	}

	/** How many items with the id are queued, or all of them when the id is unset ("-1"). */
	public int countQueued(String actionId, boolean includeStarted, boolean includeWaiting) {
		int count = 0;
		for (int i = 0; i < this.queue.size(); i++) {
			boolean started = i == 0 && this.progress > 0.0F;
			if ((started ? includeStarted : includeWaiting) && (Action.isNullOrNone(actionId) || actionId.equals(this.queue.get(i).targetName))) {
				count++;
			}
		}
		return count;
	}

	/** Empties the queue, giving back the price of every item. */
	public void cancelAll() {
		while (!this.actions.isEmpty()) {
			removeAction(this.actions.get(this.actions.size() - 1), false);
		}
	}

	/** The rally point and the queued items, the first with its progress. */
	public void writeTo(NetOutputStream out) throws IOException {
		out.writeBoolean(this.rallyPoint != null);
		if (this.rallyPoint != null) {
			out.writeFloat(this.rallyPoint.x);
			out.writeFloat(this.rallyPoint.y);
		}
		out.writeInt(this.queue.size());
		for (int i = 0; i < this.queue.size(); i++) {
			SavedState item = this.queue.get(i);
			item.progress = i == 0 ? this.progress : 0.0F;
			item.handle(out);
		}
	}

	/** Reads what writeTo wrote; items whose action the parent no longer offers are dropped. */
	public void readFrom(DataReader in) throws IOException {
		this.rallyPoint = in.readBoolean() ? new PointF(in.readFloat(), in.readFloat()) : null;
		this.queue.clear();
		this.actions.clear();
		this.progress = 0.0F;
		for (int i = in.readInt(); i > 0; i--) {
			SavedState item = new SavedState();
			item.readState(in);
			for (Object o : this.parent.getActions()) {
				if (((Action) o).matchesId(item.targetName)) {
					if (this.queue.isEmpty()) {
						this.progress = item.progress;
					}
					this.queue.add(item);
					this.actions.add((Action) o);
					break;
				}
			}
		}
	}
}
