/*
 * Runnable that calls the replay screen's reloadReplays, so the reload can be handed to code that
 * runs tasks.
 */
package com.prideto.rts.appFramework;

class ReplayRefreshRunnable implements Runnable
{
    final ReplaySelectActivity activity;
    ReplayRefreshRunnable(ReplaySelectActivity paramReplaySelectActivity) {
		this.activity = paramReplaySelectActivity;
	}

	public void run() {
		this.activity.reloadReplays();
	}
}
