/*
 * Applies the host-game dialog's choices and starts hosting. It copies the lobby's host name into
 * the player name and saves it, sets the password and public flag on the multiplayer state, then
 * calls hostGame. The battleroom activity opens only when hosting succeeds, and the dialog closes
 * either way.
 */
package com.prideto.rts.appFramework;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.prideto.rts.engine.Game;

class HostStartClickListener implements View.OnClickListener {
    final HostGameClickListener host;
    private final EditText passwordField;
    private final CheckBox publicCheckBox;
    private final Dialog localDialog;
	HostStartClickListener(HostGameClickListener param1HostGameClickListener, EditText param1EditText, CheckBox param1CheckBox, Dialog param1Dialog) {
	    this.host=param1HostGameClickListener;
		this.passwordField = param1EditText;
		this.publicCheckBox = param1CheckBox;
		this.localDialog = param1Dialog;
	}

	public void onClick(View paramView) {
		Game localGame = Game.getInstance();
		localGame.multiplayer.hostName = this.host.lobby.hostNameField.getText().toString();
		// The lobby client's player name is set to the host name and persisted before hosting
		// begins.
		localGame.lobbyClient.playerName = localGame.multiplayer.hostName;
		localGame.lobbyClient.save();

		// a blank password means the game has no password
		String str2 = this.passwordField.getText().toString();
		// For example, "   " trims to length 0 and becomes null, while " abc " is kept untrimmed
		// as " abc ".
		if ((str2 != null) && (str2.trim().length() == 0)) {
			str2 = null;
        }
		localGame.multiplayer.password = str2;

		localGame.multiplayer.isPublic = this.publicCheckBox.isChecked();

		// The password and public flag are assigned before this call, so they are already in place
		// when hostGame runs.
		if (localGame.multiplayer.hostGame(false)) {
			Intent localIntent = new Intent(this.host.lobby.getBaseContext(), MultiplayerBattleroomActivity.class);
			this.host.lobby.startActivityForResult(localIntent, 0);
		}

		// Reached on failure as well, so the dialog never stays open after start is pressed.
		this.localDialog.dismiss();
	}
}
