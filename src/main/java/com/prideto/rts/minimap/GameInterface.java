package com.prideto.rts.minimap;

import com.prideto.rts.engine.Game;

import java.util.ArrayList;

/**
 * What the in-game screen offers the player beside taps on the map: the game's controls, the
 * selection, the control groups and the menu entries (pause, close).
 */
public class GameInterface {
	public final Game controls;
	public final SelectionOverlay selection;
	/** Control groups 0 to 9, on the number keys. */
	public final UnitGroup[] groups = new UnitGroup[10];
	final ArrayList<NamedAction> menu = new ArrayList<>();
	private final boolean[] groupKeyWasDown = new boolean[10];

	public GameInterface(Game game, String pauseName, String closeName) {
		this.controls = game;
		this.selection = game.overlay;
		for (int i = 0; i < this.groups.length; i++) {
			this.groups[i] = new UnitGroup(this, false);
		}
		this.menu.add(new PauseAction(this, this, pauseName));
		this.menu.add(new CloseAction(this, this, closeName));
	}

	public int getMenuSize() {
		return this.menu.size();
	}

	public String getMenuName(int index) {
		return this.menu.get(index).getName();
	}

	public void runMenuEntry(int index) {
		this.menu.get(index).run();
	}

	/**
	 * Control groups, once a frame: a number key pressed with Alt held makes the
	 * selection that group; pressed alone it recalls the group.
	 */
	public void update() {
		for (int n = 0; n < this.groups.length; n++) {
			boolean down = this.selection.isControlGroupDown(this.controls, n);
			if (down && !this.groupKeyWasDown[n]) {
				if (this.selection.isAltDown(this.controls)) {
					this.groups[n].clearUnits();
					this.groups[n].collectSelected();
				} else {
					this.groups[n].update();
				}
			}
			this.groupKeyWasDown[n] = down;
		}
	}
}
