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
 * The production queue of a building: queued items (units and upgrades) are paid when they start,
 * progress at their action's speed, and are handed to the parent's setDamageSource when done; a
 * finished unit leaves at the exit and goes on to the rally point.
 */
public strictfp class TurretController {
	final CombatUnit parent;
	final ArrayList<SavedState> queue = new ArrayList<>();
	/** Where produced units go, or null. */
	public PointF rallyPoint;
	/** Progress of the item at the head of the queue, 0 to 1. */
	public float workingSightRange;

	public TurretController(CombatUnit parent) {
		this.parent = parent;
	}

	public void writeTo(NetOutputStream out) throws IOException {
		out.writeBoolean(this.rallyPoint != null);
		if (this.rallyPoint != null) {
			out.writeFloat(this.rallyPoint.x);
			out.writeFloat(this.rallyPoint.y);
		}
		out.writeInt(this.queue.size());
		for (SavedState item : this.queue) {
			item.handle(out);
		}
	}

	public void readFrom(DataReader in) throws IOException {
		this.rallyPoint = in.readBoolean() ? new PointF(in.readFloat(), in.readFloat()) : null;
		this.queue.clear();
		for (int i = in.readInt(); i > 0; i--) {
			SavedState item = new SavedState();
			item.readState(in);
			this.queue.add(item);
		}
	}

	/** The queue button of an item, looked up among the parent's actions; null when gone. */
	Action findAction(String actionId) {
		for (Object action : this.parent.getActions()) {
			if (((Action) action).matchesId(actionId)) {
				return (Action) action;
			}
		}
		return null;
	}

	/** Finishes an item: a unit item makes its unit at the exit and sends it to the rally point. */
	public Unit enqueue(SavedState item, int slot, boolean restored) {
		Action action = findAction(item.targetName);
		if (action == null || action.getUnit() == null) {
			return null;
		}
		Unit unit = Unit.create(action.getUnit());
		if (unit == null) {
			return null;
		}
		unit.setTeam(this.parent.team);
		unit.posX = this.parent.posX;
		unit.posY = this.parent.posY + this.parent.radius;
		if (unit instanceof CombatUnit) {
			CombatUnit combatUnit = (CombatUnit) unit;
			combatUnit.dir = 90.0F;
			if (this.rallyPoint != null) {
				combatUnit.addMoveOrder(this.rallyPoint.x, this.rallyPoint.y);
			} else {
				combatUnit.addMoveOrder(unit.posX, unit.posY + 30.0F);
			}
		}
		return unit;
	}

	/** How many items are queued with the id, or in all when the id is unset ("-1"). */
	public int countQueued(String actionId, boolean includeStarted, boolean includeWaiting) {
		int count = 0;
		for (int i = 0; i < this.queue.size(); i++) {
			boolean started = i == 0 && this.queue.get(i).flag;
			if ((started ? includeStarted : includeWaiting) && (Action.isNullOrNone(actionId) || actionId.equals(this.queue.get(i).targetName))) {
				count++;
			}
		}
		return count;
	}

	/** How many items with the action id are queued. */
	public int findSlot(String actionId, boolean includeGlobal) {
		return countQueued(actionId, true, true);
	}

	/** How many units of the type are queued. */
	public int getCostFor(UnitType type) {
		int count = 0;
		for (SavedState item : this.queue) {
			Action action = findAction(item.targetName);
			if (action != null && action.getUnit() == type) {
				count++;
			}
		}
		return count;
	}

	public boolean isIdle() {
		return this.queue.isEmpty();
	}

	public String getLabel(UnitType type) {
		int count = getCostFor(type);
		return count == 0 ? type.getName() : type.getName() + " (" + count + ")";
	}

	/** Queues one item of the action. */
	public void addAction(Action action, boolean force) {
		SavedState item = new SavedState();
		item.targetName = action.getId();
		item.count = 1;
		this.queue.add(item);
	}

	/** Takes the last queued item of the action off, refunding it if paid. */
	public void removeAction(Action action, boolean check) {
		for (int i = this.queue.size() - 1; i >= 0; i--) {
			if (action.matchesId(this.queue.get(i).targetName)) {
				cancel(i, action);
				return;
			}
		}
	}

	/** Takes every queued item of the action off. */
	public void clearAction(Action action) {
		for (int i = this.queue.size() - 1; i >= 0; i--) {
			if (action.matchesId(this.queue.get(i).targetName)) {
				cancel(i, action);
			}
		}
	}

	void cancel(int index, Action action) {
		SavedState item = this.queue.remove(index);
		if (item.flag && action != null && this.parent.team != null) {
			this.parent.team.credits += action.getCost();
		}
		if (index == 0) {
			this.workingSightRange = 0.0F;
		}
	}

	/** Works on the head item: pays for it when it starts, then advances it until done. */
	public void update(float dt) {
		if (this.queue.isEmpty()) {
			return;
		}
		SavedState item = this.queue.get(0);
		Action action = findAction(item.targetName);
		if (action == null) {
			cancel(0, null);
			return;
		}
		if (!item.flag) {
			if (!this.parent.team.tryPay(action.getCost())) {
				return;
			}
			item.flag = true;
		}
		item.progress += ((PopupAction) action).getSpeed() * dt;
		this.workingSightRange = item.progress;
		if (item.progress >= 1.0F) {
			this.queue.remove(0);
			this.workingSightRange = 0.0F;
			((BuildingCallbacks) this.parent).setDamageSource(item);
		}
	}

	/** Empties the queue, refunding what was paid. */
	public void cancelAll() {
		for (int i = this.queue.size() - 1; i >= 0; i--) {
			cancel(i, findAction(this.queue.get(i).targetName));
		}
	}
}
