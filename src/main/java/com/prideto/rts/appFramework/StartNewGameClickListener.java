/*
 * Handles the "Start anyway" choice in the overwrite warning: it starts the replay named
 * replayTag, using the view context captured when the warning was built.
 */
package com.prideto.rts.appFramework;

import android.content.Context;
import android.content.DialogInterface;

class StartNewGameClickListener implements DialogInterface.OnClickListener
{
    final ReplaySelectActivity activity;
    String replayTag;
    Context context;
	StartNewGameClickListener(ReplaySelectActivity paramReplaySelectActivity, Context context, String replayTag) {
		this.activity = paramReplaySelectActivity;
		this.replayTag = replayTag;
		this.context=context;
	}

	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
		this.activity.startReplay(this.context, this.replayTag);
	}
}
