package com.prideto.rts.minimap;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.prideto.rts.engine.CommandBatch;
import com.prideto.rts.engine.Entity;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.PacketHandler;
import com.prideto.rts.engine.localization.Localization;
import com.prideto.rts.network.DataReader;
import com.prideto.rts.network.NetOutputStream;
import com.prideto.rts.sound.Sounds;
import com.prideto.rts.spatial.CombatUnit;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.actions.Action;
import com.prideto.rts.spatial.actions.ActionType;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The sidebar below the minimap: the selected unit and a button for each action of it. A button
 * that needs a target or a place makes it the overlay's current order; one that queues (a unit
 * to make, an upgrade) opens the order panel with its + and - buttons; any other is carried out
 * at once. An action the demo lacks is locked: its button is grey and shows why.
 */
public class ActionPanel extends PacketHandler {
	final Game game;
	final SelectionOverlay overlay;
	/** This frame's drag on the sidebar, in pixels, as the overlay sets it. */
	public float scrollY;
	/** How far the buttons are scrolled up, in pixels. */
	float scrollOffset;
	public String supplyLimitMessage;
	String message;
	float messageTimer;
	Unit hoveredUnit;
	final ArrayList<Action> actions = new ArrayList<>();
	final ArrayList<Rect> buttons = new ArrayList<>();
	/** The button tapped, carried out on the next frame's applyOrders. */
	Action tapped;
	/** The first finger, which the buttons listen to. */
	final Pointer pointer = new Pointer();
	/** The queue action whose order panel is open. */
	Action queueAction;
	final Rect header = new Rect();
	final Paint fillPaint = new Paint();
	final Paint textPaint = new Paint();

	public ActionPanel(Game game, SelectionOverlay overlay) {
		this.game = game;
		this.overlay = overlay;
		this.supplyLimitMessage = Localization.getString("gui.supplyLimitReached");
		this.textPaint.setAntiAlias(true);
		this.textPaint.setColor(Color.WHITE);
		game.scalePaint(this.textPaint, 13.0F);
	}

	/** Whether the action is locked: it makes a type that this (demo) game lacks. */
	public static boolean isLocked(Action action) {
		return action.getUnit() != null && action.getUnit().isLocked();
	}

	/** Shows a line in the sidebar for a few seconds. */
	public void showMessage(String text) {
		this.message = text;
		this.messageTimer = 200.0F;
	}

	/** The selected own unit whose actions are shown (the first one), or null. */
	public Unit getHoveredUnit() {
		return this.hoveredUnit;
	}

	public void update(float dt) {
		this.messageTimer = Math.max(0.0F, this.messageTimer - dt);
		this.hoveredUnit = null;
		for (Entity e : Entity.all) {
			if (e instanceof CombatUnit && ((CombatUnit) e).selected && this.overlay.isOwnedByPlayer((Unit) e) && !((Unit) e).dead) {
				this.hoveredUnit = (Unit) e;
				break;
			}
		}
		if (this.hoveredUnit == null) {
			this.queueAction = null;
		}
	}

	/** Places the header and a button for each action of the shown unit. */
	public void updateLayout(float dt) {
		this.actions.clear();
		if (this.hoveredUnit != null) {
			this.actions.addAll(this.hoveredUnit.getActions());
		}
		int left = (int) (this.game.screenWidth - this.game.sidebarWidth + 4.0F);
		int right = (int) this.game.screenWidth - 4;
		int height = (int) (30.0F * this.game.uiScale);
		int top = this.game.minimap.getBottom() + 6;
		this.header.set(left, top, right, top + height);
		int y = top + height + 4 - (int) this.scrollOffset;
		while (this.buttons.size() < this.actions.size()) {
			this.buttons.add(new Rect());
		}
		for (int i = 0; i < this.actions.size(); i++) {
			this.buttons.get(i).set(left, y, right, y + height);
			y += height + 4;
		}
	}

	/** Whether a button was tapped (on the last drawing of the buttons). */
	public boolean updateOrders(float dt) {
		return this.tapped != null;
	}

	/** Carries out the tapped button. */
	public void applyOrders(float dt, boolean changed) {
		Action action = this.tapped;
		this.tapped = null;
		if (!changed || action == null) {
			return;
		}
		this.game.sounds.playSound(Sounds.clickSound, 0.8F);
		if (isLocked(action)) {
			showMessage(this.overlay.demoText);
			return;
		}
		ActionType type = action.getActionType();
		if (type == ActionType.placeBuilding || type == ActionType.reclaimTarget || type == ActionType.repairTarget
				|| type == ActionType.setRally || type == ActionType.targetGround) {
			this.overlay.currentOrder = action;
			this.overlay.builder = this.hoveredUnit;
			this.overlay.placingBuilding = false;
			this.queueAction = null;
		} else if (type == ActionType.popupQueue) {
			this.queueAction = action;
		} else {
			CommandBatch batch = this.game.commandBatches.createBatch(this.game.localTeam);
			this.overlay.addSelectedUnits(batch);
			batch.setAction(action.getId());
		}
	}

	/** Drops units that died or left play from the selection. */
	public void updateSelection(float dt) {
		for (Unit unit : Unit.allUnits) {
			if (unit.selected && unit.dead) {
				this.overlay.deselectUnit(unit);
			}
		}
	}

	/**
	 * A tap on open ground sends a selection without a worker there (with a worker the overlay
	 * itself does it).
	 */
	public void updateMovement(float dt) {
		SelectionOverlay o = this.overlay;
		if (!o.released || o.dragged || o.touchInPanel || o.holdTime > 20.0F || o.currentOrder != null || !o.mouseOnMap
				|| this.queueAction != null || !o.hasMovableSelection() || o.hasSelectedWorker()) {
			return;
		}
		float worldX = this.game.cameraX + o.touchX / this.game.zoom;
		float worldY = this.game.cameraY + o.touchY / this.game.zoom;
		if (o.findUnitAt(worldX, worldY) == null) {
			o.showMoveEffect(worldX, worldY, null);
			o.released = false;
		}
	}

	/** Keeps the buttons scrolled within their list. */
	public void updateScroll(float dt) {
		float listHeight = this.actions.size() * (30.0F * this.game.uiScale + 4.0F);
		float room = this.game.screenHeight - this.header.bottom - 4.0F;
		this.scrollOffset = Math.max(0.0F, Math.min(this.scrollOffset + this.scrollY, listHeight - room));
		this.scrollY = 0.0F;
	}

	/** Draws the shown unit, its buttons, the open order panel and the message. */
	public void animate(float dt) {
		Unit unit = this.hoveredUnit;
		if (unit != null) {
			String name = unit.getType() == null ? "" : unit.getType().getName();
			this.fillPaint.setColor(Color.argb(255, 20, 24, 30));
			this.game.renderer.drawRect(this.header, this.fillPaint);
			this.game.renderer.drawText(name + " " + (int) unit.health + "/" + (int) unit.maxHealth,
					this.header.left + 4, this.header.centerY() + 5, this.textPaint);
			for (int i = 0; i < this.actions.size(); i++) {
				Rect r = this.buttons.get(i);
				if (r.top <= this.header.bottom) {
					continue;
				}
				Action action = this.actions.get(i);
				boolean locked = isLocked(action);
				int color = locked ? Color.argb(140, 100, 100, 100) : Color.argb(255, 40, 70, 40);
				String label = action.getLabelFor(unit) + (locked ? " *" : "");
				if (this.overlay.drawButtonColored(r.left, r.top, r.width(), r.height(), label, this.pointer, false, color)
						&& !this.overlay.dragged) {
					this.tapped = action;
					this.overlay.released = false;
				}
			}
		}
		if (this.queueAction != null && unit != null
				&& this.overlay.handleOrderPanel(this.queueAction, true, unit, false)) {
			this.queueAction = null;
		}
		if (this.messageTimer > 0.0F && this.message != null) {
			this.game.renderer.drawText(this.message, 20.0F, this.game.screenHeight - 20.0F, this.textPaint);
		}
	}

	@Override
	public void handle(NetOutputStream out) throws IOException {
		out.writeFloat(this.scrollOffset);
	}

	public void loadState(DataReader in, boolean sendAll) throws IOException {
		this.scrollOffset = in.readFloat();
	}

	public void clear() {
		this.queueAction = null;
		this.tapped = null;
		this.message = null;
		this.scrollY = 0.0F;
		this.scrollOffset = 0.0F;
	}
}
