/*
 * Closes the host-game dialog it was given when the cancel button is clicked, so nothing typed
 * into that dialog is applied to the game.
 */
package com.prideto.rts.appFramework;

import android.app.Dialog;
import android.view.View;

class HostCancelClickListener implements View.OnClickListener
{
    final HostGameClickListener host;
    private final Dialog localDialog;
	HostCancelClickListener(HostGameClickListener param1HostGameClickListener, Dialog param1Dialog) {
		this.host=param1HostGameClickListener;
		this.localDialog = param1Dialog;
	}

	public void onClick(View paramView) {
		this.localDialog.dismiss();
	}
}
