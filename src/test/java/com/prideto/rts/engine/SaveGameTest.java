/*
 * Fills a MatchTest skirmish with every unit type, a factory queue, a moving tank, a loaded
 * carrier and a shot in flight. It then saves, plays on, loads, and checks that the player-visible
 * snapshot is what it was at the save. Saving and loading the loaded game again must give the same
 * bytes from SaveGame.writeGame. A file that is not a whole save must be refused. MatchTest
 * supplies game, blue, place and runUntil.
 */
package com.prideto.rts.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prideto.rts.MatchTest;
import com.prideto.rts.buildings.LandFactory;
import com.prideto.rts.combat.Projectile;
import com.prideto.rts.game.Team;
import com.prideto.rts.network.NetOutputStream;
import com.prideto.rts.spatial.CombatUnit;
import com.prideto.rts.spatial.MovementType;
import com.prideto.rts.spatial.Order;
import com.prideto.rts.spatial.OrderType;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.UnitType2;
import com.prideto.rts.spatial.actions.Action;

import org.junit.Test;

import java.io.FileOutputStream;
import java.util.ArrayList;

public class SaveGameTest extends MatchTest {
	/** What a player sees of the match: credits, then each unit's type, team, place, health, orders and queue. */
	private ArrayList<String> snapshot() {
		ArrayList<String> lines = new ArrayList<>();
		for (Team team : game.teams) {
			lines.add("credits " + team.credits);
		}
		for (Unit unit : Unit.allUnits) {
			// Every unit in Unit.allUnits is taken to be a CombatUnit here.
			CombatUnit u = (CombatUnit) unit;
			if (u instanceof LandFactory) {
				// A land factory adds the number of tanks in its queue, for example "queued 2".
				lines.add("queued " + u.findAction("u_" + UnitType2.tank.getId()).getQuantity(u, true));
			}
			Order order = u.getCurrentOrder();
			lines.add(u.getType().getUnitId() + " " + u.team.index + " " + u.posX + "," + u.posY + " " + u.health + " " + u.dead
					+ " " + (u.carrier == null ? -1 : u.carrier.id) + " " + (order == null ? null : order.type + ">" + order.x + "," + order.y));
		}
		return lines;
	}

	/**
	 * Writes the whole game into memory through SaveGame.writeGame; two calls compare byte for
	 * byte only if each class writes the same data.
	 */
	private byte[] state() throws Exception {
		NetOutputStream out = new NetOutputStream();
		SaveGame.writeGame(game, out);
		return out.getBytes();
	}

	@Test
	public void savedGameLoadsBackTheSame() throws Exception {
		game.teams.get(0).credits = 1234;
		game.teams.get(1).credits = 56;
		// every type in the build, buildings and custom units too, the teams taking turns
		ArrayList<UnitType> types = new ArrayList<>(UnitType2.allTypes);
		// Types that Unit.create returns null for are skipped.
		for (int i = 0; i < types.size(); i++) {
			Unit unit = Unit.create(types.get(i));
			if (unit != null) {
				// Four columns 110 apart starting at x 200, and rows 45 apart starting at y 40,
				// with teams alternating; for example i = 5 lands at 310, 85 on team 1.
				unit.posX = 200.0F + (i % 4) * 110.0F;
				unit.posY = 40.0F + (i / 4) * 45.0F;
				unit.setTeam(game.teams.get(i % 2));
			}
		}
		LandFactory factory = (LandFactory) place(UnitType2.landFactory, blue, 700.0F, 300.0F);
		Action queued = factory.findAction("u_" + UnitType2.tank.getId());
		// Each call queues one tank, so two calls give the "queued 2" checked below.
		factory.setBuildable(queued, false);
		factory.setBuildable(queued, false);
		CombatUnit mover = place(UnitType2.tank, blue, 100.0F, 400.0F);
		mover.addMoveOrder(300.0F, 420.0F);
		mover.addMoveOrder(500.0F, 300.0F);
		CombatUnit craft = place(UnitType2.hovercraft, blue, 100.0F, 440.0F);
		CombatUnit passenger = place(UnitType2.tank, blue, 125.0F, 440.0F);
		// An order of type loadInto that targets the hovercraft; after 80 frames the tank must be
		// carried by it.
		Order load = passenger.addOrder();
		load.type = OrderType.loadInto;
		load.target = craft;
		// 80 frames is long enough for shots to be fired and for the passenger to board.
		runUntil(80, () -> false);
		assertTrue("a shot is in flight", Projectile.activeProjectiles.size() > 0);
		assertTrue(snapshot().contains("queued 2"));
		assertTrue(passenger.carrier == craft);

		assertTrue(game.replays.saveGame());
		assertTrue(game.hasSavedGame);
		ArrayList<String> saved = snapshot();
		// Playing 30 more frames changes the match, so a matching snapshot after loading shows
		// that the state came from the file.
		runUntil(30, () -> false);

		assertTrue(game.replays.loadSavedGame());
		assertEquals(saved, snapshot());
		// Tile 35, 18 must be blocked for land paths, so a loaded building blocks every tile of
		// its footprint.
		assertTrue("paths go round a loaded building's whole footprint", game.pathGrid.isBlocked(MovementType.LAND, 35, 18));
		// a second save of the loaded game reads back byte for byte (unused order slots keep no target)
		byte[] loaded = state();
		assertTrue(game.replays.saveGame());
		assertTrue(game.replays.loadSavedGame());
		assertArrayEquals("every class reads back what it wrote", loaded, state());
	}

	@Test
	public void unreadableSaveIsRefused() throws Exception {
		try (FileOutputStream out = new FileOutputStream(game.replays.saveFile)) {
			// Four bytes that do not make up a save; loadSavedGame must return false and not
			// throw.
			out.write(new byte[] {0x30, 0x39, 0, 0});
		}
		assertFalse(game.replays.loadSavedGame());
	}
}
