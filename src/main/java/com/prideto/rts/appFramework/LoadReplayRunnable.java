/*
 * Loads the replay at replayPath and, when that succeeds, opens the in-game activity; the replay
 * screen's dialog 0 is dismissed in both cases. The constructor does not set replayPath or
 * context, so the caller must assign these public fields before run.
 */
package com.prideto.rts.appFramework;

import android.content.Context;
import android.content.Intent;

import com.prideto.rts.engine.Game;

class LoadReplayRunnable implements Runnable
{
    final ReplaySelectActivity activity;
	LoadReplayRunnable(ReplaySelectActivity paramReplaySelectActivity) {
		this.activity = paramReplaySelectActivity;
	}

	public String replayPath;
	public Context context;

	public void run() {
		Game localGame = Game.getOrCreate(this.context);
		boolean bool = localGame.replays.loadReplay(this.replayPath);
		if (bool) {
			Intent localIntent = new Intent(this.activity.getApplicationContext(), InGameActivity.class);
			this.activity.startActivityForResult(localIntent, 0);
		}
		this.activity.dismissDialog(0);
	}
}
