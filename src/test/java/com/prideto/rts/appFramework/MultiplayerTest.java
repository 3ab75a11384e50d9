/*
 * Drives the multiplayer screens through AppHost while a second NetConnection, created by the
 * test, plays the other side. One test hosts from the app, waits for the public list to show its
 * address, lets the other side join, exchanges chat both ways, starts the match and checks that
 * chat appears over the game. The other test hosts from the test side with a password, joins by
 * address, then uses and clears the list of known servers. Both tests share host and other, and
 * close shuts down the app's connection and session as well.
 */
package com.prideto.rts.appFramework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.prideto.rts.AppHost;
import com.prideto.rts.R;
import com.prideto.rts.engine.Game;
import com.prideto.rts.network.NetConnection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The lobby and the battleroom, with the other player a NetConnection of the test. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultiplayerTest {
	final AppHost host = new AppHost();
	final NetConnection other = new NetConnection();

	@After
	public void close() {
		other.close();
		// The app's game connection and session are closed only when a Game instance exists.
		if (Game.getInstance() != null) {
			Game.getInstance().multiplayer.close();
			Game.getInstance().session.close();
		}
	}

	String shown(String idName) {
		return ((TextView) host.view(idName)).getText().toString();
	}

	/** The white pixels of the screen where the game shows its messages, under the pause button. */
	int messagePixels() {
		Bitmap screen = host.screen();
		int white = 0;
		// Counts only fully opaque white pixels in a 285 by 25 box, x 15 to 299 and y 75 to 99, so
		// at most 7125.
		for (int x = 15; x < 300; x++) {
			for (int y = 75; y < 100; y++) {
				white += screen.getPixel(x, y) == 0xFFFFFFFF ? 1 : 0;
			}
		}
		return white;
	}

	/** Lets the network work until the condition holds, 10 s at most. */
	void waitFor(java.util.function.BooleanSupplier condition) {
		// Checks the condition before each 100 ms step and gives up after 100 steps. Callers
		// assert afterwards, so a timeout shows up as a failed assertion rather than here.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			host.run(100);
		}
	}

	@Test
	public void hostPubliclyThenChatAndStartInTheBattleroom() throws Exception {
		host.start().tap("multiplayer");
		((MultiplayerLobbyActivity) host.top()).hostNameField.setText("Ann");
		host.tap("host");
		Dialog dialog = ShadowDialog.getLatestDialog();
		((CheckBox) dialog.findViewById(R.id.showPublicly)).setChecked(true);
		dialog.findViewById(R.id.hostgame_start).performClick();
		host.run(100);
		assertTrue(host.top() instanceof MultiplayerBattleroomActivity);
		NetConnection net = Game.getInstance().multiplayer;
		assertEquals("Ann", Game.getInstance().lobbyClient.playerName);
		// Polls the public list for up to 50 steps of 100 ms before the assertion below.
		for (int i = 0; i < 50 && !NetConnection.askPublicList("LIST").contains(net.getAddress()); i++) {
			host.run(100);
		}
		assertTrue("announced to the public list", NetConnection.askPublicList("LIST").contains(net.getAddress()));

		other.hostName = "Bob";
		assertTrue(other.joinGame(net.getAddress()));
		// (?s) lets the dot cross newlines, so Ann must start the list and Bob must start a later
		// line, with anything after each.
		waitFor(() -> shown("players").matches("(?s)Ann.*\nBob.*"));
		assertTrue(shown("players"), shown("players").matches("(?s)Ann.*\nBob.*"));
		other.sendChat("hi Ann");
		((TextView) host.view("chatText")).setText("hi Bob");
		host.tap("chatSend");
		waitFor(() -> shown("chatLog").contains("Bob: hi Ann") && other.chatLog.toPlainText().contains("Ann: hi Bob"));
		assertTrue(shown("chatLog"), shown("chatLog").contains("Bob: hi Ann"));
		assertTrue(other.chatLog.toPlainText().contains("Ann: hi Bob"));

		host.tap("startGame");
		for (int i = 0; i < 50 && !other.started; i++) {
			host.run(100);
		}
		assertTrue(other.started);
		assertEquals(2, Game.getInstance().teams.size());
		host.run(200);
		// The baseline is taken after the first frames have drawn; the chat line must then add
		// over 50 white pixels in the message area.
		int before = messagePixels();
		other.sendChat("good luck");
		waitFor(() -> Game.getInstance().multiplayer.chatLog.toPlainText().contains("Bob: good luck"));
		host.run(200);
		assertTrue("the chat line shows over the game", messagePixels() > before + 50);
		// a network game left is not kept for Resume
		assertTrue(host.top() instanceof InGameActivity);
		host.top().onBackPressed();
		host.run(100);
		assertFalse(Game.getInstance().hasSavedGame);
	}

	@Test
	public void joinByAddressThenTheKnownServersList() throws Exception {
		other.hostName = "Ann";
		other.password = "pw";
		assertTrue(other.hostGame(true));
		host.start().tap("multiplayer");
		MultiplayerLobbyActivity lobby = (MultiplayerLobbyActivity) host.top();
		lobby.hostNameField.setText("Bob");
		lobby.addressField.setText(other.getAddress());
		lobby.passwordField.setText("pw");
		host.tap("join");
		for (int i = 0; i < 50 && !(host.top() instanceof MultiplayerBattleroomActivity); i++) {
			host.run(100);
		}
		assertTrue(host.top() instanceof MultiplayerBattleroomActivity);
		waitFor(() -> shown("players").matches("(?s)Ann.*\nBob.*"));
		assertTrue(shown("players"), shown("players").matches("(?s)Ann.*\nBob.*"));
		assertEquals(other.getAddress(), Game.getInstance().lobbyClient.serverAddress);

		host.tap("leave");
		assertEquals(lobby, host.top());
		ListView list = (ListView) host.view("serverList");
		assertTrue(lobby.adapter.getCount() > 0);
		// Emptied first, so the address checked below can only have come from the item click.
		lobby.addressField.setText("");
		list.performItemClick(null, lobby.adapter.getPosition(other.getAddress()), 0);
		assertEquals(other.getAddress(), lobby.addressField.getText().toString());
		// Clearing the list empties the adapter and disables the clear button.
		host.tap("clearList");
		assertEquals(0, lobby.adapter.getCount());
		assertFalse(lobby.clearButton.isEnabled());
	}
}
