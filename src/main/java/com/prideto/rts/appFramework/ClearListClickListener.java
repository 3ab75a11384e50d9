/*
 * Empties the shared multiplayer server list when its button is clicked, redraws the current
 * server list view, then sets the lobby's clear button text and disables the button, since there
 * is nothing left to clear.
 */
package com.prideto.rts.appFramework;

import android.view.View;

import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.ServerListHelper;

class ClearListClickListener implements View.OnClickListener
{
    final MultiplayerLobbyActivity lobby;
	ClearListClickListener(MultiplayerLobbyActivity paramMultiplayerLobbyActivity) {
		this.lobby = paramMultiplayerLobbyActivity;
	}

	public void onClick(View paramView) {
		Game.getInstance().multiplayer.serverList.clear();
		ServerListHelper.current.refresh();
		this.lobby.clearButton.setText(this.lobby.clearListLabel);
		this.lobby.clearButton.setEnabled(false);
	}
}
