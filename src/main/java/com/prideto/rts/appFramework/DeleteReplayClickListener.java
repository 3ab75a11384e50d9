/*
 * Dialog button handler that deletes the replay named at construction through the game's replay
 * store, then has the replay screen refresh its list so the deleted entry no longer shows.
 */
package com.prideto.rts.appFramework;

import android.content.DialogInterface;

import com.prideto.rts.engine.Game;

class DeleteReplayClickListener implements DialogInterface.OnClickListener
{
    final ReplaySelectActivity activity;
    private final String replayName;
	DeleteReplayClickListener(ReplaySelectActivity paramReplaySelectActivity, String paramString) {
		this.activity = paramReplaySelectActivity;
		this.replayName = paramString;
	}

	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
		Game.getInstance().replays.deleteReplay(this.replayName);
		this.activity.refreshList();
	}
}
