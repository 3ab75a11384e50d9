/*
 * Starts the replay whose name is the clicked view's tag. If a saved game exists, a confirmation
 * dialog first offers to overwrite it by starting anyway, or to resume the saved game instead.
 * Otherwise the replay starts at once.
 */
package com.prideto.rts.appFramework;

import android.app.AlertDialog;
import android.view.View;

import com.prideto.rts.engine.Game;

class ReplayClickListener implements View.OnClickListener
{
    final ReplaySelectActivity activity;
	ReplayClickListener(ReplaySelectActivity paramReplaySelectActivity) {
		this.activity = paramReplaySelectActivity;
	}

	public void onClick(View paramView) {
		Game localGame = Game.getInstance();

		// The view's tag must be a String, or this cast fails.
		String replayName = (String)paramView.getTag();
		if ((localGame != null) && (localGame.hasSavedGame))
        {
			new AlertDialog.Builder(this.activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Are you sure?").setMessage("Starting a new game will overwrite your last game").setPositiveButton("Start anyway", new StartNewGameClickListener(this.activity, paramView.getContext(), replayName)).setNegativeButton("Resume last game", new ResumeGameClickListener(this)).show();
        }
        else
        {
			this.activity.startReplay(paramView.getContext(), replayName);
		}
	}
}
