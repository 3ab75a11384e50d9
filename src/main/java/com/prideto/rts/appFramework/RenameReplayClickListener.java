/*
 * Renames the replay named at construction to the text in the dialog's name field. When
 * renameReplay returns false, an alert reports that the name is already in use. The replay list is
 * refreshed in both cases.
 */
package com.prideto.rts.appFramework;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.prideto.rts.engine.Game;

class RenameReplayClickListener implements DialogInterface.OnClickListener
{
    final ReplaySelectActivity activity;
    private final EditText nameField;
    private final String replayName;
	RenameReplayClickListener(ReplaySelectActivity paramReplaySelectActivity, EditText paramEditText, String paramString) {
		this.activity = paramReplaySelectActivity;
		this.nameField = paramEditText;
		this.replayName = paramString;
	}

	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
		// The new name is used exactly as typed, with no trimming.
		String str2 = this.nameField.getText().toString();
		Game localGame = Game.getInstance();
		if (!localGame.replays.renameReplay(this.replayName, str2)) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.activity);
			alertDialogBuilder.setMessage("A replay already exists with that name");
			alertDialogBuilder.show();
		}
		// Runs after the alert is shown as well, so the list is redrawn even when the rename
		// fails.
		this.activity.refreshList();
	}
}
