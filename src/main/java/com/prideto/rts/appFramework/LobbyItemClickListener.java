/*
 * Copies the tapped server list entry into the lobby's address field. The adapter's item at that
 * position is cast to CharSequence, so the adapter must hold text items.
 */
package com.prideto.rts.appFramework;

import android.view.View;
import android.widget.AdapterView;

class LobbyItemClickListener implements AdapterView.OnItemClickListener 
{
    final MultiplayerLobbyActivity lobby;
	LobbyItemClickListener(MultiplayerLobbyActivity paramMultiplayerLobbyActivity) {
		this.lobby = paramMultiplayerLobbyActivity;
	}

	public void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong) {
		this.lobby.addressField.setText((CharSequence)this.lobby.adapter.getItem(paramInt));
	}
}
