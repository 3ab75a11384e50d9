/*
 * Handles the "Resume last game" choice in the overwrite warning: it loads the saved game through
 * the replay store and opens the in-game activity, reaching the replay screen through the parent
 * ReplayClickListener.
 */
package com.prideto.rts.appFramework;

import android.content.DialogInterface;
import android.content.Intent;

class ResumeGameClickListener implements DialogInterface.OnClickListener
{
    final ReplayClickListener parent;
	ResumeGameClickListener(ReplayClickListener parent) {
	    this.parent=parent;
	}

	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
		com.prideto.rts.engine.Game.getInstance().replays.loadSavedGame();
		Intent localIntent = new Intent(this.parent.activity.getApplicationContext(), InGameActivity.class);
		this.parent.activity.startActivityForResult(localIntent, 0);
	}
}
