package com.prideto.rts.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A host and a client, each its own NetConnection, on this machine's loopback. */
@RunWith(RobolectricTestRunner.class)
public class NetConnectionTest {
	final NetConnection host = new NetConnection();
	final NetConnection client = new NetConnection();

	@After
	public void close() {
		client.close();
		host.close();
	}

	static void await(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.call()) {
			assertTrue(what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	void hostAndJoin() throws Exception {
		host.hostName = "Ann";
		host.password = "secret";
		assertTrue(host.hostGame(true));
		client.hostName = "Bob";
		client.password = "secret";
		assertTrue(client.joinGame(host.getAddress()));
	}

	@Test
	public void joinNeedsTheHostsPassword() throws Exception {
		host.hostName = "Ann";
		host.password = "secret";
		assertTrue(host.hostGame(true));
		client.hostName = "Bob";
		client.password = "guess";
		assertFalse(client.joinGame(host.getAddress()));
		assertEquals("Wrong password", client.status);
		await("the refused player is not in the host's game", () -> host.roster.equals(Arrays.asList("Ann")));

		client.password = "secret";
		assertTrue(client.joinGame(host.getAddress()));
		await("both see both", () -> host.roster.equals(Arrays.asList("Ann", "Bob")) && client.roster.equals(host.roster));
	}

	@Test
	public void onlyTheLoopbackCanBeJoined() {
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
		PlayerConnection toHost = client.players.get(0);
		new PingTask(client).run();
		await("the host answers", () -> toHost.ping >= 0);
		client.onPingTimeout();
		assertEquals(0, toHost.missedPings);
	}

	@Test
	public void theHostsStartStartsEverySide() throws Exception {
		hostAndJoin();
		await("the client knows the roster", () -> client.roster.size() == 2);
		host.startGame("maps/skirmish.txt");
		await("the client starts", () -> client.started);
		assertEquals("maps/skirmish.txt", client.startMap);
		assertEquals(2, client.teamCount);
		assertEquals(1, client.localTeam);
		assertEquals(0, host.localTeam);
	}
}
