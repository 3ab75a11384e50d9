/*
 * Opens the host-game dialog from the multiplayer lobby: it inflates the layout, scales it for the
 * screen, keeps the keyboard hidden at first and wires the cancel and start buttons. The start
 * handler receives the password field, the public checkbox and the dialog, so it can read them
 * when pressed and then close the dialog.
 */
package com.prideto.rts.appFramework;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.prideto.rts.R;

class HostGameClickListener implements View.OnClickListener
{
    final MultiplayerLobbyActivity lobby;
	HostGameClickListener(MultiplayerLobbyActivity paramMultiplayerLobbyActivity) {
		this.lobby = paramMultiplayerLobbyActivity;
	}

	public void onClick(View paramView) {
		Dialog localDialog = new Dialog(this.lobby);
		localDialog.setContentView(R.layout.multiplayer_lobby_hostgame);

		// android.R.id.content is the root that holds the inflated layout, so scaling from there
		// reaches every child view.
		View localView = localDialog.getWindow().getDecorView().findViewById(android.R.id.content);
		ScreenUtils.scaleLayout(localView);

		localDialog.setTitle("Host game");
		// Stops the soft keyboard from opening when the dialog appears, even though the dialog
		// contains a text field.
		localDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		final CheckBox publicCheckBox = (CheckBox)localDialog.findViewById(R.id.showPublicly);
		final EditText passwordField = (EditText)localDialog.findViewById(R.id.gamePassword);
		Button cancelButton = (Button)localDialog.findViewById(R.id.hostgame_cancel);
		Button startButton = (Button)localDialog.findViewById(R.id.hostgame_start);
		cancelButton.setOnClickListener(new HostCancelClickListener(this, localDialog));

		startButton.setOnClickListener(new HostStartClickListener(this, passwordField, publicCheckBox, localDialog));

		localDialog.show();
	}
}
