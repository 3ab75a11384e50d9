/*
 * Dialog button handler with an empty body, so the click has no effect beyond the dialog's own
 * handling of a button press.
 */
package com.prideto.rts.appFramework;

import android.content.DialogInterface;

class ReplayDismissClickListener implements DialogInterface.OnClickListener
{
    final ReplaySelectActivity activity;
	ReplayDismissClickListener(ReplaySelectActivity paramReplaySelectActivity) {
		this.activity = paramReplaySelectActivity;
	}

	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
	}
}
