/*
 * Dialog button handler with an empty body, so the click has no effect beyond the dialog's own
 * handling of a button press.
 */
package com.prideto.rts.appFramework;

import android.content.DialogInterface;

class ReplayCancelClickListener implements DialogInterface.OnClickListener
{
    final ReplaySelectActivity activity;
	ReplayCancelClickListener(ReplaySelectActivity paramReplaySelectActivity) {
		this.activity = paramReplaySelectActivity;
	}

	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
	}
}
