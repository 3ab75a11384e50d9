package com.prideto.rts.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.prideto.rts.combat.Projectile;
import com.prideto.rts.game.Team;
import com.prideto.rts.network.NetOutputStream;
import com.prideto.rts.spatial.CombatUnit;
import com.prideto.rts.spatial.Order;
import com.prideto.rts.spatial.OrderType;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SaveGameTest {
	private Game game;

	@Before
	public void startMatch() {
		Context context = RuntimeEnvironment.getApplication();
		game = Game.getOrCreate(context);
		game.loadResources(context);
		game.startMatch(context, "maps/skirmish.txt", 2);
		game.renderer.canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
	}

	private CombatUnit place(UnitType2 type, int team, float x, float y) {
		CombatUnit unit = (CombatUnit) Unit.create(type);
		unit.posX = x;
		unit.posY = y;
		unit.setTeam(game.teams.get(team));
		return unit;
	}

	private void run(int frames) {
		for (int i = 0; i < frames; i++) {
			game.update(1.0F);
			game.draw(1.0F);
		}
	}

	/** What a player sees of the match: credits, then each unit's type, team, place, health and orders. */
	private ArrayList<String> snapshot() {
		return snapshot(true);
	}

	/** Where not exact, positions are left out (see positions). */
	private ArrayList<String> snapshot(boolean exact) {
		ArrayList<String> lines = new ArrayList<>();
		for (Team team : game.teams) {
			lines.add("credits " + team.credits);
		}
		for (Unit unit : Unit.allUnits) {
			CombatUnit u = (CombatUnit) unit;
			Order order = u.getCurrentOrder();
			lines.add(u.getType() + " " + u.team.index + " " + (exact ? u.posX + "," + u.posY : "") + " " + u.health + " " + u.dead
					+ " " + (u.carrier == null ? -1 : u.carrier.id) + " " + (order == null ? null : order.type + ">" + order.x + "," + order.y));
		}
		return lines;
	}

	private float[] positions() {
		float[] xy = new float[Unit.allUnits.size() * 2];
		for (int i = 0; i < xy.length; i += 2) {
			xy[i] = Unit.allUnits.getArray()[i / 2].posX;
			xy[i + 1] = Unit.allUnits.getArray()[i / 2].posY;
		}
		return xy;
	}

	private byte[] state() throws Exception {
		NetOutputStream out = new NetOutputStream();
		SaveGame.writeGame(game, out);
		return out.getBytes();
	}

	@Test
	public void savedGameLoadsBackAndGoesOnAsItWould() throws Exception {
		game.teams.get(0).credits = 1234;
		game.teams.get(1).credits = 56;
		UnitType2[] types = {UnitType2.tank, UnitType2.tankDestroyer, UnitType2.megaTank, UnitType2.artillery,
			UnitType2.heavyTank, UnitType2.laserTank, UnitType2.mammothTank, UnitType2.experimentalTank, UnitType2.builder,
			UnitType2.ladybug, UnitType2.hoverTank, UnitType2.heavyHoverTank, UnitType2.experimentalHoverTank, UnitType2.hovercraft};
		for (int i = 0; i < types.length; i++) {
			place(types[i], i % 2, 200.0F + (i % 2) * 150.0F, 60.0F + i * 30.0F);
		}
		CombatUnit mover = place(UnitType2.tank, 0, 100.0F, 400.0F);
		mover.addMoveOrder(300.0F, 420.0F);
		mover.addMoveOrder(500.0F, 300.0F);
		CombatUnit craft = place(UnitType2.hovercraft, 0, 100.0F, 440.0F);
		CombatUnit passenger = place(UnitType2.tank, 0, 125.0F, 440.0F);
		Order load = passenger.addOrder();
		load.type = OrderType.loadInto;
		load.target = craft;
		run(80);
		assertTrue("a shot is in flight", Projectile.activeProjectiles.size() > 0);
		assertTrue(passenger.carrier == craft);

		assertTrue(game.replays.saveGame());
		assertTrue(game.hasSavedGame);
		ArrayList<String> saved = snapshot();
		run(100);
		ArrayList<String> later = snapshot(false);
		float[] laterPositions = positions();

		assertTrue(game.replays.loadSavedGame());
		assertEquals(saved, snapshot());
		// a second save of the loaded game reads back byte for byte (unused order slots keep no target)
		byte[] loaded = state();
		assertTrue(game.replays.saveGame());
		assertTrue(game.replays.loadSavedGame());
		assertArrayEquals("every class reads back what it wrote", loaded, state());
		// the same fights and moves follow; paths may end a hair apart (not all path state is saved)
		run(100);
		assertEquals(later, snapshot(false));
		assertArrayEquals(laterPositions, positions(), 0.5F);
	}

	@Test
	public void unreadableSaveIsRefused() throws Exception {
		try (FileOutputStream out = new FileOutputStream(game.replays.saveFile)) {
			out.write(new byte[] {0x30, 0x39, 0, 0});
		}
		assertFalse(game.replays.loadSavedGame());
	}
}
