/*
 * Stores the lobby's host name as the player name and the typed address as the server address,
 * saves both, then asks the lobby to join that address. The address field is read twice, once to
 * save it and once to join.
 */
package com.prideto.rts.appFramework;

import android.view.View;

import com.prideto.rts.engine.Game;

class JoinClickListener implements View.OnClickListener
{
    final MultiplayerLobbyActivity lobby;
	JoinClickListener(MultiplayerLobbyActivity paramMultiplayerLobbyActivity) {
		this.lobby = paramMultiplayerLobbyActivity;
	}

	public void onClick(View paramView) {
		Game localGame = Game.getInstance();
		localGame.lobbyClient.playerName = localGame.multiplayer.hostName;
		localGame.lobbyClient.serverAddress = this.lobby.addressField.getText().toString();
		localGame.lobbyClient.save();

		this.lobby.joinServer(this.lobby.addressField.getText().toString());
	}
}
