/*
 * Joins the game at the stored address. It first posts status lines to the lobby, then dismisses
 * the lobby's dialog 0, and opens the battleroom only when joinGame returns true.
 */
package com.prideto.rts.appFramework;

import android.content.Intent;

import com.prideto.rts.engine.Game;

class JoinServerRunnable implements Runnable
{
    final MultiplayerLobbyActivity lobby;

	public JoinServerRunnable(MultiplayerLobbyActivity lobby,String paramString) {
		address = paramString;
	    this.lobby=lobby;
	}

	public String address;

	public void run() {
		this.lobby.showStatus("joining..");
		this.lobby.showStatus("InetAddress:" + this.lobby.getInetAddress());

		boolean bool = Game.getInstance().multiplayer.joinGame(this.address);

		// The dialog is dismissed whether the join succeeded or failed.
		this.lobby.dismissDialog(0);
		if (bool) {
			Intent localIntent = new Intent(this.lobby.getBaseContext(), MultiplayerBattleroomActivity.class);
			this.lobby.startActivityForResult(localIntent, 0);
		}
	}
}
