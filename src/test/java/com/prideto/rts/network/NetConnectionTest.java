/*
 * Runs a host and a client NetConnection in one process over loopback. The tests cover the
 * password check, the loopback-only rule, chat, pings and dropping a silent player, and the start
 * message. One test checks that a client's move batch is carried out on the same frame on both
 * sides. Network work happens in the background, so checks poll with await, which tries every 20
 * ms for up to 5 seconds. After each test both connections and any game session are closed.
 */
package com.prideto.rts.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.prideto.rts.engine.CommandBatch;
import com.prideto.rts.engine.CommandQueue;
import com.prideto.rts.engine.Game;
import com.prideto.rts.spatial.CombatUnit;
import com.prideto.rts.spatial.UnitType2;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A host and a client, each its own NetConnection, on this machine's loopback. */
@RunWith(RobolectricTestRunner.class)
public class NetConnectionTest {
	/**
	 * The client is replaced by the game's own connection in the frame test.
	 */
	final NetConnection host = new NetConnection();
	NetConnection client = new NetConnection();

	@After
	public void close() {
		client.close();
		host.close();
		if (Game.getInstance() != null) {
			Game.getInstance().session.close();
		}
	}

	/**
	 * Polls the condition until it holds and fails with the given message once 5 seconds have
	 * passed.
	 */
	static void await(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.call()) {
			assertTrue(what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/**
	 * Both sides use the same password, so the join is accepted.
	 */
	void hostAndJoin() throws Exception {
		host.hostName = "Ann";
		host.password = "secret";
		assertTrue(host.hostGame(true));
		client.hostName = "Bob";
		client.password = "secret";
		assertTrue(client.joinGame(host.getAddress()));
	}

	/** As a saved game writes its file: flush hands what is written on to the stream beneath. */
	@Test
	public void aStreamOnAnotherFlushesIntoIt() throws Exception {
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		NetOutputStream out = new NetOutputStream(new DataOutputStream(new BufferedOutputStream(file)));
		out.writeInt(7);
		out.flush();
		// The flush has to push the four bytes of the int through the buffer into the byte array.
		assertEquals(4, file.size());
	}

	@Test
	public void joinNeedsTheHostsPassword() throws Exception {
		host.hostName = "Ann";
		host.password = "secret";
		assertTrue(host.hostGame(true));
		client.hostName = "Bob";
		// a game the client hosted before leaves nothing in its chat
		assertTrue(client.hostGame(true));
		client.password = "guess";
		assertFalse(client.joinGame(host.getAddress()));
		assertEquals("Wrong password", client.status);
		await("the refused player is not in the host's game", () -> host.roster.equals(Arrays.asList("Ann")));

		client.password = "secret";
		assertTrue(client.joinGame(host.getAddress()));
		await("both see both", () -> host.roster.equals(Arrays.asList("Ann", "Bob")) && client.roster.equals(host.roster));
		assertFalse(client.chatLog.toPlainText(), client.chatLog.toPlainText().contains("Hosting"));
	}

	@Test
	public void onlyTheLoopbackCanBeJoined() {
		// Both an address on another machine and a host name are refused with the same status.
		assertFalse(client.joinGame("10.0.0.1:" + NetConnection.DEFAULT_PORT));
		assertFalse(client.joinGame("example.org"));
		assertEquals("Only this machine (127.0.0.1) can be joined", client.status);
	}

	@Test
	public void chatReachesTheOtherSide() throws Exception {
		hostAndJoin();
		client.sendChat("hello");
		await("the host reads the client's line", () -> host.chatLog.toPlainText().contains("Bob: hello"));
		host.sendChat("welcome");
		await("the client reads the host's line", () -> client.chatLog.toPlainText().contains("Ann: welcome"));
	}

	@Test
	public void aPingIsAnswered() throws Exception {
		hostAndJoin();
		// On the client, the first player connection is the one to the host.
		PlayerConnection toHost = client.players.get(0);
		new PingTask(client).run();
		await("the host answers", () -> toHost.ping >= 0);
		// After an answered ping, a timeout does not count as a miss.
		client.onPingTimeout();
		assertEquals(0, toHost.missedPings);
	}

	@Test
	public void aPlayerWhosePingsGoUnansweredIsDropped() throws Exception {
		hostAndJoin();
		await("the host has the player", () -> host.roster.size() == 2);
		// PING_LIMIT timeouts in a row with no answers drop the player; the client then sees the
		// host as gone and lists no players.
		for (int i = 0; i < NetConnection.PING_LIMIT; i++) {
			host.onPingTimeout();
		}
		await("the host drops the player", () -> host.roster.equals(Arrays.asList("Ann")));
		assertTrue(host.chatLog.toPlainText().contains("Bob timed out"));
		await("the client sees the host go", () -> client.status.equals("The host left"));
		await("and lists no players", () -> client.roster.isEmpty());
	}

	@Test
	public void theHostsStartStartsEverySide() throws Exception {
		hostAndJoin();
		await("the client knows the roster", () -> client.roster.size() == 2);
		host.startGame("maps/skirmish.txt");
		await("the client starts", () -> client.started);
		assertEquals("maps/skirmish.txt", client.startMap);
		assertEquals(2, client.teamCount);
		// The host plays team 0 and the joined client team 1.
		assertEquals(1, client.localTeam);
		assertEquals(0, host.localTeam);
	}

	/**
	 * The client's side plays on the game; the host's side, in the same process, has its own queue
	 * of orders, so the two sides' batches are compared rather than two worlds.
	 */
	@Test
	public void aMoveOrderedOnTheClientIsCarriedOutOnBothSidesOnTheSameFrame() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Game game = Game.getOrCreate(context);
		game.loadResources(context);
		client = game.multiplayer;
		hostAndJoin();
		await("the client knows the roster", () -> client.roster.size() == 2);
		host.startGame(Game.SKIRMISH_MAP);
		await("the client starts", () -> client.started);
		// The client's game is started on the map and with the team count that the host's start
		// message gave.
		game.startMatch(context, Game.SKIRMISH_MAP, client.teamCount);
		game.localTeam = game.teams.get(client.localTeam);
		CombatUnit tank = (CombatUnit) game.placeUnit(UnitType2.tank, game.localTeam, 150.0F, 180.0F);
		CommandBatch order = game.commandBatches.createBatch(game.localTeam);
		order.addUnit(tank);
		order.setMove(330.0F, 180.0F);
		int frame = order.frame;
		// The batch is scheduled DELAY frames ahead.
		assertEquals(NetConnection.DELAY, frame);

		CommandQueue hostQueue = new CommandQueue();
		float startX = tank.posX;
		// No movement on any frame before the batch's frame.
		for (int f = 1; f < frame; f++) {
			game.update(1.0F);
			assertEquals("not moved before frame " + frame, startX, tank.posX, 0.0F);
		}
		// The tick stays at frame - 1 because the client does not yet have the host's turn
		// covering the frame.
		game.update(1.0F);
		assertEquals("the client waits for the host's turn", frame - 1, game.tick);
		// the client's turn covers the frame, and the order came before it
		await("the client's order reaches the host", () -> host.readyFor(frame, hostQueue));
		// The host ends turns up to 100 frames on, which lets the client run past the order's
		// frame.
		host.endFrame(frame + 100);
		await("the host's turns reach the client", () -> client.readyFor(frame + 100, game.commandBatches));
		assertTrue(tank.isIdle());
		game.update(1.0F);
		assertEquals(frame, game.tick);
		assertFalse("the client carries it out on frame " + frame, tank.isIdle());
		// the host's side, on the same unit once more
		tank.clearOrders();
		hostQueue.runFrame(frame - 1);
		assertTrue("the host holds it before that frame", tank.isIdle());
		hostQueue.runFrame(frame);
		assertFalse("and carries it out on that frame", tank.isIdle());
		// Up to 100 frames for the tank to start moving.
		for (int f = 0; f < 100 && tank.posX == startX; f++) {
			game.update(1.0F);
		}
		assertTrue("the tank moves", tank.posX > startX);
	}
}
