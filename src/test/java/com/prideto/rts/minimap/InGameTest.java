/*
 * Plays new games on the in-game screen through AppHost, on an 800 by 480 landscape screen at
 * mdpi. Each test starts from a fresh app with the newGame button tapped. It then feeds taps,
 * drags and key events and lets host.run pass time between them. A world point is tapped at its
 * screen position, which is the world position minus cameraX and cameraY. The tests check
 * selection, move, attack and load orders, building placement, the sidebar and order panel, camera
 * panning, pausing, control groups and a command batch's round trip through bytes.
 */
package com.prideto.rts.minimap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;

import com.prideto.rts.AppHost;
import com.prideto.rts.appFramework.InGameActivity;
import com.prideto.rts.engine.CommandBatch;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.GameView;
import com.prideto.rts.game.Team;
import com.prideto.rts.network.DataReader;
import com.prideto.rts.network.NetOutputStream;
import com.prideto.rts.spatial.CombatUnit;
import com.prideto.rts.spatial.OrderType;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType2;
import com.prideto.rts.spatial.actions.QueueUnitAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;

/** New game and play on the in-game screen, driven as a player would: taps, drags and keys. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InGameTest {
	AppHost host;
	Game game;

	@Before
	public void newGame() {
		// A new host each test, so no selection or game state is carried over; Game.getInstance is
		// read only after newGame has built the match.
		host = new AppHost().start();
		host.tap("newGame");
		game = Game.getInstance();
	}

	/**
	 * Returns 1 when the class is in the build and 0 when it is not, so adding the results counts
	 * which starting units can exist.
	 */
	static int inBuild(String className) {
		try {
			Class.forName("com.prideto.rts." + className);
			return 1;
		} catch (ClassNotFoundException e) {
			return 0;
		}
	}

	/**
	 * Places through the game and casts the result; only for types that are CombatUnits.
	 */
	CombatUnit place(UnitType2 type, Team team, float x, float y) {
		return (CombatUnit) game.placeUnit(type, team, x, y);
	}

	@Test
	public void newGameBuildsSkirmishAndRunsIt() {
		assertTrue(host.top() instanceof InGameActivity);
		assertEquals(2, game.teams.size());
		assertSame(game.teams.get(0), game.localTeam);
		assertTrue(game.teams.get(1).computer);
		assertTrue(game.demoMode);
		assertTrue(ActionPanel.isLocked(new QueueUnitAction(UnitType2.megaTank)));
		assertFalse(ActionPanel.isLocked(new QueueUnitAction(UnitType2.tank)));
		for (Team team : game.teams) {
			// Each team starts with one command center and one builder when those classes are
			// built in, so 0, 1 or 2 units.
			int expected = inBuild("buildings.CommandCenter") + inBuild("tank.BuilderUnit");
			int count = 0;
			for (Unit unit : Unit.allUnits) {
				count += unit.team == team ? 1 : 0;
			}
			assertEquals(expected, count);
		}
		// from the first frame on, each unit's dot lies on the minimap
		assertTrue(game.gameView.framesDrawn > 0);
		for (Unit unit : Unit.allUnits) {
			// A non-null result means the unit's minimap dot maps back to a point on the map.
			assertTrue(unit.onMinimap && game.minimap.toMapPoint(unit.minimapX, unit.minimapY) != null);
		}
		int tick = game.tick;
		host.run(500);
		assertTrue(game.tick > tick);
		assertTrue(game.gameView.framesDrawn > 0);
		// pause stops play, resume goes on; the screen's own pause stops the loop
		host.tap("pause");
		tick = game.tick;
		// While paused, 300 units of host time leave the tick unchanged; the next tap on the same
		// button resumes play.
		host.run(300);
		assertEquals(tick, game.tick);
		host.tap("pause");
		host.run(300);
		assertTrue(game.tick > tick);
		// The back press ends the screen, and the game view's loop must no longer be running.
		host.top().onBackPressed();
		host.run(100);
		assertFalse(((GameView) game.gameView).isRunning());
	}

	@Test
	public void tapSelectsAndSecondTapMoves() {
		CombatUnit tank = place(UnitType2.tank, game.localTeam, 200.0F, 300.0F);
		host.run(100);
		// The first tap on the tank selects it; the second tap, on empty ground, moves it while it
		// stays selected.
		host.tapAt(200.0F - game.cameraX, 300.0F - game.cameraY);
		host.run(100);
		assertTrue(tank.selected);
		host.tapAt(450.0F - game.cameraX, 320.0F - game.cameraY);
		// 260 is 60 past the start at x 200, enough to show the move was carried out.
		host.run(2000);
		assertTrue(tank.posX > 260.0F);
		assertTrue(tank.selected);
	}

	@Test
	public void tapOnEnemyAttacksIt() {
		CombatUnit tank = place(UnitType2.tank, game.localTeam, 200.0F, 300.0F);
		CombatUnit enemy = place(UnitType2.tank, game.teams.get(1), 400.0F, 300.0F);
		game.overlay.selectUnit(tank);
		// With the tank already selected, a tap on the enemy gives an attack order aimed at it.
		host.tapAt(400.0F - game.cameraX, 300.0F - game.cameraY);
		host.run(100);
		assertTrue(tank.isTargeting(enemy));
		assertEquals(OrderType.attack, tank.getCurrentOrder().type);
	}

	@Test
	public void sidebarButtonOrdersTheSelection() {
		CombatUnit craft = place(UnitType2.hovercraft, game.localTeam, 200.0F, 300.0F);
		host.tapAt(200.0F - game.cameraX, 300.0F - game.cameraY);
		host.run(100);
		assertEquals(1, craft.getActions().size());
		// the first button below the minimap and the selected unit's name: Unload
		Rect button = game.overlay.panel.buttons.get(0);
		// After this tap the hovercraft has a second action, the one the Unload button adds.
		host.tapAt(button.centerX(), button.centerY());
		host.run(200);
		assertEquals(2, craft.getActions().size());
	}

	/** Taps the sidebar's entry of the type; its index. */
	int tapEntry(UnitType2 type) {
		// Scans for the first entry whose unit is the type. A type with no entry runs past the end
		// of the list and throws, and the returned index lets the caller read that entry's
		// quantity.
		ActionPanel panel = game.overlay.panel;
		int i = 0;
		while (panel.actions.get(i).getUnit() != type) {
			i++;
		}
		host.tapAt(panel.buttons.get(i).centerX(), panel.buttons.get(i).centerY());
		host.run(100);
		return i;
	}

	/** Taps the order panel's + (side -1) or - (side 1), as the order panel draws them. */
	void tapOrderPanel(int side) {
		Rect shown = game.overlay.panelBounds;
		// Half of a 50-pixel icon at the UI scale; the + and - sit 20 scaled pixels either side of
		// the panel's centre, 30 above its bottom.
		int icon = (int) (50.0F * game.uiScale * 0.5F);
		// With uiScale 1 the icon is 25, so side -1 taps 32 left of centre (20 + 25 / 2 in ints)
		// and 18 above the bottom (30 - 12).
		host.tapAt(shown.centerX() + side * (20.0F * game.uiScale + icon / 2), (int) (shown.bottom - 30.0F * game.uiScale) + icon / 2);
	}

	/** The first unit of the type on the team, or null; placement previews left out. */
	static Unit find(UnitType2 type, Team team) {
		for (Unit unit : Unit.allUnits) {
			// Dead units and placement previews are skipped, so a building still being placed is
			// not found.
			if (unit.getType() == type && unit.team == team && !unit.dead && !((CombatUnit) unit).previewing) {
				return unit;
			}
		}
		return null;
	}

	@Test
	public void builderMakesASeaFactoryOnTheBlueLakeBeyondTheRedBaseAndItsShipComesOut() {
		// Picks the red command center at the start so the end can check that the build far off
		// did not lose it.
		Unit redBase = find(UnitType2.commandCenter, game.teams.get(1));
		CombatUnit builder = (CombatUnit) find(UnitType2.builder, game.localTeam);
		host.tapAt(builder.posX - game.cameraX, builder.posY - game.cameraY);
		host.run(100);
		tapEntry(UnitType2.seaFactory);
		// The first tap at the lake shows the placement and the second one confirms it, leaving a
		// build order for a sea factory.
		host.tapAt(90.0F - game.cameraX, 30.0F - game.cameraY);
		host.run(100);
		host.tapAt(90.0F - game.cameraX, 30.0F - game.cameraY);
		host.run(100);
		assertSame(UnitType2.seaFactory, builder.getCurrentOrder().buildType);
		Unit factory = null;
		// Waits up to 60 runs of 1000 for the factory to exist and finish, reading it again each
		// time because it appears only once it is started.
		for (int i = 0; i < 60 && (factory == null || !factory.isBuilt()); i++) {
			host.run(1000);
			factory = find(UnitType2.seaFactory, game.localTeam);
		}
		assertTrue(factory.isBuilt() && !builder.dead);
		// Taps 10 below the factory's centre to select it.
		host.tapAt(factory.posX - game.cameraX, factory.posY + 10.0F - game.cameraY);
		host.run(100);
		tapEntry(UnitType2.gunBoat);
		tapOrderPanel(-1);
		// After one press of + the gun boat is waited for for up to 30 runs.
		for (int i = 0; i < 30 && find(UnitType2.gunBoat, game.localTeam) == null; i++) {
			host.run(1000);
		}
		Unit boat = find(UnitType2.gunBoat, game.localTeam);
		// worldToTile leaves its result in map.resultX and resultY, which the next line reads.
		game.map.worldToTile(boat.posX, boat.posY);
		assertTrue(game.map.getTile(game.map.resultX, game.map.resultY).water);
		assertFalse(redBase.dead);
	}

	@Test
	public void doubleTapPlacesBuildingsOnLandAndTheSeaFactoryOnWater() {
		CombatUnit builder = place(UnitType2.builder, game.localTeam, 100.0F, 100.0F);
		// The land factory's spot is on land and the sea factory's is on the lake, so the tile of
		// the build order is water only for i == 1.
		float[][] spots = {{330.0F, 380.0F}, {540.0F, 150.0F}};
		UnitType2[] types = {UnitType2.landFactory, UnitType2.seaFactory};
		for (int i = 0; i < 2; i++) {
			host.tapAt(builder.posX - game.cameraX, builder.posY - game.cameraY);
			host.run(100);
			tapEntry(types[i]);
			host.tapAt(spots[i][0] - game.cameraX, spots[i][1] - game.cameraY);
			host.run(100);
			host.tapAt(spots[i][0] - game.cameraX, spots[i][1] - game.cameraY);
			host.run(200);
			assertEquals(OrderType.build, builder.getCurrentOrder().type);
			assertSame(types[i], builder.getCurrentOrder().buildType);
			assertEquals(i == 1, game.map.getTile(builder.getCurrentOrder().tileX, builder.getCurrentOrder().tileY).water);
		}
	}

	@Test
	public void tapOnHovercraftLoadsTheSelectedTank() {
		CombatUnit craft = place(UnitType2.hovercraft, game.localTeam, 300.0F, 300.0F);
		CombatUnit tank = place(UnitType2.tank, game.localTeam, 240.0F, 300.0F);
		host.tapAt(240.0F - game.cameraX, 300.0F - game.cameraY);
		host.run(100);
		// With the tank selected, a tap on a friendly hovercraft orders it to board.
		host.tapAt(300.0F - game.cameraX, 300.0F - game.cameraY);
		host.run(2000);
		assertSame(craft, tank.carrier);
	}

	@Test
	public void orderPanelPlusQueuesAndPaysMinusRefunds() {
		Team blue = game.localTeam;
		CombatUnit factory = place(UnitType2.landFactory, blue, 200.0F, 300.0F);
		blue.credits = 1000;
		host.tapAt(200.0F - game.cameraX, 300.0F - game.cameraY);
		host.run(100);
		ActionPanel panel = game.overlay.panel;
		int tank = tapEntry(UnitType2.tank);
		Rect shown = game.overlay.panelBounds;
		// The order panel has to fit inside the 480-pixel-high screen.
		assertTrue(shown.top >= 0 && shown.bottom <= 480);
		tapOrderPanel(-1);
		host.run(300);
		tapOrderPanel(-1);
		host.run(500);
		assertEquals(2, panel.actions.get(tank).getQuantity(factory, true));
		// two tanks paid, while the command center's income goes on
		assertEquals(600.0F, blue.credits, 30.0F);
		int credits = blue.credits;
		tapOrderPanel(1);
		host.run(500);
		assertEquals(1, panel.actions.get(tank).getQuantity(factory, true));
		// One tank removed from the queue gives its 200 back.
		assertEquals(credits + 200.0F, blue.credits, 30.0F);
	}

	@Test
	public void dragOnSidebarScrollsItsEntries() {
		CombatUnit builder = place(UnitType2.builder, game.localTeam, 200.0F, 300.0F);
		game.overlay.selectUnit(builder);
		host.run(100);
		ActionPanel panel = game.overlay.panel;
		// The builder's list reaches below the 480-pixel screen; two upward drags of 240 pixels
		// scroll the last button into view.
		Rect last = panel.buttons.get(panel.actions.size() - 1);
		assertTrue(last.bottom > 480);
		host.drag(730.0F, 440.0F, 730.0F, 200.0F);
		host.drag(730.0F, 440.0F, 730.0F, 200.0F);
		host.run(100);
		assertTrue(last.bottom <= 480);
	}

	@Test
	public void dragPansCamera() {
		game.moveCameraTo(0.0F, 0.0F);
		// Dragging 150 pixels left moves the camera right by more than 50.
		host.drag(500.0F, 240.0F, 350.0F, 240.0F);
		assertTrue(game.cameraX > 50.0F);
		// a tap on the minimap's left edge brings the view back there
		host.tapAt(game.minimapWidthLimit + 2.0F, game.minimapSize / 2.0F);
		// A tap on the minimap's left edge moves cameraX back to exactly 0.
		assertEquals(0.0F, game.cameraX, 0.0F);
	}

	@Test
	public void controlGroupRecallsItsUnits() {
		CombatUnit a = place(UnitType2.tank, game.localTeam, 200.0F, 300.0F);
		CombatUnit b = place(UnitType2.tank, game.localTeam, 240.0F, 300.0F);
		game.overlay.selectUnit(a);
		game.overlay.selectUnit(b);
		View view = host.top().findViewById(com.prideto.rts.R.id.gameView);
		// With Alt held, 3 stores the selection as group 3; a plain 3 later selects the group
		// again.
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ALT_LEFT));
		key(view, KeyEvent.KEYCODE_3);
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ALT_LEFT));
		game.overlay.clearSelection();
		assertFalse(a.selected);
		key(view, KeyEvent.KEYCODE_3);
		assertTrue(a.selected && b.selected);
		assertEquals(2, game.overlay.getSelectedCount());
	}

	/**
	 * Key down and key up, with time passing after each.
	 */
	void key(View view, int code) {
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		host.run(100);
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		host.run(100);
	}

	@Test
	public void batchIsDataCarriedOutOnItsFrame() throws Exception {
		// Pausing first means that only runFrame, called by hand, carries the batch out.
		host.top().findViewById(com.prideto.rts.R.id.pause).performClick();
		host.run(100);
		CombatUnit tank = place(UnitType2.tank, game.localTeam, 200.0F, 300.0F);
		CombatUnit theirs = place(UnitType2.tank, game.teams.get(1), 600.0F, 300.0F);
		CommandBatch batch = game.commandBatches.createBatch(game.localTeam);
		batch.addUnit(tank);
		batch.addUnit(theirs);
		// Due three ticks on; writeTo and readFrom make a copy of the batch, and clear drops the
		// original so only the copy gets submitted.
		batch.frame = game.tick + 3;
		batch.setMove(300.0F, 100.0F);
		NetOutputStream out = new NetOutputStream();
		batch.writeTo(out);
		game.commandBatches.clear();
		CommandBatch read = game.commandBatches.createBatch(null);
		read.readFrom(new DataReader(new ByteArrayInputStream(out.getBytes())));
		assertSame(game.localTeam, read.team);
		assertEquals(2, read.units.size());
		assertEquals(CommandBatch.Kind.move, read.kind);
		game.commandBatches.submit(read);
		// The frame before the batch's frame leaves the tank idle, and its own frame gives it an
		// order.
		game.commandBatches.runFrame(read.frame - 1);
		assertTrue(tank.isIdle());
		game.commandBatches.runFrame(read.frame);
		assertNotNull(tank.getCurrentOrder());
		assertEquals(100.0F, tank.getCurrentOrder().y, 0.0F);
		// a team orders its own units only
		assertTrue(theirs.isIdle());
	}
}
